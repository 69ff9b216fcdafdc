package com.quaratro.showyourwork;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

/**
 * Factory class which creates a ShowYourWorkExtension.
 */
public class ShowYourWorkFactory implements IActivityExtensionFactory
{

    /**
     * Score returned by canVisualize on a match, and the only input to hashCode, so every instance
     * hashes to 31 + 8 = 39.
     */
    private static final int RELEVANCE_VALUE = 8;

    /**
     * @param fragmentAttributesAndTags
     *            {@inheritDoc} In the case of 'Show Your Work', we expect that the fragment attributes are as
     *            follows:
     * 
     *            1. promptequation | promptexpression 2. steps 3. equation | expression
     */
    @Override
    public int canVisualize(List<String> fragmentAttributesAndTags)
    {
        boolean result = false;
        // Exactly three attributes are required. Any other count, including an empty list, scores
        // 0.
        if (fragmentAttributesAndTags.size() == 3)
        {
            // Positions must pair up by prefix. A promptequation fragment must end with equation
            // and a promptexpression one with expression. Mixed pairs score 0.
            if ((fragmentAttributesAndTags.get(0).startsWith("promptequation") && fragmentAttributesAndTags.get(1)
                    .startsWith("steps") && fragmentAttributesAndTags.get(2).startsWith("equation"))
                || (fragmentAttributesAndTags.get(0).startsWith("promptexpression") && fragmentAttributesAndTags.get(1)
                    .startsWith("steps") && fragmentAttributesAndTags.get(2).startsWith("expression")))
            {
                result = true;
            }
        }
        return result ? RELEVANCE_VALUE : 0;
    }

    /**
     * Get an instance of the Extension.
     */
    @Override
    public IActivityExtension getExtensionInstance()
    {
        return new ShowYourWorkExtension();
    }

    /**
     * Get the displayed text of the extension in the GUI.
     */
    @Override
    public String getDescription()
    {
        return ProcessStrings.getString("showyourwork.description");
    }

    /**
     * Get the Icon for this extension in the GUI.
     */
    @Override
    public Icon getIcon(int size)
    {
        // The size argument is not used; the 16-pixel icon key is always loaded.
        return ProcessResources.loadIcon(ProcessStrings.getString("show.your.work.icon.image.16"));
    }

    /**
     * Get the title of the extension in the GUI.
     */
    @Override
    public String getTitle()
    {
        return ProcessStrings.getString("showyourwork.description");
    }

    /**
     * Generates a description of this factory. Used to differentiate class objects.
     */
    @Override
    public String toString()
    {
        return getTitle();
    }

    /**
     * Get the type of fragment that this view applies to.
     */
    @Override
    public FACTORY_MODE_TYPE getType()
    {
        return FACTORY_MODE_TYPE.GROUP;
    }

    @Override
    public String getDisplayName()
    {
        return ProcessStrings.getString("extension.generic.showyourwork");
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + RELEVANCE_VALUE;
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @param obj
     *            {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean retVal = false;
        if (obj != null && obj instanceof ShowYourWorkFactory)
        {
            ShowYourWorkFactory temp = (ShowYourWorkFactory) obj;
            // Equality rests on the localized title and the factory type, so any two instances of
            // this class compare equal.
            if (this.toString().equals(obj.toString()) && this.getType().equals(temp.getType()))
            {
                retVal = true;
            }
        }
        return retVal;
    }

}
