package com.quaratro.table.separated;

import com.quaratro.bargraph.SeparatedResponsesModel;

import java.util.Comparator;

/**
 * Comparator that compares categories based on the number of items in each category.  Smaller counts are "smaller".
 */
public class CatCountComparator implements Comparator<SeparatedResponsesModel.Category> {
    @Override
    public int compare(SeparatedResponsesModel.Category o1, SeparatedResponsesModel.Category o2) {
        // Sorts ascending by count; equal counts return 0, so a stable sort keeps tied categories
        // in their existing order.
        if (o1.getCount() > o2.getCount()) {
            return 1;
        } else if (o2.getCount() > o1.getCount()) {
            return -1;
        }
        return 0;
    }
}
