/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk;

import java.awt.Dimension;
import java.awt.Image;

/** Draws rich text (plain text and math boxes) into images. */
public interface IMathRenderer {

    enum Justification { LEFT, RIGHT }

    Image renderMathString(String text, boolean twoD, int fontSize);

    Image renderMathString(String text, boolean twoD, int fontSize, int width, int height, Justification justification);

    Image renderMathString(String text, boolean twoD, int fontSize, int width, int height, Justification justification,
            int rgb);

    Dimension getRenderSize(String text, boolean twoD, int fontSize);

    Dimension getRenderSize(String text, boolean twoD, int fontSize, int maxWidth, Justification justification);

    String getPlainText(String richText);
}
