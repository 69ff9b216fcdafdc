package com.quaratro;

/**
 * This interface should be implemented by all the Actions that needs
 * to be checked in the same time with the Copy(Plugin Menu Item) checking the 
 * content of the clipboard
 *
 */
public interface IUpdateEnableState {

	/**
	 * Implementations recompute their enabled state from current conditions;
	 * PluginBaseAbstracAction provides a no-op default.
	 */
	public void updateEnableState();
}
