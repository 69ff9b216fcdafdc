/*
 * Creates ListSetExtension instances for the host and supplies their title, description, icon and
 * display name from ProcessStrings, which read the localised resource strings. canVisualize claims
 * relevance 11 for any activity that has a list or column format. Equality is based on the
 * description and the factory type.
 */
package com.quaratro.listset;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

public class ListSetExtensionFactory implements IActivityExtensionFactory
{
	public IActivityExtension getExtensionInstance() 
	{
        return new ListSetExtension();
	}

    /**
     * Used only in hashCode; the literal 11 returned by canVisualize does not depend on it.
     */
    private static final int RELEVANCE_VALUE = 9;

    
    public String getDescription(){
        return ProcessStrings.getString("listset.description");
    }

    public Icon getIcon(int aSize) {
        return ProcessResources.loadIcon(ProcessStrings.getString("table.icon.image.16"));
    }

    public String getTitle() {
        return ProcessStrings.getString("listset.description");
    }

    /**
     * Used for the menu options.
     */
    public String toString() {
        return getDescription();
    }

    /**
     * Indicate the relevance of this extension to the contribution format types.
     *
     * @aFormatTypes A list of Strings (the formats for the activity)
     * @return 11 if any format is a list or column format, otherwise 0.
     */
    public int canVisualize(List<String> aFormatTypes) {

        // Returns on the first matching format; an empty list gives 0.
        for (String aFormat:aFormatTypes) {
        	if (aFormat.startsWith("column") || aFormat.startsWith("list")) return 11;
        }
        return 0;
    }

    public IActivityExtensionFactory.FACTORY_MODE_TYPE getType(){
        return IActivityExtensionFactory.FACTORY_MODE_TYPE.GROUP;
    }

	public String getDisplayName() {
        return ProcessStrings.getString("extension.generic.table");
	}

    /**
     * The hash is the same constant for every instance, which keeps it consistent with equals.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + RELEVANCE_VALUE;
        return result;
    }

    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj instanceof ListSetExtensionFactory) {
                // Since toString returns the description, two factories are equal when their
                // description strings and their types match.
                if (this.toString().equals(obj.toString()) &&
                    this.getType().equals(((ListSetExtensionFactory)obj).getType())) {
                    result = true;
                }
            }
        }
        return result;
    }
}
