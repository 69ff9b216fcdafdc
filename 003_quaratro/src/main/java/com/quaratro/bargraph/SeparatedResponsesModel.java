package com.quaratro.bargraph;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.quaratro.table.RichCoordinate;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.ITeacherContribution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SeparatedResponsesModel {

    private static final Logger   LOGGER = Logger.getLogger(SeparatedResponsesModel.class.getSimpleName());
    /**
     * Anchored at both ends, so only a complete value matches. The .* is greedy, so inner braces
     * stay inside the capture. Since '.' does not match a line break, a value spanning several
     * lines never matches.
     */
    private static final Pattern chPattern = Pattern.compile("\\Achoices\\(\\{(.*)\\}\\)\\Z");

    private boolean haveCategoricalLists = false;
    public void setHaveCategoricalLists(boolean flag) { haveCategoricalLists = flag; }
    public boolean getHaveCategoricalLists() { return haveCategoricalLists; }

    private boolean bShowingCorrect = true;
    public void setShowingCorrect(boolean flag) { bShowingCorrect = flag; }
    public boolean getShowingCorrect() { return bShowingCorrect; }

    final private IActivityModel activityModel;

    public IActivityModel getActivityModel(){return activityModel;}

    private final CatComparator categoryComparator;

    /** These are the 2 most important members. Together they represent the
     * multiple response bars, hole punches, and pies.
     * vector of Category; contents may change in response to user if related
     * elements are selected or hidden.
     * We could live without the HashMap but it would involve more updates to
     * here from the panels.
     */
    protected HashMap<IContributionId, IContribution> contributorRecords;
    protected Vector<Category> categories;
    private final Set<IContributionId> hiddenSet;
    private final List<Category> selectedCategories;

    public Vector<Category> getCategories(){
        return categories;
    }

    public SeparatedResponsesModel(final IActivityModel ami) {
        categoryComparator = new CatComparator();
        contributorRecords = new HashMap<IContributionId, IContribution>();
        categories = new Vector<Category>();
        hiddenSet = new HashSet<IContributionId>();
        selectedCategories = new ArrayList<Category>();
        activityModel = ami;
    }

    public void startFromScratch() {
        contributorRecords.clear();
        categories.clear();
        hiddenSet.clear();
    }

    public void clearCategories() { categories.clear(); }

    /**
     * Loop through all categories and set their counts to 0.
     * Is called when you need to rebuild the tallies, for example
     * when changing selection or hidden responses.
     */
    public void clearAllCounts() {
        for (Category cat : categories) {
            cat.setCount(0);
        }
    }

    /**
     * Searches for a category by its name and returns its current count;
     * returns -1 if not found
     * @param catName
     */
    public long getCountForCategory(final String catName) {
        for (Category category : categories) {
            if (catName.equals(category.getStringRepresentation())) {
                return category.getCount();
            }
        }
        // -1 means no category has this name; a category that is found may still report 0.
        return -1;
    }

    /**
     * Searches for a category using the Double representation as the key,
     * and when found returns the count;
     * returns -1 if not found
     * @param category the category number
     */
    public long getCountForCategory(final Double category) {
        for (Category potential : categories) {
            if (category.equals(potential.getNumericRepresentation())) {
                return potential.getCount();
            }
        }
        return -1;
    }

    /**
     * Add a category by specifying both its string and numeric representations.
     * @param stringRepresentation Interpreted by code as the name of the
     * category (for example in a list), but other views represent them as the
     * double as toString (for example in a graph).  The reason we do it this
     * way is that system lists can start with names that are shorter than the
     * expected lists, and so the index in the list is not necessarily equal
     * to the element number.
     * @param category
     */
    public void addCategory(final String stringRepresentation,
                            final Double category) {
        // Duplicate names or numbers are not rejected. The whole vector is re-sorted with
        // categoryComparator after each add.
        Category newCategory = new Category(stringRepresentation, category);
        //TBD switch to linked-list to maintain sort without search--this is a
        // big addition so only do it if it shows the need.
        categories.add(newCategory);
        Collections.sort(categories, categoryComparator);
    }


    /**
     * You can remove a category using the String name as the key,
     * it searches to identify which one to remove.
     * @param category
     */
    public void removeCategory(final String category) {
        Category toDelete = null;
        for (Category potential : categories) {
            if (category.equals(potential.getStringRepresentation())) {
                toDelete = potential;
                break;
            }
        }
        if (toDelete != null) {
            categories.remove(toDelete);
            Collections.sort(categories, categoryComparator);
        }
    }


    /**
     * You can identify the category to increment using the
     * String name as the key, it searches to find the ones with
     * a matching name.
     * @param catName
     * @return The number of counts after the increment
     */
    public long incrementCountForCategory(final String catName) {
        for (Category category : categories) {
            if (catName.equals(category.getStringRepresentation())) {
                category.incrementCount();
                return category.getCount();
            }
        }

        //if we get here, no category with this name exists yet,
        //so manually add the offending category and increment it
        categories.add(getCategoryFromString(catName));
        // The category just added carries catName as its string form, so this call finds it in the
        // loop and recurses no further. The count is read before sorting, which does not change
        // it.
        long toReturn = incrementCountForCategory(catName);
        Collections.sort(categories, categoryComparator);
        return toReturn;
    }

    /**
     *
     * @param catName
     * @param num
     * @return The number of counts after the increment
     */
    public long incrementCountForCategoryByAmount(final String catName, final long num) {
        for (Category category : categories) {
            if (catName.equals(category.getStringRepresentation())) {
                category.setCount(category.getCount() + num);
                return category.getCount();
            }
        }

        //if we get here, no category with this name exists yet,
        //so manually add the offending category and increment it
        categories.add(getCategoryFromString(catName));
        // As above, the recursive call finds the category added just before, so num is added
        // exactly once.
        long toReturn = incrementCountForCategoryByAmount(catName, num);

        Collections.sort(categories, categoryComparator);

        return toReturn;
    }

    /**
     * You can identify the category to decrement using the
     * String name as the key, it searches to find the ones with
     * a matching name.
     * @param catName
     * @return The number of counts after the decrement, -99 if Category not found
     */
    public long decrementCountForCategory(final String catName) {
        for (Category category : categories) {
            if (catName.equals(category.getStringRepresentation())) {
                category.decrementCount();
                return category.getCount();
            }
        }

        // -99 marks a missing name. Unlike the increment overloads, a missing name is never added
        // here.
        return -99;
    }

    /**
     * @param catName
     * @param num
     * @return The number of counts after the decrement, -99 if Category not found
     */
    public long decrementCountForCategoryByAmount(final String catName, final long num){
        for (Category category : categories) {
            if (catName.equals(category.getStringRepresentation())) {
                category.setCount(category.getCount() - num);
                return category.getCount();
            }
        }
        return  -99;
    }

    /**
     * You can identify the category to increment using the
     * Double category number as the key, it searches to find the ones with
     * a matching number,
     * @param category
     */
    public void incrementCountForCategory(final Double category) {
        for (Category cat : categories) {
            // Double.equals is used, so -0.0 does not find a category numbered 0.0. Only the first
            // matching category is changed, and a missing number is ignored.
            if (category.equals(cat.getNumericRepresentation())) {
                cat.incrementCount();
                break;
            }
        }
    }

    /**
     * You can identify the category to decrement using the
     * Double category number as the key
     * @param category
     */
    public void decrementCountForCategory(final Double category) {
        for (Category cat : categories) {
            if (category.equals(cat.getNumericRepresentation())) {
                cat.decrementCount();
                break;
            }
        }
    }

    /**
     * Go through the given contributions, searching for the given
     * Category, and increment a counter for every instance we find for
     * each logical contribution.
     * Note that a transient Category may have been injected earlier, so
     * although categories is a Vector, it may not be sorted at the moment,
     * so we can't do anything clever like a binSearch to find the one.
     * It's only one category at a time.
     * @param cat
     * @param hideSet
     * @return
     */
    public int getNumHitsForCategory(final Category cat,
                                     final Set<IContributionId> hideSet) {
        final Double category = cat.getNumericRepresentation();
        int toReturn = 0;
        // Only ids in the given set are examined, not every stored contribution. Ids with no
        // stored record are skipped. A value that lists the category twice counts twice.
        final Iterator<IContributionId> iContribsIDs = hideSet.iterator();

        //Iterate through all of the submissions checking for that category
        while (iContribsIDs.hasNext()) {
            final Vector<Double> iterContribIndices;
            final IContribution icIter = contributorRecords.get(iContribsIDs.next());

            //Something was loaded without registering the responses properly
            if (icIter == null) {
                continue;
            }

            iterContribIndices = extractIndicesFromMultResp(icIter.getValue());

            //Interate through all of the response indices to see if
            //we have a hit with what we are looking for
            for (Double contrib : iterContribIndices) {
                if (contrib.equals(category)) {
                    ++toReturn;
                }
            }
        }

        return toReturn;
    }


    public IContribution getContributionById(final IContributionId id){
        return contributorRecords.get(id);
    }

    /**
     * Call this when you set or change the hiddenSet in the panels.
     * Makes it easier to deal with.
     * @param hideSet
     */
    public void setHiddenSet(final Set<IContributionId> hideSet) {
        //clear it first, then add elements, don't just set the new one.
        hiddenSet.clear();

        // The elements are copied into the existing final set, so later changes to the caller's
        // set have no effect until this is called again.
        final Iterator<IContributionId> iter = hideSet.iterator();
        while (iter.hasNext()) {
            hiddenSet.add(iter.next());
        }

        //the only way to make this change is a big recalc of all of the
        //categories, testing each contribution against membership in hiddenSet.
        resetCategories();
    }

    /**
     * If a response is selected to be hidden, that will notify us,
     * and we will add to the hiddenSet, and reset the categories.
     * @param contribId
     */
    public void addHidden(final IContributionId contribId) {
        hiddenSet.add(contribId);
        resetCategories();
    }

    /**
     * If a response is unselected to be hidden, that will notify us,
     * and we will remove from the hiddenSet, and reset the categories.
     * @param contribId
     */
    public void removeHidden(final IContributionId contribId) {
        hiddenSet.remove(contribId);
        resetCategories();
    }

    /**
     * Recounts every category from the contributions that are not hidden.
     */
    public void resetCategories() {
        //on startup, or when hiding/unhiding stuff, everything's wonky
        //you'll need to zero everything out.
        for (Category cat : categories) {
            cat.setCount(0);
        }

        //then iterate through all of the contributorRecords.
        //for each record, if the contribution is NOT in hiddenSet,
        //calculate its category, and increment counter
        //by one for that category.
        for (IContributionId key : contributorRecords.keySet()) {
            // Hidden ids are skipped here, so hiding and unhiding depend on this full recount
            // rather than on incremental changes. An index with no matching category is not
            // counted, because the Double overload never creates categories. An index listed twice
            // in one value counts twice.
            if (!hiddenSet.contains(key)) {
                final IContribution contrib = contributorRecords.get(key);
                final Vector<Double> primitiveContribs
                        = extractIndicesFromMultResp(contrib.getValue());

                for (Double primitiveNum : primitiveContribs) {
                    incrementCountForCategory(primitiveNum);
                }
            }
        }
    }

    /**
     * We call this when a user actually provides a submit,
     * and a MultipleResponseActivitType needs to be
     * updated when an entry.
     */
    public void handleMultipleResponseContribution(final IContribution contribution) {

        /** Never trust what the platform gives you--make sure it's not
         a teacher contribution, even if the PP contract with a
         MultipleResponse activity puts it into
         result.copiedContributions
         **/
        if (contribution instanceof ITeacherContribution)
        {
            return;
        }

        // A hidden contribution is still stored below but leaves the counts alone; resetCategories
        // counts it once it is unhidden. The old value must be decremented before the put
        // overwrites it, or its indices would stay counted.
        if (!hiddenSet.contains(contribution.getId())) {
            //first see if we already have contributed something for this ID,
            //then we need to un-increment the former count for that contribution's
            //former value
            if (contributorRecords.containsKey(contribution.getId())) {
                IContribution old = contributorRecords.get(contribution.getId());
                Vector<Double> oldVal = extractIndicesFromMultResp(old.getValue());
                for (Double o : oldVal) {
                    decrementCountForCategory(o);
                }
            }

            //then add the new value to the old count
            Vector<Double> newVal = extractIndicesFromMultResp(contribution.getValue());
            for (Double n : newVal) {
                incrementCountForCategory(n);
            }
        }

        //either overwrite or add a new contribution to our canonical list.
        contributorRecords.put(contribution.getId(), contribution);
    }

    /**
     * if we delete an answer, we have to potentially yank it
     * from the HashMap and update our counts.
     *
     * @param contribId
     */
    public void removeAnyMultipleResponseContributionsWithId(final IContributionId contribId) {
        // The old value is read from the map, so it is subtracted before the record is removed. A
        // hidden id was never counted, so nothing is subtracted for it.
        if (!hiddenSet.contains(contribId)) {
            //first see if we already have contributed something for this ID,
            //then we need to un-increment the former count for that contribution's
            //former value
            if (contributorRecords.containsKey(contribId)) {
                IContribution old = contributorRecords.get(contribId);
                Vector<Double> oldVal = extractIndicesFromMultResp(old.getValue());
                for (Double o : oldVal) {
                    decrementCountForCategory(o);
                }
            }
        }

        //remove the contribution from our canonical list.
        if (contributorRecords.containsKey(contribId)) {
            contributorRecords.remove(contribId);
        }
    }

    /**
     * The response can now come as a simple Nspire string (that can
     * be sent to the evaluator), but it's the odd duck that cannot be
     * directly sent to the matheval.  It's actually residing
     * as the result value of a hidden system list that needs to be read
     * before the values sent to the Evaluator will make sense.

     * This is used in many views, so I'm placing it here at the model level.
     * @param rightListAsTextFile
     * @return
     */
    public Vector<Double> extractIndicesFromMultResp(final String rightListAsTextFile) {
        Vector<Double> doubleList = new Vector<Double>();
        String nspireString = "";

        // The whole value must have the form choices({...}); group 1 is the text between the outer
        // braces, so "choices({1,3})" yields [1.0, 3.0]. Any other value goes to the activity type
        // converter instead.
        final Matcher m = chPattern.matcher(rightListAsTextFile);
        if (m.matches()) {
            doubleList = getDoublesFromStringListOfDoubles(m.group(1));

        } else {

            //This could be a substantially longer string that we would
            //prefer to send to the axiom evaluator.
            final IActivityTypeConverter atc =
                    NspireJDK.getActivityTypeConverterForContribution(rightListAsTextFile);
            try {
                final String evaluable
                        = atc.contributionToEvaluableText(activityModel, rightListAsTextFile);
                // The first and last characters of the evaluable text are dropped, e.g. the braces
                // of "{2,4}", leaving "2,4" to parse.
                doubleList = getDoublesFromStringListOfDoubles(evaluable.substring(1,
                        evaluable.length() - 1));
            } catch (IActivityTypeConverter.InvalidContributionException e) {
                // On a conversion failure the empty vector is returned, so this contribution adds
                // to no count.
                LOGGER.log(Level.SEVERE,
                        " NO MATCH FOR " + rightListAsTextFile + ' ' + e.getMessage(),
                        e);
                //TBD add an error message
            }
        }

        return doubleList;
    }

    /**
     * Provides a vector that contains each of the Doubles in the
     * comma delimited string of doubles.  Values that fail to parse are
     * logged and skipped.
     * @param responseString
     * @return
     */
    protected Vector<Double> getDoublesFromStringListOfDoubles(final String responseString) {
        final Vector<Double> doubleList = new Vector<Double>();

        //Pull out from the string all of the doubles.  Assume input to
        //be a string of doubles, separated by a single comma.
        int index = 0;
        // Pieces are split at every comma and empty pieces are not skipped. "0,2,5" gives [0.0,
        // 2.0, 5.0]. "1,,2" logs one failure and gives [1.0, 2.0]. An empty string logs one
        // failure and gives an empty vector. Double.valueOf ignores surrounding spaces, so "1, 2"
        // also parses.
        int comma = responseString.indexOf(',');
        while (comma != -1) {

            //Pull out our double as string, and then get the double
            final String oneStr = responseString.substring(index, comma);

            try {
                doubleList.add(Double.valueOf(oneStr));
            } catch (NumberFormatException e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
            }

            //increment and see we're in loop again.
            index = comma + 1;
            comma = responseString.indexOf(',', index);
        }

        try {

            //There's always one last element after the final comma.
            doubleList.add(Double.valueOf(responseString.substring(index,
                    responseString.length())));
        }
        catch (NumberFormatException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }

        return doubleList;
    }

    /**
     * assumes you have an integer that was brought in from an entity inside
     * a user list, and you need to translate it to a Category position.
     * @param receivedString
     * @return
     */
    protected Category getCategoryFromString(final String receivedString) {
        String theFromHmlWithMyLabel = receivedString;

        //old receivedString was coming in with this text attached from HML.
        final String prefix = "\\0el {";
        if (theFromHmlWithMyLabel.startsWith(prefix)
                && theFromHmlWithMyLabel.endsWith("}")) {
            // Only the text used for the numeric value loses the prefix and closing brace. The
            // category below keeps the original string, so later lookups by name still match it.
            theFromHmlWithMyLabel = theFromHmlWithMyLabel.substring(prefix.length(),
                            theFromHmlWithMyLabel.length() - 1);
        }

        Double indexAsDouble = RichCoordinate.calculateDoubleValue(theFromHmlWithMyLabel);

        return new Category(receivedString, indexAsDouble);
    }

    public Set<IContributionId> getSelectedAndShowing() {
        final Set<IContributionId> selectedAndDisplayed = new HashSet<IContributionId>();

        // Unchecked cast through the raw Set. Elements are not checked here, so an element that is
        // not an IContributionId would fail with a ClassCastException inside the loop.
        final Set<IContributionId> selectedIds = (Set<IContributionId>) (Set) getActivityModel().getSelectedContributionIds();
        for (IContributionId cid : selectedIds) {
            if (!hiddenSet.contains(cid)) {
                selectedAndDisplayed.add(cid);
            }
        }

        return selectedAndDisplayed;
    }

    /**
     * TBD we might want to make a hashMap with cat as key, to CID set, or something, to
     * speed this up later.
     * @param cat
     * @return
     */
    public Set<IContributionId> getContributionIdsForCategory(final Category cat) {
        final Double category = cat.getNumericRepresentation();
        final Set<IContributionId> l = new HashSet<IContributionId>();
        // Hidden contributions are included here, unlike in resetCategories. An id is added once
        // however often its value lists the category.
        final Set<IContributionId> iContribsIDs = contributorRecords.keySet();
        final Iterator<IContributionId> iter = iContribsIDs.iterator();

        //Iterate through all of the submissions checking for that category
        while (iter.hasNext()) {
            IContributionId currentId = iter.next();
            final Vector<Double> iterContribIndices =
                extractIndicesFromMultResp(contributorRecords.get(currentId).getValue());

            //Iterate through all of the response indices to see if
            //we have a hit with what we are looking for
            for (Double contrib : iterContribIndices) {
                if (contrib.equals(category)) {
                    l.add(currentId);
                }
            }
        }

        return l;
    }

    public List<Category> getSelectedCategories() {
        return selectedCategories;
    }

    public boolean hasASelectedCategory(IContributionId id) {
        IContribution contribution = this.getContributionById(id);
        if (contribution == null) {
            return false;
        }
        Vector<Double> indicesInId = extractIndicesFromMultResp(contribution.getValue());
        for (Category cat : this.getSelectedCategories()) {
            // Vector.contains uses Double.equals, so 0.0 and -0.0 do not match while NaN matches
            // NaN.
            if ( indicesInId.contains(cat.getNumericRepresentation())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-static inner class: each Category belongs to its enclosing model, and its selection
     * state lives in that model's selectedCategories list.
     */
    public class Category implements Comparable<Category> {
        private final Double numericRepresentation;
        private final String stringRepresentation;
        private long count;
        public static final int BY_STRING = 0;
        public static final int BY_VALUE = 1;
        public static final int BY_COUNT = 2;
        private int comparingBy;

        //setter so you can change how to compare these guys.
        public void setComparingBy(int comparingBy) {
            this.comparingBy = comparingBy;
        }

        public int getComparingBy() {
            return comparingBy;
        }

        public void setCount(long count) {
            this.count = count;
        }

        public long getCount() {
            return count;
        }

        public void incrementCount() { ++count; }

        public void decrementCount() { --count; }

        public Double getNumericRepresentation() {return numericRepresentation;}

        public String getStringRepresentation() {return stringRepresentation;}

        public Category(final String rep, final Double num) {
            stringRepresentation = rep; //this is what's on the left axis of a graph (in nspire form)
            numericRepresentation = num; //this is what gets passed to the evaluator
            comparingBy = BY_VALUE;
        }

        @Override
        public int compareTo(Category other) {
            // The comparison mode belongs to each instance and only the receiver's mode is used,
            // so sorting categories with mixed modes gives an order that depends on which side is
            // compared.
            if (comparingBy == BY_STRING) {
                return stringRepresentation.compareTo(other.getStringRepresentation());
            } else if (comparingBy == BY_VALUE) {
                return numericRepresentation.compareTo(other.getNumericRepresentation());
            } else if (comparingBy == BY_COUNT) {
                // BY_COUNT sorts by descending count, e.g. counts 5 and 2 put 5 first. Ties and an
                // unknown mode compare as 0.
                if (other.getCount() > count) {
                    return 1;
                } else if (count > other.getCount()) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        public boolean isSelected() {
            // Category does not override equals, so this is an identity check: a new Category with
            // the same name and number is not selected.
            return getSelectedCategories().contains(this);
        }

        public void setSelected(boolean selected) {
            if (selected) {
                getSelectedCategories().add(this);
            } else {
                getSelectedCategories().remove(this);
            }
        }

        @Override
        public String toString() {
            // A category prints as its number, not its name, so 3.0 shows as "3.0".
            return getNumericRepresentation().toString();
        }
    }
}
