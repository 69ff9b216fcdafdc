/*
 * Compares table cell values of mixed kinds. Two contributions order by question index, then by
 * value. Two strings are each turned into rich text by the converter the platform picks for that
 * string, then lowercased and compared, so the order ignores case. Any other pair falls back to
 * comparing their toString results.
 */
package com.quaratro.table.comparators;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StringOrContributionComparator implements Comparator<Object>
{
    /**
     * Supplies the context that the rich-text conversion of string values needs.
     */
    private final IActivityModel activityModel;

    private static final Logger LOGGER =
        Logger.getLogger(StringOrContributionComparator.class.getName());

    public StringOrContributionComparator(final IActivityModel activityModel)
    {
        this.activityModel = activityModel;

    }

    public int compare(final Object o1, final Object o2)
    {
        if (o1 instanceof IContribution && o2 instanceof IContribution)
        {
            final IContribution c1 = (IContribution) o1;
            final IContribution c2 = (IContribution) o2;

            if (c1 == null || c2 == null) { return 0; }
            if (c1.getIndex() != c2.getIndex()) { return c1.getIndex()
                - c2.getIndex(); }
            return c1.getValue().compareTo(c2.getValue());
        }
        else if (o1 instanceof String && o2 instanceof String)
        {
            String c1 = (String) o1;
            String c2 = (String) o2;
            // A converter is looked up for each string, so the two sides may be converted
            // differently.
            IActivityTypeConverter c1Convertor =
                NspireJDK.getActivityTypeConverterForContribution(c1);
            IActivityTypeConverter c2Convertor =
                NspireJDK.getActivityTypeConverterForContribution(c2);

            // If conversion throws, the error is logged and c1 keeps its raw, case-preserved text,
            // so the comparison still goes ahead.
            try
            {
                c1 = c1Convertor.contributionToNspireRichText(this.activityModel, c1).toLowerCase();
            }
            catch (final IActivityTypeConverter.InvalidContributionException e)
            {
                StringOrContributionComparator.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            }

            try
            {
                c2 = c2Convertor.contributionToNspireRichText(this.activityModel, c2).toLowerCase();
            }
            catch (final IActivityTypeConverter.InvalidContributionException e)
            {
                StringOrContributionComparator.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            }

            return c1.compareTo(c2);
        }
        // Mixed pairs, such as a contribution against a string, land here and compare by text.
        return o1.toString().compareTo(o2.toString());

    }
}
