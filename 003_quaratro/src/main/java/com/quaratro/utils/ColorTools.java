package com.quaratro.utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.awt.image.RescaleOp;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * A simple collection of TI Inquire related utility methods for graphic color and alpha channel 
 * manipulation to support the generation of equation images for example.
 */
public class ColorTools {

    private static final Logger LOGGER = Logger.getLogger(ColorTools.class.getName());

    /**
     * Returns a new Image that is identical to the provided "Image" parameter but which has its transparency replaced.
     * <p>
     * This does NOT modify the provided param, which is why it returns an "Image" object.
     * </p>
     * <p>
     * Note: Using java.awt.Toolkit.createImage() because java.awt.Graphics2D.drawImage() ignores transparency.
     * </p>
     * @param image  Image object to be analyzed and modified.
     * @param color  The Color in the image that should be changed to a transparent color.
     * @return a new Image that is identical to the provided 'image' param but with the add alpha channel
     */
    public static Image makeColorTransparent(Image image, final Color color) {
	RGBImageFilter filter = new RGBImageFilter() {
	    // Alpha is forced to opaque on both sides so only RGB is compared. A matching pixel keeps
	    // its RGB but gets alpha 0, e.g. marker red turns pixel 0x80FF0000 into 0x00FF0000.
	    public int markerRGB = color.getRGB() | 0xFF000000;

	    public final int filterRGB(int x, int y, int rgb) {
		if ((rgb | 0xFF000000) == markerRGB) {
		    return 0x00FFFFFF & rgb;
		} else {
		    return rgb;
		}
	    }
	};

	// The filter runs when the new image is produced; the source image is not changed.
	ImageProducer ip = new FilteredImageSource(image.getSource(), filter);
	return Toolkit.getDefaultToolkit().createImage(ip);
    }

    private static BufferedImageOp negator;

    /**
     * Fetches an image inverting filter.
     * @return the shared negating filter
     */
    public static BufferedImageOp getNegateImageFilter() {
	// Creates one shared RescaleOp lazily under the class lock; each colour sample becomes 255
	// minus its value.
	synchronized (ColorTools.class) {
	    if (negator == null) negator = new RescaleOp(-1.0f, 255f, null);
	}
	return negator;
    }

    /**
     * Returns a BufferedImage from an Image object.
     * <p>
     * If given image is a BufferedImage it is returned without modification.
     * </p>
     * @param img      The source image from which to construct the new one.
     * @param hasAlpha Constructed image needs transparent component?
     * @return New BufferedImage.
     */
    public static BufferedImage getBufferedImageFromImage(Image img, boolean hasAlpha) {
	if (img instanceof BufferedImage) {
	    return (BufferedImage) img;
	}
	// Wrapping in ImageIcon waits for the image to load, so width and height are known instead of
	// -1.
	Image image = new ImageIcon(img).getImage();
	BufferedImage buf = null;
	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	try {
	    int transparency = Transparency.OPAQUE;
	    if (hasAlpha) {
		// BITMASK keeps only fully opaque or fully transparent pixels; partial alpha is not
		// preserved on this path.
		transparency = Transparency.BITMASK;
	    } else {
		transparency = Transparency.OPAQUE;
	    }
	    GraphicsDevice gs = ge.getDefaultScreenDevice();
	    GraphicsConfiguration gc = gs.getDefaultConfiguration();
	    buf = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);
	} catch (HeadlessException e) {
	    LOGGER.log(Level.SEVERE, e.getMessage(), e);
	}
	// Falls back to a plain in-memory image when the screen configuration could not be obtained,
	// as in a headless environment.
	if (buf == null) {
	    int type = BufferedImage.TYPE_INT_RGB;
	    if (hasAlpha) {
		type = BufferedImage.TYPE_INT_ARGB;
	    }
	    buf = new BufferedImage(img.getWidth(null), img.getHeight(null), type);
	}
	// Draws the original into the new image; dispose releases the graphics context.
	Graphics g = buf.createGraphics();
	g.drawImage(img, 0, 0, null);
	g.dispose();
	return buf;
    }

    /**
     * Inverts the RGB values of an Image object.
     * <p>
     * This does NOT modify the provided param, which is why it returns an "Image" object.
     * </p>
     * @param image  The Image object whose RGB values are to be inverted.
     * @return an Image object.
     */
    public static Image invertRGBColors(Image image) {

	RGBImageFilter filter = new RGBImageFilter() {
	    public final int filterRGB(int x, int y, int rgb) {
		int a = (rgb >> 24) & 0xFF;
		int r = (rgb >> 16) & 0xFF;
		int g = (rgb >> 8) & 0xFF;
		int b = rgb & 0xFF;
		int newr = (0xFF - r);
		int newg = (0xFF - g);
		int newb = (0xFF - b);
		// Only diagonal pixels are logged, at FINER, to limit output.
		if (x == y) {
		    LOGGER.log(Level.FINER, "red = " + r + " newred = " +newr);
		}
		// Alpha is kept and each colour channel becomes 255 minus its value, e.g. 0xFF102030
		// becomes 0xFFEFDFCF.
		int newrgb = (a << 24) & 0xFF000000 | (newr << 16) & 0x00FF0000 | (newg << 8) & 0x0000FF00 | newb & 0x000000FF;

		return newrgb;
	    }
	};

	// Use the filter to create a new Image
	ImageProducer ip = new FilteredImageSource(image.getSource(), filter);
	return Toolkit.getDefaultToolkit().createImage(ip);
    }
}
