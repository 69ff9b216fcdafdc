package com.quaratro.table.comparators;

import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.util.Comparator;
import java.util.List;

/**
 * Comparator class to sort a set of choices based on either their index or
 * their string value. This class requires the caller to know beforehand
 * whether the sorting should be by the index or the choice string, hence sheds
 * it off from detecting that by it self.
 */
public class IntChoiceComparator implements Comparator<Integer>
{
    /**
     * Defaults to ordering by choice index until the caller switches it.
     */
    private boolean bSortingByQuestionOrder = true;
    private List<String> choices;
    private IActivityModel activityModel;

    /**
     * Create the Choice Comparator based on the list of possible choices
     *
     * @param activityModel - the activity model providing all the possible
     *            choices for a given question
     */
    public IntChoiceComparator(final IActivityModel activityModel)
    {
        this.activityModel = activityModel;
        choices = activityModel.getChoices();
    }

    @Override
    public int compare(final Integer firstChoiceIndex, final Integer secondChoiceIndex)
    {
        if (bSortingByQuestionOrder) { return firstChoiceIndex.compareTo(secondChoiceIndex); }
        // Choice indices are 1-based: index 1 reads choices.get(0). An index of 0 or past the list
        // size throws.
        final String firstChoice =
            choices.get(firstChoiceIndex.intValue() - 1);
        final String secondChoice =
            choices.get(secondChoiceIndex.intValue() - 1);
        // Compares the choice text case-sensitively, so uppercase choices sort before lowercase
        // ones.
        return firstChoice.compareTo(secondChoice);
    }

    /**
     * This method should strictly be used by the caller class to tell to sort
     * by which the caller is requesting the items
     *
     * @return the bSortingByQuestionOrder
     */
    public boolean isbSortingByQuestionOrder()
    {
        return bSortingByQuestionOrder;
    }

    /**
     * This method allows us to do fancy sorting be it either on the basis of
     * choice order or on question order
     *
     * @param bSortingByQuestionOrder the bSortingByQuestionOrder to set
     */
    public void setbSortingByQuestionOrder(boolean bSortingByQuestionOrder)
    {
        this.bSortingByQuestionOrder = bSortingByQuestionOrder;
    }
}
