/*
 * Factory that creates TableExtension instances and supplies the extension's localized title,
 * description, display name and icon. canVisualize scores an initialization parameter list as 9
 * when some entry starts with one of five configuration prefixes, and 0 otherwise, and getType
 * reports the GROUP mode.
 */
package com.quaratro.table;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

public class TableExtensionFactory implements IActivityExtensionFactory {
    public TableExtensionFactory() {
    }

    public IActivityExtension getExtensionInstance() {
        return new TableExtension();
    }

    public String getDescription() {
        return ProcessStrings.getString("table.extension.description");
    }

    public Icon getIcon(int inHeight) {
        // The requested height is not used; the same icon key is always loaded.
        return ProcessResources.loadIcon(ProcessStrings.getString("table.icon.image.16"));
    }

    public String getTitle() {
        return ProcessStrings.getString("table.extension.title"); //$NON-NLS-1$
    }

    public String toString() {
        return getTitle();
    }
   
    /**
     * Offers this extension for choice, equation, text, chemistry and expression configurations.
     * (non-Javadoc)
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#canVisualize(java.util.List)
     */
    public int canVisualize(List<String> inInitParams) {
        // The first matching entry returns 9, for example a list holding a "text" entry; an empty
        // list, or one where no entry has a matching prefix, falls through to 0.
        for (String each: inInitParams){
            if (each.startsWith("choice(")){
                return 9;
            } else if (each.startsWith("equation")) {
            	return 9;
            } else if (each.startsWith("text")) {
                return 9;
            } else if (each.startsWith("chemistry")) {
            	return 9;
            } else if (each.startsWith("expression")) {
            	return 9;
            }
        }
        return 0;
    }

    public FACTORY_MODE_TYPE getType() {
      return FACTORY_MODE_TYPE.GROUP;
    }

    public String getDisplayName() {
      return ProcessStrings.getString("extension.generic.table");
    }
}
