package com.quaratro;

import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * This class provides the functionality for "copy all" operation in the
 * Inquire("Organize Activity" feature, "Summary" view), the same as
 * <code>CopySelectedAction</code> only that it copies all the cells data
 * 
 */
public class CopyAllAction extends PluginBaseAbstracAction {
	
	/**the serial version UID*/
	private static final long serialVersionUID = 1L;
	
	/**the table this action will be performed on*/
	private JTable myTable;
	
	/**the Activity model the data is to be copied from*/
	private IActivityModel activityModel;
	
	/**the String (Action name) for the "copy all" operation*/
	private static final String COPY_STRING = "copy.all.table.data";

	/**the index of the copied text in the data returned by PluginTableDataHelper*/
	protected static final int COPY_ACTION = 0;

	/**
	 * Default constructor.
	 */
	public CopyAllAction() {
		// The base constructor sets NAME from the localized text for this key and UIObjectName
		// from the key plus ".uiname".
		super(COPY_STRING);
		// The same Category value is used by the other organize actions and the organize
		// separator.
		putValue("Category", "app.panel.review.contextMenu.category.organize");
	}
	
	/**
	 * Constructor.
	 * @param table
	 * 				the table this action will be performed on
	 */
	public CopyAllAction(JTable table) {
		// this() runs first so the name and category properties exist before the table is
		// attached.
		this();
		setMyTable(table);
	}
	
	/**
	 * Set myTable to the table this action will be performed on
	 * @param table
	 * 				the table this action will be performed on
	 */
	public void setMyTable(JTable table){
		myTable = table;
	}
	
	/**
	 * Get the table this action will be performed on
	 * @return the table this action will be performed on
	 */
	public JTable getMyTable(){
		return myTable;
	}
	
	/**
	 * Set the table this action will be performed on
	 * @param table
	 * 			    the table this action will be performed on
	 */
	public void setTable(JTable table){
		// Does exactly what setMyTable does; both write the same field.
		myTable = table;
	}
	
	/**
	 * Set the Activity model the data is to be copied from
	 * @param model
	 * 				the Activity model the data is to be copied from
	 */
	public void setModel(IActivityModel model){
		activityModel = model;
	}

	/**
	 * @return the Activity model the data is to be copied from
	 */
	protected IActivityModel getActivityModel() {
		return activityModel;
	}
	
	/**
	 * Perform the copy of all the table cells data
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// For both copy types the helper returns a one-element array. Null comes back only when
		// there is neither a table nor a model, and then the clipboard is left as it was.
		String[] data = PluginTableDataHelper.getData(ActionsType.COPYALL, getMyTable(), getActivityModel());
		if (data != null){
			StringSelection stringSelection = new StringSelection(data[COPY_ACTION]);
			Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
			// StringSelection is also a ClipboardOwner, so the selection itself is told when it
			// loses ownership and no other object is.
			clpbrd.setContents(stringSelection, stringSelection);
		}
	}
	
}
