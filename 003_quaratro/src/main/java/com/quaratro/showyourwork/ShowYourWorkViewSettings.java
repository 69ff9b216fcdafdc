/*
 * Holds Show Your Work view settings: the display IDs of the left and right participants and
 * whether the comparison window is showing, each with a plain getter and setter.
 */
package com.quaratro.showyourwork;

import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

public class ShowYourWorkViewSettings implements IDataViewSettings
{
    /**
     * Java serialization checks this fixed value when reading a stored instance; changing it makes
     * previously stored settings unreadable.
     */
    private static final long serialVersionUID = -3552138597716815516L;
    private String leftParticipantDisplayID;
    private String rightParticipantDisplayID;
    private boolean bShowingComparisonWindow;


    public void setbShowingComparisonWindow(boolean bShowingComparisonWindow)
    {
        this.bShowingComparisonWindow = bShowingComparisonWindow;
    }

    public boolean isbShowingComparisonWindow()
    {
        return bShowingComparisonWindow;
    }

    public void setLeftParticipantDisplayID(String leftParticipantDisplayID)
    {
        this.leftParticipantDisplayID = leftParticipantDisplayID;
    }

    public String getLeftParticipantDisplayID()
    {
        return leftParticipantDisplayID;
    }

    public void setRightParticipantDisplayID(String rightParticipantDisplayID)
    {
        this.rightParticipantDisplayID = rightParticipantDisplayID;
    }

    public String getRightParticipantDisplayID()
    {
        return rightParticipantDisplayID;
    }

}
