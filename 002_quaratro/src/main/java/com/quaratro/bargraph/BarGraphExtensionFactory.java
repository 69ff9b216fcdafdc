package com.quaratro.bargraph;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

/**
 * The purpose of this class is to provide facilities to construct a BarGraphExtension.
 */
public class BarGraphExtensionFactory implements IActivityExtensionFactory {

    /**
     * This method returns a new BarGraphExtension, casted as a IActivityExtension.
     * @return - A new BarGraphExtension, casted as a IActivityExtension.
     */
    @Override
    public IActivityExtension getExtensionInstance() {
        return new BarGraphExtension();
    }

    /** {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return ProcessStrings.getString("bargraph.extension.description");
    }

    /** {@inheritDoc}
     */
    @Override
    public Icon getIcon(int size) {
        // The same 16-pixel icon is returned for every requested size.
        return ProcessResources.loadIcon(ProcessStrings.getString("bar.graph.icon.image.16"));
    }

    /** {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return ProcessStrings.getString("bargraph.extension.title");
    }

    /**
     * This returns the Display name for this extension factory.
     * @return  The display name for this factory.
     */
    @Override
    public String getDisplayName() {
        return ProcessStrings.getString("extension.generic.barchart");
    }

    /**
     * Returns the title in a suitable format for combo-boxes and other GUI elements.
     */
    @Override
    public String toString() {
        return this.getTitle();
    }

    /** Relevance Value Constant */
    private static final int RELEVANCE_VALUE = 3;

    /** {@inheritDoc}
     */
    @Override
    public int canVisualize(List<String> formats) {
        // The first format with a recognised prefix decides the result. Later formats are not
        // considered. An empty list gives 0.
        List<String> contFormats = formats;
        for (String contFormatString : contFormats) {
            // Only "choice" is matched with its parenthesis. The other formats match on the bare
            // word prefix.
            if (contFormatString.startsWith("choice(")) {
                return 11;
            } else if (contFormatString.startsWith("equation")) {
                return 11;
            } else if (contFormatString.startsWith("expression")) {
                return 11;
            } else if (contFormatString.startsWith("text")) {
                return 11;
            } else if (contFormatString.startsWith("point")) {
                return 5;
            } else if (contFormatString.startsWith("chemistry")) {
                return 11;
            }
        }
        return 0;
    }

    /** {@inheritDoc}
     */
    @Override
    public IActivityExtensionFactory.FACTORY_MODE_TYPE getType() {
        return IActivityExtensionFactory.FACTORY_MODE_TYPE.GROUP;
    }

    @Override
    public int hashCode() {
        // The hash is constant, which stays consistent with equals because equal factories always
        // share it.
        final int prime = 31;
        int result = 1;
        result = prime * result + RELEVANCE_VALUE;
        return result;
    }

    /** {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj != null) {
            if (obj instanceof BarGraphExtensionFactory) {
                BarGraphExtensionFactory factory = (BarGraphExtensionFactory) obj;
                // Two factories are equal when their titles and factory types match.
                isEqual = this.toString().equals(obj.toString())
                        && this.getType().equals(factory.getType());
            }
        }
        return isEqual;
    }
}
