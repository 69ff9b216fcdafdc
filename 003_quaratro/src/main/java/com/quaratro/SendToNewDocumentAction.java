/*
 * Context-menu action that collects table data through PluginTableDataHelper and fires it to the
 * host as a send-table event. The table and activity model are set through setters after
 * construction, and both must be set before the action fires.
 */
package com.quaratro;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.SendTableEvent;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class SendToNewDocumentAction extends PluginBaseAbstracAction {

    private static final long serialVersionUID = 5010167482361341273L;

    private JTable myTable;
    private IActivityModel activityModel; 
    
    private static final String SEND_TO_NEW_DOCUMENT = "action.sendInNewDocument";
    
    public SendToNewDocumentAction() {
        super(SEND_TO_NEW_DOCUMENT);
        // Places the action in the review panel's organize group of the context menu.
        this.putValue("Category", "app.panel.review.contextMenu.category.organize");
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // When the helper returns null, no event is fired. The table's column count is passed with
        // the flat data array, so the receiver can tell how many values form each row.
        String[] data = PluginTableDataHelper.getData(ActionsType.SEND, getMyTable(), getActivityModel());
        if (data != null){
            int columns = myTable.getColumnCount();
            NspireJDK.fireSendTableListener(new SendTableEvent(data, true, columns));
        }
    }

	public JTable getMyTable() {
		return myTable;
	}

	public void setMyTable(JTable myTable) {
		this.myTable = myTable;
	}

	public IActivityModel getActivityModel() {
		return activityModel;
	}

	public void setActivityModel(IActivityModel activityModel) {
		this.activityModel = activityModel;
	}
}
