package com.quaratro.utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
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

public class ColorTools {
	
	private static final Logger LOGGER = Logger.getLogger(ColorTools.class.getName());
	  
	/** Lazily created filter that negates each color component */
	private static BufferedImageOp negator = null;
	
	  /**
	   * Makes the color parameter transparent on a copy of the passed image.
	   * 
	   * @param source image whose color is changed
	   * @param color Color to change
	   *
	   * @return The image with the color transparent.
	   */
	  public static Image makeColorTransparent(Image source, final Color color) {
	    RGBImageFilter filter = new RGBImageFilter() {
	      // Alpha is forced to opaque on both sides so the comparison ignores alpha. For example,
	      // color 0x00FF00 matches pixel 0x8000FF00.
	      public int markerRGB = color.getRGB() | 0xFF000000; 

	      @Override
	      public final int filterRGB(int x, int y, int rgb) {
	        if ((rgb | 0xFF000000) == markerRGB) {
	          // Clears alpha and keeps RGB, so 0xFF00FF00 becomes 0x0000FF00, fully transparent.
	          return 0x00FFFFFF & rgb;
	        }
	        else {
	          return rgb;
	        }
	      }
	    };

	    // The source image is left unchanged. A new image is built from the filtered producer.
	    ImageProducer ip = new FilteredImageSource(source.getSource(), filter);
	    return Toolkit.getDefaultToolkit().createImage(ip);
	  }

	  public static BufferedImageOp getNegateImageFilter() {
	    synchronized (ColorTools.class) {
	      if (negator == null) {
	        // Scale -1 with offset 255 maps each component c to 255 - c, so 200 becomes 55. One
	        // shared instance is created under the class lock.
	        negator = new RescaleOp(-1.0f, 255.0f, null);
	      }
	    }
	    return negator;
	  }

	  public static BufferedImage getBufferedImageFromImage(Image image, boolean hasAlpha) {
	    final BufferedImage bufferedImage;
	    // A BufferedImage is returned as it is, not copied, and hasAlpha is then not used.
	    if (image instanceof BufferedImage) {
	      bufferedImage = (BufferedImage) image;
	    }
	    else {
	      final GraphicsConfiguration graphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
	      bufferedImage = graphicsConfiguration.createCompatibleImage(image.getWidth(null), image.getHeight(null), getTransparencyValue4Alpha(hasAlpha));
	      final Graphics graphics = bufferedImage.createGraphics();
	      graphics.drawImage(image, 0, 0, null);
	      graphics.dispose();
	    }
	    return bufferedImage;
	  }

	  public static int getTransparencyValue4Alpha(boolean hasAlpha) {
	    // BITMASK keeps only fully opaque or fully transparent pixels, so partial alpha is lost.
	    return hasAlpha ? Transparency.BITMASK : Transparency.OPAQUE;
	  }

	  /**
	   * @param image the image to invert
	   * @return an image that is altered to invert the RGB colors of the provided image (no alpha change)
	   */
	  public static Image invertRGBColors(Image image) {
	    RGBImageFilter filter = new RGBImageFilter() {
	      @Override
	      public final int filterRGB(int x, int y, int rgb) {
	        // Alpha is kept. For example, 0x80102030 becomes 0x80EFDFCF.
	        int a = (rgb >> 24) & 0xFF;
	        int r = (rgb >> 16) & 0xFF;
	        int g = (rgb >> 8) & 0xFF;
	        int b = rgb & 0xFF;

	        // inverts the RGB color
	        r = 255 - r;
	        g = 255 - g;
	        b = 255 - b;

	        // Logs only diagonal pixels, at FINER, to limit log volume.
	        if (x == y) {
	          LOGGER.log(Level.FINER, "red = " + ((rgb >> 16) & 0xFF)+" newred = "+r);
	        }

	        // put alpha, red, green, blue back together and set the RGB value
	        rgb = (a << 24) & 0xFF000000
	          | (r << 16) & 0x00FF0000
	          | (g << 8) & 0x0000FF00
	          | b & 0x000000FF;
	        return rgb;
	      }
	    };
	    ImageProducer ip = new FilteredImageSource(image.getSource(), filter);
	    return Toolkit.getDefaultToolkit().createImage(ip);
	  }
}
