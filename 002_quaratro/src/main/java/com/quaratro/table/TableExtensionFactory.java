/*
 * Decides whether a fragment holds choice, equation, text, chemistry or expression attributes and,
 * if so, offers a TableExtension. canVisualize returns a relevance score, where 0 means no match.
 * Title, description, icon and display name come from resource keys, and equality rests on the
 * title and the mode type.
 */
package com.quaratro.table;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

public class TableExtensionFactory implements IActivityExtensionFactory
{

    /**
     * Base score. canVisualize returns 5 + 4 = 9 on a match, and hashCode gives 31 + 5 = 36.
     */
    private static final int RELEVANCE_VALUE = 5;

    @Override
    public IActivityExtension getExtensionInstance()
    {
        return new TableExtension();
    }

    @Override
    public String getDescription()
    {
        return ProcessStrings.getString("table.extension.description");
    }

    @Override
    public Icon getIcon(int size)
    {
        return ProcessResources.loadIcon(ProcessStrings.getString("table.icon.image.16"));
    }

    @Override
    public String getTitle()
    {
        return ProcessStrings.getString("table.extension.title");
    }

    @Override
    public String toString()
    {
        return this.getTitle();
    }

    @Override
    public int canVisualize(List<String> fragmentAttributesAndTags)
    {
        boolean result = false;

        for (String attribute : fragmentAttributesAndTags)
        {
            // Any single attribute with one of these prefixes is enough. "choice(" needs the
            // parenthesis right after "choice", so "choices(...)" does not match. Example:
            // ["text1"] scores 9, while ["choices(a)"] scores 0.
            if (attribute.startsWith("choice(") || attribute.startsWith("equation")
                || attribute.startsWith("text") || attribute.startsWith("chemistry")
                || attribute.startsWith("expression"))
            {
                result = true;
                break;
            }
        }

        return result ? RELEVANCE_VALUE + 4 : 0;
    }

    @Override
    public FACTORY_MODE_TYPE getType()
    {
        return FACTORY_MODE_TYPE.GROUP;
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
        boolean retVal = false;
        // Equality needs the same title text and mode type. hashCode is one constant, so equal
        // instances always share it.
        if (obj != null && obj instanceof TableExtensionFactory)
        {
            TableExtensionFactory temp = (TableExtensionFactory) obj;
            if (this.toString().equals(obj.toString()) && this.getType().equals(temp.getType()))
            {
                retVal = true;
            }
        }
        return retVal;
    }
}
