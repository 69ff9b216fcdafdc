/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk;

import java.awt.Font;

/** The host's standard fonts. */
public interface IStandardFont {

    enum FontType { REGULAR, BOLD }

    Font getFontSansSerif(FontType type);
}
