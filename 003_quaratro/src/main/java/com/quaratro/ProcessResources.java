/*
 * Shared static helpers for the plugin's look and resources: standard colors read from
 * StandardColor, two sans-serif display fonts built once at class load, icon and image loading
 * from the plugin's images folder, and radio menu items named from their action. Callers get the
 * same Font objects on every call because the fonts live in static fields.
 */
package com.quaratro;

import com.quaratro.utils.ColorTools;
import com.ti.education.nspirejdk.IStandardFont;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.StandardColor;
import com.ti.education.nspirejdk.utils.UIUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JRadioButtonMenuItem;

public class ProcessResources {

    private static final Logger LOG = Logger.getLogger(ProcessResources.class.getName());

    private static final int BODY_FONT_SIZE = 20;
    private static final int TITLE_FONT_SIZE = 24;
    /**
     * Both fonts are derived when the class first loads, so NspireJDK's standard font service must
     * be available before any member of this class is touched.
     */
    private static Font displayFontBody = NspireJDK.getStandardFont().getFontSansSerif(IStandardFont.FontType.REGULAR).deriveFont(Font.PLAIN, BODY_FONT_SIZE);
    private static Font displayFontTitle = NspireJDK.getStandardFont().getFontSansSerif(IStandardFont.FontType.BOLD).deriveFont(Font.PLAIN, TITLE_FONT_SIZE);
    
    /**
     * 
     * @return the color used for selection.
     */
    public static Color getSelectedColor(){
        return StandardColor.SELECTED.getColor();
    }
    
    /**
     * 
     * @return the color used by the teacher.
     */
    public static Color getTeacherColor(){
        return StandardColor.TEACHER.getColor();
    }
    
    /**
     * 
     * @return the color going to be used for correct answers.
     */
    public static Color getCorrectColor(){
        return StandardColor.CORRECT.getColor();
    }
    
    /**
     * Student data uses the first data color, DATA1, unlike the selection, teacher and correct
     * colors.
     */
    public static Color getDefaultStudentColor(){
        return StandardColor.DATA1.getColor();
    }

    public static Font getBodyFont() {
    	return displayFontBody;
    }
    
    public static Font getTitleFont() {
    	return displayFontTitle;
    }
    
    /**
     * The path is resolved relative to ProcessPackPlugin's package, so "grid.png" is looked up as
     * com/quaratro/images/grid.png on the classpath. A missing resource yields null, logged only
     * at FINER, so callers must handle a null icon.
     */
    public static ImageIcon loadIcon(final String iconName) {
    	ImageIcon icon = null;
        URL imgURL = ProcessPackPlugin.class.getResource("images/" + iconName);
         if (imgURL != null) {
             icon = new ImageIcon(imgURL);
         } else {
        	 LOG.log(Level.FINER, "Problem in getting icon image" + iconName);
         }
         
         return icon;
        }
    
    /**
     * Uses the same images folder as loadIcon and converts the read image through ColorTools. An
     * IOException while reading is logged as SEVERE and turns into a null return.
     */
    public static BufferedImage loadBufferedImage(final String iconName) {
        URL imgURL = ProcessPackPlugin.class.getResource("images/" + iconName);
        try {
			return ColorTools.getBufferedImageFromImage(ImageIO.read(imgURL),false);
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Problem in getting buffered image" + iconName + e.getMessage(), e);
		}
		return null;
        }
    
    /**
     * Math rendering reuses the body font size, 20, so rendered math matches body text.
     */
    public static int getMathRendereFontSize() {
    	return BODY_FONT_SIZE;
    }
    
    /**
     * The item takes its name from the action's "UIObjectName" value, which must be a String or
     * absent, otherwise the cast fails.
     */
    public static JRadioButtonMenuItem createRadioButtonMenuItem(Action action){
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
        UIUtils.setComponentName(item,(String) action.getValue("UIObjectName"));
        return item;
    }
}
