/*
 * Clears the table's selection when a left-button press lands outside the table. It does nothing
 * until setTable supplies a table.
 */
package com.quaratro.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class ClickToDeselectHandler extends MouseAdapter
{
    private JTable myTable;
    
    public void setTable(JTable table)
        {
            myTable = table;
        }
    
    @Override
    public void mousePressed(MouseEvent me)
        {
            if(me.getButton() == MouseEvent.BUTTON1)
                {
                    // The event point is in the coordinates of whichever component this listener
                    // is attached to, while contains tests against the table's own bounds.
                    if(myTable != null && (!myTable.contains(me.getPoint())))
                        {
                            myTable.clearSelection();
                        }
                }
            }
    }
