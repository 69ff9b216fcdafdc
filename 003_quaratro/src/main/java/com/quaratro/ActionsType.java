package com.quaratro;

/**
 * This enum is used to pass MyActions type to the PluginTableDataHelper class
 * 
 */
public enum ActionsType {
	/**
	 * COPYALL and COPYSELECTED build one tab-separated string; SEND builds comma-separated column
	 * records.
	 */
	COPYALL,
	SEND,
	COPYSELECTED
}
