/*
 * Copies the selected table cells to the system clipboard as tab-separated values with one line
 * per row, and also handles select-all. setTable must run before any action fires, since it stores
 * the table and binds Ctrl+C while the table is focused and Ctrl+A while its window is focused.
 */
package com.quaratro.listset;

import com.quaratro.PluginBaseAbstracAction;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class CopyToCSV extends PluginBaseAbstracAction {
	private static final long serialVersionUID = 1L;
	private static final String ACTION_KEY = "copy.selection";

	private ClassListSetTable myTable;

	public CopyToCSV() {
		super(ACTION_KEY);
		putValue("Category", "app.panel.review.contextMenu.category.organize");
		putValue("BuddyAction", "action.review.copy");
	}
	
	public void setTable(ClassListSetTable myTable) {
		this.myTable = myTable;
		KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_C,
				InputEvent.CTRL_DOWN_MASK, false);
		KeyStroke k2 = KeyStroke.getKeyStroke(KeyEvent.VK_A,
				InputEvent.CTRL_DOWN_MASK, false);
		this.myTable.registerKeyboardAction(this, "Copy", k,
				JComponent.WHEN_FOCUSED);
		this.myTable.registerKeyboardAction(this, "SelectAll", k2,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	public void actionPerformed(ActionEvent e) {
		// Copy runs for the key-bound "Copy" command or for the localized action name.
		if (e.getActionCommand().equals("Copy")
				|| e.getActionCommand().equals(ProcessStrings.getString(ACTION_KEY))) {
			StringBuffer s1 = new StringBuffer();

			int[] inds = myTable.getSelectedRows();
			int[] inds2 = myTable.getSelectedColumns();

			for (int r = 0; r < inds.length; r++) {
				int cAdd = 0;

				// cAdd is 1 when the row's column 0 holds a participant, shifting the VersatileRow
				// index: selected column 2 reads index 2 with a participant column and index 3
				// without.
				if (myTable.getValueAt(inds[r], 0) instanceof IParticipant) {
					cAdd = 1;
				}

				for (int c = 0; c < inds2.length; c++) {
					Object o = myTable.getValueAt(inds[r], inds2[c]);
					if (o instanceof IParticipant) {
						s1.append(((IParticipant) o).getDisplayableName());
					} else if (o instanceof VersatileRow) {
						int desiredIndex = inds2[c] + 1 - cAdd;
						s1.append(((VersatileRow) o).getStringValue(desiredIndex));
					}
					// The tab is appended even after cells that added no text, so copied columns
					// stay aligned.
					if (c < inds2.length - 1) {
						s1.append("\t");
					}
				}
				if (r < inds.length - 1) {
					s1.append("\n");
				}
			}
			// The same StringSelection serves as the contents and the clipboard owner.
			StringSelection s = new StringSelection(s1.toString());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);

		}
		if (e.getActionCommand().equals("SelectAll")) {
			myTable.selectAll();
		}
	}
}
