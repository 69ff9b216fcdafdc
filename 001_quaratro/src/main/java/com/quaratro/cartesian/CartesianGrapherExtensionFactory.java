/*
 * Supplies a grouped activity extension that creates CartesianGrapherExtension instances and
 * scores, through canVisualize, how well it can show a list of item descriptors. Title,
 * description and display name come from ProcessStrings keys. Equality compares title text and
 * factory type, while the hash uses only a fixed constant, so equal instances always hash alike.
 */
package com.quaratro.cartesian;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

public class CartesianGrapherExtensionFactory implements IActivityExtensionFactory {

    private static final int RELEVANCE_VALUE = 7;

    /**
     * Returns an extension instance
     */
    public IActivityExtension getExtensionInstance() {
        return new CartesianGrapherExtension();
    }

    public String getDescription() {
        return ProcessStrings.getString("cartesian.graph.description");
    }

    /**
     * The size argument is ignored; every call loads the icon named by the same string key.
     */
    public Icon getIcon(int size) {
        return ProcessResources.loadIcon(ProcessStrings.getString("cartesian.graph.icon.image.16"));
    }

    public String getTitle() {
        return ProcessStrings.getString("cartesian.graph.description");
    }

    public String toString() {
        return getTitle();
    }


    public IActivityExtensionFactory.FactoryModeType getType() {
        return FactoryModeType.GROUP;
    }


    /**
     * The first item that starts with equation or point decides the score at once, so item order
     * matters. List or column items return 5 only when a second one is reached before any equation
     * or point: [list1, column2] gives 5, [list1, point1] gives 11, [list1] gives 0, and an empty
     * list gives 0.
     */
    public int canVisualize(List<String> list) {

        int countList = 0;

        for(String item : list) {
            if(item.startsWith("equation"))
                return 9;
            else if(item.startsWith("point"))
                return 11;
            else if(item.startsWith("list") || item.startsWith("column")) {
                if(++countList >= 2)
                    return 5;
            }

        }

        return 0;

    }

    public String getDisplayName() {
        return ProcessStrings
                .getString("extension.generic.coordinategraph");
    }

    /**
     * Every instance hashes to 31 * 1 + 7 = 38, which keeps hashCode consistent with equals
     * whatever the titles are.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + RELEVANCE_VALUE;

        return result;
    }

    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof CartesianGrapherExtensionFactory) {
            CartesianGrapherExtensionFactory other = (CartesianGrapherExtensionFactory)obj;
            result = toString().equals(obj.toString()) &&
                this.getType().equals(other.getType());
        }

        return result;
    }
}
