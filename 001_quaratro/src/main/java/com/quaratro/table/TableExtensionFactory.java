/*
 * Registers a table extension with the activity framework: it creates TableExtension instances,
 * gives localized title, description, display name and icon, and scores how relevant it is for a
 * list of contribution types. The title string is also what toString returns, and equals uses it
 * together with the factory type to decide equality, while hashCode is a constant.
 */
package com.quaratro.table;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

public class TableExtensionFactory implements IActivityExtensionFactory {

    private static final int RELEVANCE_VALUE = 5;

    /* (non-Javadoc)
    * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getExtensionInstance()
    */
    @Override
    public IActivityExtension getExtensionInstance() {
        return new TableExtension();
    }

    /* (non-Javadoc)
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getDescription()
     */
    @Override
    public String getDescription() {
        return ProcessStrings.getString("table.extension.description");
    }

    /* (non-Javadoc)
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getIcon(int)
     */
    @Override
    public Icon getIcon(int preferredSquareSize) {
        // The requested size is not used; the icon always comes from the 16-pixel resource key.
        return ProcessResources.loadIcon(ProcessStrings.getString("table.icon.image.16"));
    }

    /* (non-Javadoc)
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getTitle()
     */
    @Override
    public String getTitle() {
        return ProcessStrings.getString("table.extension.title");
    }

    @Override
    public String toString() {
        // equals relies on this, so two factories with the same localized title compare by title.
        return getTitle();
    }

    /* (non-Javadoc)
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#canVisualize(java.util.List)
     */
    @Override
    public int canVisualize(List<String> contributionTypes) {
        // Score stays 0 unless some type matches; an empty list gives 0.
        int result = 0;
        for(String type : contributionTypes){
            // Any one matching prefix is enough, e.g. ["number", "text1"] scores 5 + 4 = 9, and
            // the loop stops at the first match.
            if(type.startsWith("choice(")
                    || type.startsWith("equation")
                    || type.startsWith("text")
                    || type.startsWith("chemistry")
                    || type.startsWith("expression")){
                result = RELEVANCE_VALUE+4;
                break;
            }
        }
        return result;
    }

    /* (non-Javadoc)
      * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getType()
      */
    public FactoryModeType getType() {
        return FactoryModeType.GROUP;
    }

    /* (non-Javadoc)
    * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getDisplayName()
    */
    public String getDisplayName() {
        return ProcessStrings.getString("extension.generic.table");
    }

   /* (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode() {
      // The hash depends only on the static constant, so every instance hashes to 31 * 1 + 5 = 36.
      // This agrees with equals, which can only treat instances as equal, never split them.
      final int prime = 31;
      int result = 1;
      result = prime * result
            + (RELEVANCE_VALUE);
      return result;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object obj) {
      boolean result = false;
      if ((obj != null) && (obj instanceof TableExtensionFactory)) {
         // getType always returns GROUP here, so in practice equality is decided by the titles.
         if ((this.toString().equals(obj.toString()))
               && (this.getType().equals(((TableExtensionFactory) obj)
                     .getType()))) {
            result = true;
         }
      }
      return result;
   }
}
