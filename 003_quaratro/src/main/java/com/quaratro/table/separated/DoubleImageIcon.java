/*
 * Combines two icons into one, left then right, with 5 pixels between them and the shorter icon
 * centred vertically. Total size and paint offsets are computed once in the constructor from the
 * two icons' sizes at that time.
 */
package com.quaratro.table.separated;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A simple pairing of two image icons into one
 */
public class DoubleImageIcon implements Icon {

    ImageIcon leftHand, rightHand;

    private int wid, ht, startleftx, startlefty, startrightx, startrighty;

    private static final int SPACING = 5;

    public DoubleImageIcon(ImageIcon left, ImageIcon right) {
        this.leftHand = left;
        this.rightHand = right;
        setupconstants();
    }

    private void setupconstants() {
        // For a 16x16 left icon and a 100x40 right icon, the width is 121 and the height is 40.
        // The left icon starts at y 12 and the right icon at x 21.
        this.wid = leftHand.getIconWidth() + rightHand.getIconWidth() + SPACING;
        this.ht = Math.max(leftHand.getIconHeight(), rightHand.getIconHeight());

        startleftx = 0;
        if (leftHand.getIconHeight() < ht) {
            // Integer division rounds down, so an odd height difference leaves the extra pixel
            // below the icon.
            startlefty = (ht - leftHand.getIconHeight()) / 2;
        } else startlefty = 0;

        startrightx = leftHand.getIconWidth() + SPACING;
        if (rightHand.getIconHeight() < ht) {
            startrighty = (ht - rightHand.getIconHeight()) / 2;
        } else startrighty = 0;
    }

    public int getIconHeight() {
        return ht;
    }

    public int getIconWidth() {
        return wid;
    }

    /**
     * The precomputed offsets are added to the origin the caller supplies.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        leftHand.paintIcon(c, g, x + startleftx, y + startlefty);
        rightHand.paintIcon(c, g, x + startrightx, y + startrighty);
    }

}
