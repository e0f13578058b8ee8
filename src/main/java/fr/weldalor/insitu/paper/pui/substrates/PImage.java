/*
 * Draws a picture read from a file path inside the substrate's pixel bounds, then has the scale
 * drawer paint over it. The image is loaded lazily: drawScale reads it from backgroundimgFile only
 * while the cached buffer is empty, and loadDataFromFile empties that buffer when given an
 * existing file so the next draw reloads it. resizeImg chooses between stretching the image to the
 * bounds and drawing it at natural size from the top-left corner.
 */
package fr.weldalor.insitu.paper.pui.substrates;

import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class PImage extends PSubstrate {
	// =================================================================================
	// Constants
	
	private static final String ICON_FILENAME = "res/icons/image-icon.png";
	private static final String DESCRIPTION = "Image";
	private static final String IMAGE_FOLDER = "res/img/";
	
	protected static final String DEFAULT_IMG_PATH = IMAGE_FOLDER+"default-image.png";

	// Class Variables
	protected String backgroundimgFile = DEFAULT_IMG_PATH;
	
	/**
	 * Transient, so serialization leaves it out; after deserialization it is null and the next
	 * drawScale reloads it from the stored path.
	 */
	private transient BufferedImage buf = null;
	
	protected boolean resizeImg = true;
	
	// =================================================================================
	// Constructors
	public PImage() {
		// With pinstance 3 this gives "/Image3".
		address = "/" + DESCRIPTION + pinstance;
		
	};

	protected void updateImage() {
	}

	// =================================================================================
	// Methods
	@Override
	public void drawScale(Graphics2D g2){
		// If no existing image
		if ( buf == null && backgroundimgFile != null ) 
			loadImg();
		
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        
        Rectangle2D bounds = getBoundsInPixels();
        
		// Draw
		if ( buf != null ) {
			// The ten-argument drawImage maps the whole source image onto the bounds' corners, so
			// a 100x50 image in bounds 10,10 to 210,110 is stretched to 200x100 pixels.
			if ( resizeImg )
				g2.drawImage(buf, (int)bounds.getMinX(), (int)bounds.getMinY(), (int)bounds.getMaxX(), (int)bounds.getMaxY(), 0, 0, buf.getWidth(), buf.getHeight(), null);
			else 
				g2.drawImage(buf, (int)bounds.getMinX(), (int)bounds.getMinY(), null);
		}

		scaleDrawer.drawScale(g2);
	}

	private void loadImg() {
		try {
			// On failure the trace is printed and buf stays null, so the image is skipped and
			// drawScale retries on every later draw.
			buf = ImageIO.read( new File(backgroundimgFile) );
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	// =================================================================================
	// Accessors
	public static String getDescription() {
		return DESCRIPTION;
	}

	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}
	
	@Override
	public boolean acceptsDataFromFile() {
		return true;
	}
	
	@Override
	public void loadDataFromFile(File file) {
		// A null or missing file clears the path so drawScale stops trying to load, but buf is
		// kept, so an image already loaded still shows.
		if ( file == null || !file.exists() ) {
			backgroundimgFile = null;
		} else {
			backgroundimgFile = file.getPath();
			// Emptying the cache forces the new path to be read on the next draw.
			buf = null;
		}
			
	}
	
	public boolean isResizeImg() {
		return resizeImg;
	}

	public void setResizeImg(boolean resizeImg) {
		this.resizeImg = resizeImg;
	}

}
