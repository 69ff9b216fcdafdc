/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Draws rich text as plain lines: math boxes {@code \0el {...}} are unwrapped and markup tags dropped. */
public class MathRenderer implements IMathRenderer {

    private static final String MATH_BOX = "\\0el {";
    private static final int PAD = 2;

    @Override
    public String getPlainText(String richText) {
        if (richText == null) {
            return "";
        }
        StringBuilder plain = new StringBuilder();
        int depth = 0;
        int boxDepth = 0;
        for (int i = 0; i < richText.length(); i++) {
            if (richText.startsWith(MATH_BOX, i)) {
                boxDepth++;
                depth++;
                i += MATH_BOX.length() - 1;
                continue;
            }
            char c = richText.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}' && boxDepth > 0 && depth == boxDepth) {
                depth--;
                boxDepth--;
                continue;
            } else if (c == '}') {
                depth--;
            }
            plain.append(c);
        }
        return plain.toString().replaceAll("<[^>]*>", "");
    }

    private static Font font(int fontSize) {
        return new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(fontSize, 1));
    }

    private Dimension measure(String[] lines, int fontSize) {
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = scratch.getGraphics().getFontMetrics(font(fontSize));
        int width = 1;
        for (String line : lines) {
            width = Math.max(width, metrics.stringWidth(line));
        }
        return new Dimension(width + 2 * PAD, lines.length * metrics.getHeight() + 2 * PAD);
    }

    private String[] lines(String text) {
        return getPlainText(text).split("\n", -1);
    }

    @Override
    public Dimension getRenderSize(String text, boolean twoD, int fontSize) {
        return measure(lines(text), fontSize);
    }

    @Override
    public Dimension getRenderSize(String text, boolean twoD, int fontSize, int maxWidth, Justification justification) {
        Dimension size = getRenderSize(text, twoD, fontSize);
        if (maxWidth > 0 && size.width > maxWidth) {
            size.width = maxWidth;
        }
        return size;
    }

    @Override
    public Image renderMathString(String text, boolean twoD, int fontSize) {
        return renderMathString(text, twoD, fontSize, -1, -1, Justification.LEFT, 0x000000);
    }

    @Override
    public Image renderMathString(String text, boolean twoD, int fontSize, int width, int height,
            Justification justification) {
        return renderMathString(text, twoD, fontSize, width, height, justification, 0x000000);
    }

    @Override
    public Image renderMathString(String text, boolean twoD, int fontSize, int width, int height,
            Justification justification, int rgb) {
        String[] lines = lines(text);
        Dimension size = measure(lines, fontSize);
        BufferedImage image = new BufferedImage(width > 0 ? width : size.width, height > 0 ? height : size.height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font(fontSize));
        g.setColor(new Color(rgb));
        FontMetrics metrics = g.getFontMetrics();
        int y = PAD + metrics.getAscent();
        for (String line : lines) {
            int x = justification == Justification.RIGHT ? image.getWidth() - PAD - metrics.stringWidth(line) : PAD;
            g.drawString(line, x, y);
            y += metrics.getHeight();
        }
        g.dispose();
        return image;
    }
}
