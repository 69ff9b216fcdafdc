package com.quaratro.cartesian;

import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

/**
 * This is the factory to create the grapher for multiple representations
 *
 */
public class TiledGrapherExtensionFactory implements IActivityExtensionFactory
{
    
    public IActivityExtension getExtensionInstance()
    {
        return new CartesianGrapherExtension();
    }
    
    public String getDescription()
    {
        return ProcessStrings.getString("tiled.cartesian.graph.description");
    }
    
    public Icon getIcon(int size)
    {
        return null;
    }
    
    public String getTitle()
    {
        // This uses the same key as the description, so toString shows the description text.
        return ProcessStrings.getString("tiled.cartesian.graph.description");
    }
    
    @Override
    public String toString()
    {
        return getTitle();
    }
    
    public IActivityExtensionFactory.FACTORY_MODE_TYPE getType()
    {
        return IActivityExtensionFactory.FACTORY_MODE_TYPE.INDIVIDUAL;
    }
    
    
    /**
     * We return 5 if the list has the identifier for equation
     * We return 3 if the list has the identifier for point
     * We return 8 if the list has the identifier for column, list or steps
     * <p>
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#canVisualize(java.util.List)
     */
    public int canVisualize(List<String> LIdentifiers)
    {
        // The checks run in order, so a list holding both "equation" and "column" scores 5, not 8.
        // Any other list scores 0.
        if (LIdentifiers.contains("equation"))
        {
            return 5;
        }
        
        else if (LIdentifiers.contains("point"))
        {
            return 3;
        }
        
        else if (LIdentifiers.contains("column"))
        {
            return 8;
        }
        
        else if (LIdentifiers.contains("list"))
        {
            return 8;
        }
        
        else if (LIdentifiers.contains("steps"))
        {
            return 8;
        }
        
        return 0;
    }
    
    public String getDisplayName()
    {
        return ProcessStrings.getString("extension.generic.tiledgraph");
    }

}
