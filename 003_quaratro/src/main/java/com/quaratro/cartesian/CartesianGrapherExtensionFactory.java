package com.quaratro.cartesian;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

/**
 * A class which generates visualization extension objects for handling
 * inbound data in the Cartesian Grapher 
 * 
 */
public class CartesianGrapherExtensionFactory implements IActivityExtensionFactory {

	@Override
	public IActivityExtension getExtensionInstance() {
		return new CartesianGrapherExtension();
	}

	public String getDescription() {
		return ProcessStrings.getString("cartesian.graph.description");
	}

	/**
	 * The same 16-pixel icon key is used for every requested size.
	 */
	public Icon getIcon(int size) {
		// Grab it from resources via key
		return ProcessResources.loadIcon(ProcessStrings.getString("cartesian.graph.icon.image.16"));
	}

	/**
	 * The title uses the same string key as getDescription.
	 */
	public String getTitle() {
		return ProcessStrings.getString("cartesian.graph.description");
	}
    
	public String toString() {
        return getTitle();
	}
	
	public FACTORY_MODE_TYPE getType() {
		return FACTORY_MODE_TYPE.GROUP;
	}

	/**
	 * Rates how well the given entities can be shown on the graph;
	 * 0 if they cannot be shown.
	 */
	public int canVisualize(List<String> entityList) {
		// The first decisive entry wins, so order matters. ["point1","equation1"] returns 11,
		// while ["equation1","point1"] returns 9.
		int dataCount = 0;
		for (String entry: entityList) {
			if (entry.startsWith("equation") ) {
				return 9;
			}
			if (entry.startsWith("point")) {
				return 11;
			}
			if (entry.startsWith("list") || entry.startsWith("column")) { 
				dataCount++;
				// Two list or column entries are needed. ["list1","column2"] returns 5, while a
				// single list returns 0.
				if( dataCount >= 2) return 5;
			} 
		}
		return 0;
	}

	@Override
	public String getDisplayName() {
		return ProcessStrings.getString("extension.generic.coordinategraph");
	}

}
