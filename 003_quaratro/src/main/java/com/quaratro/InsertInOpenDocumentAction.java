package com.quaratro;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.SendTableEvent;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * This is the action implemented for the context menu at the
 * "Build Lesson"->"Organize Activity" feature and "Summary" view - Insert data
 * to an open WS3 document
 */
public class InsertInOpenDocumentAction extends PluginBaseAbstracAction{

	/**the serial version UID*/
	private static final long serialVersionUID = -6572372531278780467L;
	
	/**the table this action is performed on*/
	private JTable myTable;
	
	/**the Activity model the data is to be extracted from*/
	private IActivityModel activityModel;
	
	/**the Action String for the "insert in open document" operation*/
	private static final String INSERT_IN_OPEN_DOCUMENT = "action.insertInOpenDocument";
	
	/**
	 * This creates an instance of the "Insert data to open WS3 document" action
	 */
	public InsertInOpenDocumentAction() {
		super(INSERT_IN_OPEN_DOCUMENT);
		putValue(NAME, ProcessStrings.getString(INSERT_IN_OPEN_DOCUMENT));
		putValue("Category", "app.panel.review.contextMenu.category.organize");
		// The enabled state is read once here and changes only when updateEnableState is called
		// again.
		updateEnableState();
	}

	/**
	 * Perform the "Insert Data" operation
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// SEND returns columnCount + 1 strings: one comma-separated record per column, with the
		// header names in the last entry.
		String[] data = PluginTableDataHelper.getData(ActionsType.SEND, getMyTable(), getActivityModel());
		if (data != null){
			// The column count tells the receiver how many leading entries of data are column
			// records.
			int columnNumber = myTable.getColumnCount();
			NspireJDK.fireSendTableListener(new SendTableEvent(data, false, columnNumber));
		}

	}

	/**
	 * @return the table this action is performed on
	 */
	public JTable getMyTable() {
		return myTable;
	}

	/**
	 * Set the table this action is performed on
	 * @param myTable
	 * 				the table this action is performed on
	 */
	public void setMyTable(JTable myTable) {
		this.myTable = myTable;
	}

	/**
	 * Returns the Activity model the data is to be extracted from
	 * @return the Activity model the data is to be extracted from
	 */
	public IActivityModel getActivityModel() {
		return activityModel;
	}

	/**
	 * Set the Activity model the data is to be extracted from
	 * @param activityModel
	 * 					the Activity model the data is to be extracted from
	 */
	public void setActivityModel(IActivityModel activityModel) {
		this.activityModel = activityModel;
	}
	
	/**
	 * Method used to update the "enabled" - if there is no open WS3 document,
	 * the "Insert data to Open document" action will be disabled
	 */
	public void updateEnableState(){
		setEnabled(NspireJDK.isDocumentOpenedInWS3());
	}

}
