/*
 * Lets the activity host discover the multiple-response table. It rates how well it can show the
 * given contribution types, creates MrTableExtension instances, reports group mode, and supplies
 * localized texts and an icon.
 */
package com.quaratro.table;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

public class MrTableExtensionFactory implements IActivityExtensionFactory
{

    public int canVisualize(List<String> contributionTypes)
        {
            // Returns 9 as soon as any type starts with "choices". Otherwise it returns 0,
            // including for an empty list.
            for(String type : contributionTypes)
                {
                    if(type.startsWith("choices"))
                        {
                            return 9;
                        }
                }
            return 0;
        }

    @Override
    public IActivityExtension getExtensionInstance()
        {
            return new MrTableExtension();
        }

    public IActivityExtensionFactory.FACTORY_MODE_TYPE getType()
        {
            return IActivityExtensionFactory.FACTORY_MODE_TYPE.GROUP;
        }

    public String getDescription()
        {
            return ProcessStrings.getString("multiple.response.table.extension.description");
        }

    public Icon getIcon(int size)
        {
            // The size argument is not used, so the same icon resource is loaded for every size.
            return ProcessResources.loadIcon(ProcessStrings.getString("table.icon.image.16"));
        }

    public String getTitle()
        {
            // Title, description and toString all use the same string, while getDisplayName uses
            // the generic table string.
            return ProcessStrings.getString("multiple.response.table.extension.description");
        }

    @Override
    public String toString()
        {
            return ProcessStrings.getString("multiple.response.table.extension.description");
        }

    public String getDisplayName()
        {
            return ProcessStrings.getString("extension.generic.table");
        }

}
