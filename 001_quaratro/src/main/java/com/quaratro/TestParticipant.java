/*
 * Fixed participant whose display ID and displayable name are both the string given at
 * construction and who is never a teacher.
 */
package com.quaratro;

import com.ti.education.nspirejdk.activity.model.IParticipant;

public class TestParticipant implements IParticipant{

	String display;
	
	public TestParticipant(String display){
		this.display=display;
	}
	
	public String getDisplayID() {
		return display;
	}

	public int compareTo(Object o) {

		// Anything that is not an IParticipant makes this return -1, placing this participant
		// before it.
		if(!(o instanceof IParticipant))
			return -1;
		
		String otherDisplayName = ((IParticipant)o).getDisplayID();
		return getDisplayID().compareTo(otherDisplayName);
	}

	public String getDisplayableName() {
		return display;
	}

	public boolean isTeacher() {
		return false;
	}

}
