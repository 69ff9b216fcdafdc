package com.quaratro.showyourwork;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

/**
 * Defines the Show Your Work Extension, through TI APIs.
 * <p>
 * The extension type is {@code IActivityExtensionFactory.FACTORY_MODE_TYPE.GROUP}.
 * <p>
 * The only valid extension contributions for the Show Your Work Extension are a
 * prompt, followed by a steps contribution, followed by an answer contribution,
 * either all as equations or all as expressions. See {@code canVisualize}.
 *
 */
public class ShowYourWorkFactory
        implements IActivityExtensionFactory {

    /**
     * Returns 8 only for exactly three contributions in prompt, steps, answer order, all equations
     * or all expressions. Any other list returns 0.
     */
    public int canVisualize(List<String> strings) {
        if (strings.size() == 3) {
            // Matching is by prefix only, so anything after the type name is not inspected.
            if ((strings.get(0).startsWith("promptequation")
                    && strings.get(1).startsWith("steps")
                    && strings.get(2).startsWith("equation"))
                    || ((strings.get(0).startsWith("promptexpression")
                    && strings.get(1).startsWith("steps")
                    && strings.get(2).startsWith("expression")))) {
                return 8;
            }
        }
        return 0;
    }

    @Override
    public IActivityExtension getExtensionInstance() {
        return new ShowYourWorkExtension();
    }

    public java.lang.String getDescription() {
        return ProcessStrings.getString("showyourwork.description");
    }

    /**
     * The size argument is ignored, so the same icon is returned for every size.
     */
    public javax.swing.Icon getIcon(int i) {
        return ProcessResources.loadIcon(ProcessStrings.getString("show.your.work.icon.image.16"));
    }

    public java.lang.String getTitle() {
        // Uses the same string key as getDescription.
        return ProcessStrings.getString("showyourwork.description");
    }

    @Override
    public String toString() {
        return getTitle();
    }

    public FACTORY_MODE_TYPE getType() {
        return FACTORY_MODE_TYPE.GROUP;
    }

    public String getDisplayName() {
        return ProcessStrings.getString("extension.generic.showyourwork");
    }
}
