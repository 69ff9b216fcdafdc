/*
 * Decides whether a fragment can be shown as a multiple-response table and creates that table
 * extension when asked. canVisualize returns a relevance score, where 0 means no match. The other
 * methods supply GUI text and an icon, fetched by resource key through ProcessStrings and
 * ProcessResources, and define equality by description text and mode type.
 */
package com.quaratro.table;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

/**
 * This factory class is used only if this is a Multiple Response question that should be represented as a spreadsheet.
 */
public class MrTableExtensionFactory implements IActivityExtensionFactory
{

    /**
     * Base score. canVisualize adds 3 to it, and hashCode builds on it, giving 31 + 6 = 37 for
     * every instance.
     */
    private static final int RELEVANCE_VALUE = 6;

    /**
     * 
     * @param fragmentAttributesAndTags
     *            {@inheritDoc} In the case of a Multiple Response Table, we expect it to have the attributes from
     *            choices(...). {@inheritDoc}
     * 
     */
    @Override
    public int canVisualize(List<String> fragmentAttributesAndTags)
    {
        // One attribute beginning with "choices" is enough, and the loop stops at the first match.
        // An empty list gives 0. Example: ["choices(a,b)"] scores 6 + 3 = 9, while ["choice(a)"]
        // scores 0 because it lacks the "s".
        boolean result = false;
        for (String attribute : fragmentAttributesAndTags)
        {
            if (attribute.startsWith("choices"))
            {
                result = true;
                break;
            }
        }

        return result ? RELEVANCE_VALUE + 3 : 0;
    }

    @Override
    public IActivityExtension getExtensionInstance()
    {
        return new MrTableExtension();
    }

    @Override
    public FACTORY_MODE_TYPE getType()
    {
        return FACTORY_MODE_TYPE.GROUP;
    }

    @Override
    public String getDescription()
    {
        return ProcessStrings.getString("multiple.response.table.extension.description");
    }

    @Override
    public Icon getIcon(int size)
    {
        // The size argument is not used, so the same icon key is loaded for every size.
        return ProcessResources.loadIcon(ProcessStrings.getString("table.icon.image.16"));
    }

    @Override
    public String getTitle()
    {
        return ProcessStrings.getString("multiple.response.table.extension.description");
    }

    @Override
    public String toString()
    {
        return ProcessStrings.getString("multiple.response.table.extension.description");
    }

    @Override
    public String getDisplayName()
    {
        return ProcessStrings.getString("extension.generic.table");
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + RELEVANCE_VALUE;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two factories are equal when their description text and mode type match. hashCode is one
        // constant for all instances, so equal factories always share a hash.
        boolean retVal = false;
        if (obj != null && obj instanceof MrTableExtensionFactory)
        {
            MrTableExtensionFactory temp = (MrTableExtensionFactory) obj;
            if (this.toString().equals(obj.toString()) && this.getType().equals(temp.getType()))
            {
                retVal = true;
            }
        }
        return retVal;
    }
}
