/*
 * Draws a score page's background image and links itself to the page component that holds the
 * score's interactive parts. The full constructor stores the image path and the page component,
 * then hands this substrate to that component's linkComponents. Drawing reads the image on first
 * need, recolours it from grey to blue, and stretches it over the substrate's pixel bounds. A
 * static counter gives each instance a number when it is created.
 */
package fr.weldalor.insitu.project.musicxml;

import fr.weldalor.insitu.paper.printing.ColorChanger;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.PPageSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLPageComponent;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class PXMLScoreSubstrate extends PPageSubstrate{

	
	/**
	 * Static flag that the staff and below-staff areas pass to setPaint, so it decides whether
	 * their outlines are drawn.
	 */
	public static boolean debug = true;
		
	private final static String ICON_FILENAME = "res/icons/score-icon.png";
	private final static String DESCRIPTION = "XMLSCORE";
	/**
	 * Shared by all instances: each constructor and each preload call increment it, and finalize
	 * decrements it only when the finalized instance holds the newest number.
	 */
	private static int pCount = 0;
	private int pInstance;
	
	protected String backgroundimgFile = null;
	protected boolean resizeImg = true;		//when the background image is loaded, whether to resize to fit the PageSubstrate
	
	
	//image object. transient : we only save the file and load it when the page is drawn.
	transient private BufferedImage img;
	
	private PMXMLPageComponent pageMXML;
	
	
	/**
	 * Default constructor for the PXMLScoreSubstrate object.
	 */
	public PXMLScoreSubstrate() {
		super();
		pCount++;
		pInstance = pCount;

		xTransform = new XCoordinatesTransform(this, 0, 100);
		yTransform = new YCoordinatesTransform(this, 0, 100);
	}
		

  /** 
   * Creates a <code>PXMLScoreSubstrate</code> attached to given parent PComponent and with a given filename to be used as background.
   */

  public PXMLScoreSubstrate(PComponent parent, PMXMLPageComponent pageMXML, File file) {
    // Chaining first gives this instance its number and its coordinate transforms before the
    // parent and page are set.
    this();
    // Orientation is copied from the parent before setParent runs.
    this.isPortrait = parent.isPortrait();
    setParent(parent);
    backgroundimgFile = file.getPath();
    this.pageMXML = pageMXML;
    // The page field is assigned first, then the page component receives this substrate so it can
    // attach its parts here.
    this.pageMXML.linkComponents(this);
    this.acceptEvents(true);
  }
  
	@Override
	public void initLive() {}


  /** 
   * Preloading method.
   */
	@Override
	public void preload() {
		// Advances the shared counter without creating an instance.
		pCount++;
	}

	@Override
	public void submitUpdate() {}

	

	public static String getDescription() { return DESCRIPTION; }
	public static ImageIcon getThumbIcon() {return new ImageIcon(ICON_FILENAME);}
	
	private void loadImg() {
		try{
			// On an IOException only the stack trace is printed and img stays as it was, so
			// drawScale tries again on a later call while the file exists.
			img = ImageIO.read(new File(backgroundimgFile));
			img = ColorChanger.convertGreyToBlue(img);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void drawScale(Graphics2D g2){
		// The image field is transient, so it is read here on the first draw and again after
		// deserialization, but only when a path is set and the file exists.
		if(img == null && (backgroundimgFile!= null) && (new File(backgroundimgFile)).exists()){
			loadImg();
		}
		if(img == null) {
			return;
		}
		
		Rectangle2D bounds = getBoundsInPixels();
       	g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
       	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
       	g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
       	// The source rectangle is the whole image and the destination is the bounds truncated to
       	// ints, so aspect ratio is not kept; e.g. a 1000x1400 image drawn into 500x600 bounds is
       	// scaled by 0.5 across and about 0.43 down.
       	g2.drawImage(img, (int)bounds.getMinX(), (int)bounds.getMinY(), (int)bounds.getMaxX(), (int)bounds.getMaxY(), 
       			0, 0, img.getWidth(), img.getHeight(), null);
	}
	
	
	
	
	@Override
	public void finalize() {
		// Only the newest instance gives back its number; finalizing an older instance leaves the
		// counter unchanged.
		if (pInstance == pCount) pCount--;
	}


	@Override
	public void setExistingPStrokes(ArrayList<PenStroke> strokes) {
	}
	
	public PMXMLPageComponent getPageMXML() {
		return pageMXML;
	}
}
