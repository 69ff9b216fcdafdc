/*
 * Counts how often each numeric choice appears across an activity model's contributions, keeping
 * one Category (label, number, count) per value in a sorted Vector. Each incoming contribution is
 * stored by id in contributorRecords. Its value is parsed into doubles by
 * extractIndicesFromMultResp, and each double bumps the category whose number equals it, after the
 * previous contribution for that id has been subtracted. Ids in hiddenSet are stored but not
 * counted, and changing that set reruns resetCategories to rebuild every count from the stored
 * records. Only the string-keyed increments create categories, so numeric counting reaches only
 * categories that already exist.
 */
package com.quaratro.bargraph;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.comparators.utils.RichCoordinate;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.ITeacherContribution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SeparatedResponsesModel {
    // logging support
    private static final Logger LOGGER = Logger.getLogger(SeparatedResponsesModel.class.getSimpleName());

    public void setHaveCategoricalLists(boolean haveCategoricalLists) {
        this.haveCategoricalLists = haveCategoricalLists;
    }

    public boolean getHaveCategoricalLists() { return haveCategoricalLists; }

    public void setShowingCorrect(boolean tf) {
        this.bShowingCorrect = tf;
    }

    public boolean getShowingCorrect() {
        return this.bShowingCorrect;
    }



    /**
     * Inner rather than static, so isSelected and setSelected reach the enclosing model's
     * selectedCategories. Equality is not overridden, so that list and the categories Vector match
     * by identity: a new Category with the same label is a different entry.
     */
    public class Category implements Comparable<Category> {
        public void setComparingBy(int comparingBy) {
            this.comparingBy = comparingBy;
        }

        public int getComparingBy() {
            return comparingBy;
        }

        public void setCount( long count ) { this.count = count; }
        public long getCount() { return this.count; }
        public void incrementCount() { this.count++; }
        public void decrementCount() { this.count--; }
        public Double getNumericRepresentation() { return numericRepresentation; }
        public String getStringRepresentation() { return stringRepresentation; }
        private final Double numericRepresentation;
        private final String stringRepresentation;
        private long count;
        public static final int BY_STRING = 0;
        public static final int BY_VALUE = 1;
        public static final int BY_COUNT = 2;
        public Category( String stringRepresentation, Double numericRepresentation ) {
            this.stringRepresentation = stringRepresentation;
            this.numericRepresentation = numericRepresentation;
        }

        // Compare by string, by value or by descending count, depending on comparingBy
        @Override
        public int compareTo( Category other ) {
            // Only the receiver's comparingBy is read. BY_VALUE uses Double.compareTo on the
            // numbers. BY_COUNT puts higher counts first: a category with count 5 against one with
            // count 2 returns -1, so it sorts ahead. Equal counts, or any other mode value, return
            // 0.
            if ( comparingBy == BY_STRING )
                return stringRepresentation.compareTo(other.getStringRepresentation());
            else if ( comparingBy == BY_VALUE )
                return numericRepresentation.compareTo(other.getNumericRepresentation());
            else if ( comparingBy == BY_COUNT ) {
                if ( other.getCount() > count )
                    return 1;
                else if (count > other.getCount() )
                    return -1;
            }
            return 0;
        }
        public boolean isSelected() { return getSelectedCategories().contains(this); }
        /**
         * Adding has no duplicate check, so selecting twice stores two entries and a single
         * deselect leaves one behind.
         */
        public void setSelected( boolean selected ) {
            if ( selected )
                getSelectedCategories().add(this);
            else
                getSelectedCategories().remove(this);
        }
        // Shown as the numeric value
        public String toString() { return getNumericRepresentation().toString(); }
        /**
         * Each instance holds its own mode, defaulting to value order, so changing the order for a
         * whole list means setting it on every category.
         */
        private int comparingBy = BY_VALUE;
    }

    private boolean haveCategoricalLists = false;
    private boolean bShowingCorrect = true;
    private final IActivityModel activityModel;

    public IActivityModel getActivityModel() {
        return activityModel;
    }

    /**
     * Returns the live Vector, so any change a caller makes alters the counts and order this model
     * works with.
     */
    public Vector<Category> getCategories() {
        return categories;
    }

    // This comparator is used to keep the list of categories sorted
    private final CatComparator categoryComparator = new CatComparator();
    /**
     * Holds the latest contribution per id, hidden ones included, so counts can be rebuilt or
     * adjusted when an id is replaced, removed or unhidden.
     */
    protected HashMap<IContributionId, IContribution> contributorRecords = new HashMap<IContributionId, IContribution>();
    // The unique values
    protected Vector<Category> categories = new Vector<Category>();
    /**
     * Ids whose contributions are kept in contributorRecords but left out of every count.
     */
    private final Set<IContributionId> hiddenSet = new HashSet<IContributionId>();

    public SeparatedResponsesModel( IActivityModel activityModel ) {
        this.activityModel = activityModel;
    }

    /**
     * The selected-categories list is not touched, so selections made before the reset stay in it.
     */
    public void startFromScratch() {
        contributorRecords.clear();
        categories.clear();
        hiddenSet.clear();
    }

    /**
     * Keeps the records and hidden ids, so counts reappear only for categories added again and
     * then recounted.
     */
    public void clearCategories() {
        categories.clear();
    }


    /**
     * Categories, records and hidden ids all stay. Only the tallies go to zero until the next
     * recount.
     */
    public void clearAllCounts() {
        for (Category category : categories ) {
            category.setCount(0);
        }
    }

    /**
     * Returns the count of the first category whose label matches exactly, or -1 when none does.
     */
    public long getCountForCategory( String text ) {
        for ( Category category : categories ) {
            if ( text.equals( category.getStringRepresentation()))
                return category.getCount();
        }
        return -1;
    }

    /**
     * Matching uses Double.equals, so the value must be exactly equal to the category's number.
     */
    public long getCountForCategory( Double numberValue ) {
        for ( Category category : categories ) {
            if ( numberValue.equals(category.getNumericRepresentation()) )
                return category.getCount();
        }
        return -1;
    }

    /**
     * No duplicate check. Adding a label twice yields two categories, and string lookups then hit
     * whichever sorts first.
     */
    public void addCategory( String categoryString, Double categoryValue ) {
        Category cat = new Category(categoryString, categoryValue);
        categories.add( cat );
        Collections.sort( categories, categoryComparator );
    }

    /**
     * Only the first category with this label is removed. Its count and any selection entry go
     * with it from the Vector.
     */
    public void removeCategory( String categoryString ) {
        // Search for an existing category with this value
        Category cat = null;
        for ( Category category : categories ) {
            if ( categoryString.equals(category.getStringRepresentation()) ) {
                cat = category;
                break;
            }
        }
        if ( cat == null )
            return;

        // If the category is found, remove it
        categories.remove( cat );
        Collections.sort(categories, categoryComparator);
    }

    // As a new contribution is selected, it can introduce a new category
    public long incrementCountForCategory( String categoryString ) {
        // Search for an existing category with this value
        for ( Category category : categories ) {
            // Only the first matching label is bumped, and the new count is returned.
            if ( categoryString.equals(category.getStringRepresentation()) ) {
                category.incrementCount();
                return category.getCount();
            }
        }

        // If the category is not found, create it, then increment it
        Category cat = getCategoryFromString( categoryString );
        // The new category's label is categoryString itself, so the recursive call finds it on its
        // first pass and returns 1. The sort runs once, after the count is set.
        categories.add( cat );
        long result = incrementCountForCategory( categoryString );
        Collections.sort( categories, categoryComparator );

        return result;
    }
    /**
     * Same lookup and creation path as the single-step increment. A new category starts at 0 and
     * ends at amount. The amount is not checked, so a negative value lowers the count.
     */
    public long incrementCountForCategoryByAmount( String categoryString, long amount ) {
        // Search for an existing category with this value
        for ( Category category : categories ) {
            if ( categoryString.equals(category.getStringRepresentation()) ) {
                category.setCount(category.getCount()+amount);
                return category.getCount();
            }
        }

        // If the category is not found, create it, then increment it
        Category cat = getCategoryFromString( categoryString );
        categories.add( cat );
        long result = incrementCountForCategoryByAmount( categoryString, amount );
        Collections.sort( categories, categoryComparator );

        return result;
    }

    /**
     * Returns -99 when no label matches, a different marker from the -1 of getCountForCategory.
     * Counts have no floor and can go below zero.
     */
    public long decrementCountForCategory( String categoryString ) {
        for ( Category category : categories ) {
            if ( categoryString.equals(category.getStringRepresentation()) ) {
                category.decrementCount();
                return category.getCount();
            }
        }
        return -99;
    }

    /**
     * Subtracts amount from the first matching label, or returns -99 when none matches.
     */
    public long decrementCountForCategoryByAmount( String categoryString, long amount ) {
        for ( Category category : categories ) {
            if ( categoryString.equals(category.getStringRepresentation()) ) {
                category.setCount(category.getCount()-amount);
                return category.getCount();
            }
        }
        return -99;
    }

    /**
     * Unlike the string version, this never creates a category. A value with no category of equal
     * number is silently dropped.
     */
    public void incrementCountForCategory( Double nval ) {
        for ( Category category : categories ) {
            if ( nval.equals(category.getNumericRepresentation()) ) {
                category.incrementCount();
                break;
            }
        }
    }
    public void decrementCountForCategory( Double nval ) {
        for ( Category category : categories ) {
            if ( nval.equals(category.getNumericRepresentation()) ) {
                category.decrementCount();
                break;
            }
        }
    }

    /**
     * Counts occurrences, not contributions. If one contribution's values are 2, 2 and 5 and the
     * category's number is 2, it adds 2. Ids with no stored record are skipped, and the hidden set
     * is not consulted.
     */
    public int getNumHitsForCategory( Category cat, Set<IContributionId> contributionIds ) {
        int count = 0;
        Double nval = cat.getNumericRepresentation();
        for ( IContributionId id : contributionIds ) {
            IContribution contribution = contributorRecords.get(id);
            if ( contribution == null )
                continue;
            Vector<Double> multResp = extractIndicesFromMultResp( contribution.getValue() );
            for ( Double d : multResp ) {
                if ( d.equals( nval ) )
                    ++count;
            }
        }
        return count;
    }



    public IContribution getContributionById( IContributionId id ) {
        return contributorRecords.get(id);
    }
    /**
     * The caller's set is copied, so later changes to it do not reach this model. A full recount
     * follows.
     */
    public void setHiddenSet( Set<IContributionId> contributionIds ) {
        hiddenSet.clear();
        // copy the caller's set into this set
        for (IContributionId id : contributionIds) {
            hiddenSet.add(id);
        }

        resetCategories();
    }

    /**
     * Each change to the hidden set reparses every stored contribution to rebuild the counts.
     */
    public void addHidden( IContributionId id ) {
        hiddenSet.add( id );
        resetCategories();
    }

    public void removeHidden( IContributionId id ) {
        hiddenSet.remove( id );
        resetCategories();
    }

    /**
     * Zeroing first and then recounting makes the counts depend only on the stored records and the
     * hidden set, whatever increments came before.
     */
    public void resetCategories() {
        // Reset all the counts
        for ( Category category : categories  ) {
            category.setCount(0);
        }
        // Recount the contributions that are not hidden
        for ( IContributionId id : contributorRecords.keySet() ) {
            if (hiddenSet.contains(id))
                continue;
            IContribution contribution = contributorRecords.get(id);
            Vector<Double> result = extractIndicesFromMultResp(contribution.getValue());
            for ( Double val : result ) {
                incrementCountForCategory( val );
            }
        }
    }

    /**
     * Teacher contributions are dropped before anything is stored, so they never count and are
     * never returned by id.
     */
    public void handleMultipleResponseContribution( IContribution contribution ) {
        if ( contribution instanceof ITeacherContribution )
            return;
        if ( !hiddenSet.contains( contribution.getId() ) ) {
            // Remove the old contribution for this contribution id
            if ( contributorRecords.containsKey(contribution.getId()) ) {
                // The old values must be subtracted before the put below replaces the record. If
                // the old value was choices({1,2}) and the new one is choices({2,3}), category 1
                // drops by one, category 3 rises by one, and category 2 ends where it was.
                IContribution oldContribution = contributorRecords.get( contribution.getId() );
                Vector<Double> result = extractIndicesFromMultResp( oldContribution.getValue() );
                for ( Double val : result ) {
                    decrementCountForCategory( val );
                }                
            }
            
            Vector<Double> result = extractIndicesFromMultResp( contribution.getValue() );
            for ( Double val : result ) {
                incrementCountForCategory( val );
            }
        }
        // Stored even when hidden, so that unhiding the id later lets resetCategories count it.
        contributorRecords.put( contribution.getId(), contribution);
    }
    public void removeAnyMultipleResponseContributionsWithId( IContributionId id ) {
        // Hidden contributions were never counted, so their values are only forgotten, not
        // subtracted.
        if (!hiddenSet.contains(id)) {
            if (contributorRecords.containsKey(id)) {
                IContribution contribution = contributorRecords.get( id );
                Vector<Double> result = extractIndicesFromMultResp(contribution.getValue());
                for ( Double val : result ) {
                    decrementCountForCategory( val );
                }
            }
        }
        if ( contributorRecords.containsKey( id ) )
            contributorRecords.remove( id );
    }

    /**
     * The anchors require the whole value to have the form choices({...}). The greedy group takes
     * everything between the first "({" and the last "})", so choices({1,3}) yields "1,3".
     */
    private static final Pattern CHOICES_PATTERN = Pattern.compile( "\\Achoices\\(\\{(.*)\\}\\)\\Z" );
    public Vector<Double> extractIndicesFromMultResp( String multiResponse ) {
        Vector<Double> result = new Vector<Double>();
        String asText = "";
        Matcher matcher = CHOICES_PATTERN.matcher( multiResponse );
        if ( matcher.matches() ) {
            asText = matcher.group(1);
            result = this.getDoublesFromStringListOfDoubles(asText);
        }
        else {
            // Run it through the activity type handler
            IActivityTypeConverter handler = NspireJDK.getActivityTypeConverterForContribution(multiResponse);
            try {
                String eval = handler.contributionToEvaluableText( this.activityModel, multiResponse );
                // Drops the first and last character of the evaluable text, so a text of {1,4}
                // leaves "1,4" for parsing.
                asText = eval.substring(1, eval.length() - 1);
                result = this.getDoublesFromStringListOfDoubles(asText);
            } catch (IActivityTypeConverter.InvalidContributionException e) {
                // On a rejected contribution the empty vector is returned, so callers add or
                // subtract nothing for it.
                LOGGER.log(Level.SEVERE," NO MATCH FOR " + multiResponse + " " + e.getMessage(),e);
            }
        }
        return result;
    }

    /**
     * Splits on commas and parses each piece with Double.valueOf, which ignores surrounding
     * whitespace. A piece that fails is logged and skipped, so "1, 3,x" gives 1.0 and 3.0. An
     * empty input gives an empty result with one logged error.
     */
    protected Vector<Double> getDoublesFromStringListOfDoubles( String listOfDoubles ) {
        Vector<Double> result = new Vector<Double>();
        int idx = 0;

        idx = 0;
        int prevIdx = 0;
        idx = listOfDoubles.indexOf( ',', prevIdx );
        while ( idx != (-1) ) {
            String numberStr = listOfDoubles.substring(prevIdx, idx);
            try {
                Double numberValue = Double.valueOf(numberStr);
                result.add(numberValue);
            } catch ( NumberFormatException e ) {
                LOGGER.log(Level.SEVERE,e.getMessage(),e);
            }

            // Increment it by one to guarantee we advance in the string
            prevIdx = idx+1;
            idx = listOfDoubles.indexOf(',', prevIdx);
        }
        // Text after the last comma, or the whole string when there is no comma.
        String remainder = listOfDoubles.substring(prevIdx, listOfDoubles.length());
        try {
            Double numberValue = Double.valueOf(remainder);
            result.add(numberValue);
        } catch ( NumberFormatException e ) {
            LOGGER.log(Level.SEVERE,e.getMessage(),e);
        }

        return result;
    }

    /**
     * Only a value that both starts with the prefix constant and ends with the closing brace is
     * unwrapped before conversion. The category keeps the original, unstripped string as its
     * label, so later lookups by that string find it.
     */
    protected Category getCategoryFromString( String categoryString ) {
        String workStr = categoryString;
        final String prefix = "\\0el {";
        final String postfix = "}";
        if ( workStr.startsWith(prefix) && workStr.endsWith(postfix) ) {
            workStr = workStr.substring(prefix.length(),workStr.length()-(postfix.length()));
        }
        Double nval = RichCoordinate.calculateDoubleValue(workStr);
        Category cat = new Category(categoryString, nval);
        return cat;
    }

    /**
     * Returns a new set of the model's selected ids minus the hidden ones. The ids need not have a
     * stored record here.
     */
    public Set<IContributionId> getSelectedAndShowing() {
        Set<IContributionId> selectedAndShowing = new HashSet<IContributionId>();
        for ( IContributionId id : (Set<IContributionId>) (Set) getActivityModel().getSelectedContributionIds() ) {
            if ( ! hiddenSet.contains(id) )
                selectedAndShowing.add(id);
        }
        return selectedAndShowing;
    }

    /**
     * Unlike the counts, this includes hidden contributions. Repeated values in one contribution
     * add its id only once.
     */
    public Set<IContributionId> getContributionIdsForCategory( Category cat ) {
        Set<IContributionId> result = new HashSet<IContributionId>();
        final Double nval = cat.getNumericRepresentation();
        for ( IContributionId id : contributorRecords.keySet() ) {
            IContribution contribution = contributorRecords.get(id);
            Vector<Double> multResp = extractIndicesFromMultResp( contribution.getValue() );
            for ( Double d : multResp ) {
                if ( d.equals( nval ) )
                    result.add( id );
            }
        } // for

        return result;
    }

    /**
     * Shared with every Category through isSelected and setSelected. Nothing in this class clears
     * it.
     */
    private final List<Category> selectedCategories = new ArrayList<Category>();

    public List<Category> getSelectedCategories() {
        return selectedCategories;
    }

    /**
     * True when any of the contribution's parsed values exactly equals the number of a selected
     * category. An id with no stored record gives false.
     */
    public boolean hasASelectedCategory( IContributionId id ) {
        IContribution contribution = this.getContributionById( id );
        if ( contribution == null )
            return false;
        Vector<Double> multResp = extractIndicesFromMultResp( contribution.getValue() );
        for ( Category selCat : getSelectedCategories() ) {
            if ( multResp.contains( selCat.getNumericRepresentation() ) )
                return true;
        }
        return false;
    }

}
