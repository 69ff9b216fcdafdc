/*
 * Decides whether a fragment holds point attributes and, if so, offers a table extension built as
 * PointSpecificTableExtension. canVisualize returns a fixed score, and the remaining methods
 * supply description, title, icon and display text by resource key. Equality rests on that
 * description and the mode type.
 */
package com.quaratro.table;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

/**
 * This table extension displays all the responses for a selected point.
 */
public class PointSpecificTableExtensionFactory implements IActivityExtensionFactory
{
	
	/**
	 * Used only by hashCode, giving 31 + 11 = 42. canVisualize returns its own fixed score of 8
	 * instead.
	 */
	private static final int RELEVANCE_VALUE = 11; 
    /**
     * This can only visualize a graphical activity. Meaning the activity has multiple points. The attributes will
     * typically be "point..."
     */
    @Override
    public int canVisualize(List<String> fragmentAttributesAndTags)
    {
        // A single attribute starting with "point" gives a score of 8, and the loop stops at the
        // first match. An empty list or no match gives 0. Example: ["text", "point1"] scores 8.
        boolean result = false;

        for (String attribute : fragmentAttributesAndTags)
        {
            if (attribute.startsWith("point"))
            {
            	result = true;
            	break;
            }
        }

        return result ? 8 : 0;
    }

    @Override
    public IActivityExtension getExtensionInstance()
    {
        return new PointSpecificTableExtension();
    }

    @Override
    public FACTORY_MODE_TYPE getType()
    {
        return FACTORY_MODE_TYPE.GROUP;
    }

    @Override
    public String getDescription()
    {
        return ProcessStrings.getString("point.table.extension");
    }

    @Override
    public Icon getIcon(int size)
    {
       return ProcessResources.loadIcon(ProcessStrings.getString("table.icon.image.16"));
    }

    @Override
    public String getTitle()
    {
        // Title and toString both reuse the description text, so equals compares that description
        // plus the mode type.
        return getDescription();
    }

    @Override
    public String toString()
    {
        return getDescription();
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
        if (obj != null && obj instanceof PointSpecificTableExtensionFactory)
        {
        	PointSpecificTableExtensionFactory temp = (PointSpecificTableExtensionFactory) obj;
            if (this.toString().equals(obj.toString()) && this.getType().equals(temp.getType()))
            {
                retVal = true;
            }
        }
        return retVal;
    }

}
