/*
 * Supplies the platform with a factory for the Cartesian grapher extension. It creates new
 * extension instances, returns localized description, title and display-name strings, and loads an
 * icon. Through canVisualize it scores a selection of variables so the host can weigh this
 * extension against others. Equality depends only on the title text and the factory type, and
 * hashCode depends only on a constant, so every two instances are equal and share a hash.
 */
package com.quaratro.cartesian;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

/**
 * This class creates the extension and reports how well it can visualize a
 * selection of variables.
 */
public class CartesianGrapherExtensionFactory implements IActivityExtensionFactory {

    /**
     * Base score. canVisualize returns offsets from it (9, 11 or 5), and hashCode folds it in.
     */
    private final static int RELEVANCE_VALUE = 7;

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getExtensionInstance()
     */
    public IActivityExtension getExtensionInstance() {
        return new CartesianGrapherExtension();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getDescription()
     */
    public String getDescription() {
        return ProcessStrings.getString("cartesian.graph.description");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getIcon(int)
     */
    public Icon getIcon(int size) {
        // The size argument is not used: the same icon key is loaded for every requested size.
        return ProcessResources.loadIcon(ProcessStrings.getString("cartesian.graph.icon.image.16"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getTitle()
     */
    public String getTitle() {
        // Title and description read the same string key, so toString, and therefore equals,
        // compare that text.
        return ProcessStrings.getString("cartesian.graph.description");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Nothing here depends on instance state, so the hash is always 31 * 1 + 7 = 38, which
        // stays consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + RELEVANCE_VALUE;
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getTitle();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getType()
     */
    public FACTORY_MODE_TYPE getType() {
        return FACTORY_MODE_TYPE.GROUP;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#canVisualize(java.util.List)
     */
    public int canVisualize(List<String> variables) {
        // counts list/column entries only
        int selectionCount = 0;
        // Walks the entries in order and returns on the first decisive one. An "equation" prefix
        // scores 9, "point" scores 11, and a second list or column entry scores 5. Anything else,
        // including an empty list, scores 0. Order matters: ["list a", "point p"] gives 11, ["list
        // a", "column b"] gives 5, and ["equation f", "point p"] gives 9.
        Iterator<String> varItr = variables.iterator();
        while (varItr.hasNext()) {
            // A null entry would throw NullPointerException here.
            String desc = varItr.next().toString();
            if (desc.startsWith("equation")) {
                return RELEVANCE_VALUE + 2;
            }
            if (desc.startsWith("point")) {
                return RELEVANCE_VALUE + 4;
            }
            if (desc.startsWith("list") || desc.startsWith("column")) {
                selectionCount++;
                if (selectionCount >= 2) {
                    return RELEVANCE_VALUE - 2;
                }
            }
        }
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getDisplayName()
     */
    public String getDisplayName() {
        return ProcessStrings.getString("extension.generic.coordinategraph");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean same = false;
        if (obj != null && obj instanceof CartesianGrapherExtensionFactory) {
            CartesianGrapherExtensionFactory other = (CartesianGrapherExtensionFactory) obj;
            // Both values are fixed for this class, so any two instances compare equal.
            if (this.toString().equals(other.toString()) && this.getType().equals(other.getType())) {
                same = true;
            }
        }
        return same;
    }

}
