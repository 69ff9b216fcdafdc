package com.quaratro.listset;

import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.util.HashMap;
import java.util.Vector;

public class ActivePairedListModel extends ClassListSetModel{
	private static final long serialVersionUID = 1L;

	public ActivePairedListModel(HashMap<Integer, Integer> LNMap) {
		super(3, LNMap);
	}

	/**
	 * Never returns null. A student with no list set yields a new empty vector.
	 */
	public Vector<VersatileRow> getListSetFor(IParticipant student) {
		StudentListSetModel slm = classData.get(student);
		if (slm == null){
			return new Vector<VersatileRow>();
		}
		return slm.getAllRows();
	}
	
	/**
	 * Given all current data, show all the rows for the students whose list sets are not hidden
	 * 
	 * @return Vector<VersatileRow>
	 */
	public Vector<VersatileRow> getAllShowingRows(){
		Vector<VersatileRow> newVector = new Vector<VersatileRow>();
		for (IParticipant student : classData.keySet()){
			StudentListSetModel lm = classData.get(student);
			// Hidden list sets are matched by model object, not by student.
			if (!hiddenStudentListSets.contains(lm)){
				newVector.addAll(lm.getAllRows());
			}
		}
		return newVector;
	}

}
