/*
 * Minimal IParticipant whose display ID and displayable name are both the string given at
 * construction. It is never a teacher.
 */
package com.quaratro;

import com.ti.education.nspirejdk.activity.model.IParticipant;

public class TestParticipant implements IParticipant {

    String display;
    
    public TestParticipant(String displayName) {
        this.display = displayName;
    }
    
    @Override
    public String getDisplayID(){
        return display;
    }
    
    /**
     * Orders participants by comparing display IDs as strings. Any object that is not an
     * IParticipant compares as -1.
     */
    @Override
    public int compareTo(Object participant) {
        if(!(participant instanceof IParticipant)) return -1;
        String displayID = ((IParticipant)participant).getDisplayID();
        return getDisplayID().compareTo(displayID);
    }
    
    @Override
    public String getDisplayableName() {
        return display;
    }

    public boolean isTeacher() {
        return false;
    }
}
