/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk;

import java.awt.Color;

/** The host's colour scheme. */
public enum StandardColor {
    SELECTED(new Color(0x3A6FD8)), SELECTED_TOP(new Color(0x7FA3EC)), SELECTED_BOTTOM(new Color(0x2A56B0)),
    CORRECT(new Color(0x2E9E3E)), CORRECT_TOP(new Color(0x6FCF7C)), CORRECT_BOTTOM(new Color(0x1F7A2C)),
    DATA1(new Color(0x8A8A8A)), DATA1_TOP(new Color(0xB8B8B8)), DATA1_BOTTOM(new Color(0x666666)),
    TEACHER(new Color(0xC0392B));

    private final Color color;

    StandardColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
