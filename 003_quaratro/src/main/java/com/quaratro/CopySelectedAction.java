package com.quaratro;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * This class provides a way by which the context menu item created by the 
 * plugin will behave - in this case this action is responsible for the copy 
 * functionality at the "Build Lesson" -> "Organize Activity" context menu
 * options
 * 
 */
public class CopySelectedAction extends CopyAllAction {
	
	/**the serial version UID*/
	private static final long serialVersionUID = 1L;
	
	/**the Action String for the "copy selected" operation*/
	private static final String COPY_SELECTED_STRING = "copy.selected.table.data";
	/**the Action UI String for the "copy selected" operation*/
	private static final String COPY_SELECTED_UI = "copy.selected.table.data.uiname";
	
	/**
	 * Compose a CopySelectedAction with the table given as a parameter
	 * @param table
	 * 					the table this action will be performed on
	 */
	public CopySelectedAction(JTable table) {
		// this() sets the localized name and menu properties before the table is attached.
		this();
		setMyTable(table);
	}
	
	/**
	 * Default constructor.
	 */
	public CopySelectedAction() {
		// The implicit super() is CopyAllAction(), which has already set NAME and UIObjectName for
		// "copy all"; these puts replace them with the "copy selected" text.
		putValue(NAME, ProcessStrings.getString(COPY_SELECTED_STRING));
		putValue("Category", "app.panel.review.contextMenu.category.organize");
		putValue("BuddyAction", "action.review.copy");
		putValue("UIObjectName", ProcessStrings.getString(COPY_SELECTED_UI));
	}
	
	/**
	 * Perform the copy of selected data from the table cells - selected rows 
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Differs from the parent only in COPYSELECTED. An empty selection gives an empty string,
		// which still replaces the clipboard contents.
		String[] data = PluginTableDataHelper.getData(ActionsType.COPYSELECTED, getMyTable(), getActivityModel());
		if (data != null){
			StringSelection stringSelection = new StringSelection(data[COPY_ACTION]);
			Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
			clpbrd.setContents(stringSelection, stringSelection);
		}
	}

}
