/*
 * Turns pen strokes on a sound-selection substrate into PSelectorCurve children and plays one when
 * it is tapped. Each stroke reaches strokeCreated, which wraps it in a curve, stores it through
 * SessionStorageManager and subscribes to the curve's events, so penTapped can call selectAndPlay.
 * drawScale paints a highlighted area, an optional background image and a half-unit grid over an x
 * axis running from 0 to DURATION. submitUpdate sends the visible x range over OSC, and
 * findIntersectingSelections lets PTimeLine find the curves that a stroke crosses.
 */
package fr.weldalor.insitu.paper.pui.substrates.old;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.selector.PSelectorCurve;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.ScaleDrawer;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class PSoundSelector extends PSubstrate implements	PStrokeEventListener, PEventListener
{
	private static final String ICON_FILENAME = "res/icons/soundselector-icon.png";
	private static final String DESCRIPTION = "Sequencer";
	
	private static final String IMAGE_FOLDER = "res/img/";
	protected static final String DEFAULT_IMG_PATH = IMAGE_FOLDER + "sound.png";

	/**
	 * Upper end of the x transform, so the horizontal axis runs from 0 to 40 units.
	 */
	private int DURATION = 40;

	/**
	 * Shared by all instances: each constructor increments it and takes the new value as its
	 * instance number, which also appears in the OSC address and the label.
	 */
	private static int pCount = 0;
	private int pInstance;
	/**
	 * Fraction of the bounds height that the background image covers, measured from the top.
	 */
	private double IMG_HEIGHT_RATIO = 0.75;
	protected String backgroundimgFile= DEFAULT_IMG_PATH;

	private transient BufferedImage img;
	private PComponent selectorArea;

	/**
	 * Optional draw for scale.
	 */
	private transient ScaleDrawer griddrawer;

	public PSoundSelector()
	{
		super();
		pCount ++;
		pInstance = pCount;

		address = "/playbar:" + String.valueOf(pCount);
		setXTransform(new XCoordinatesTransform(this, 0, DURATION)); 
		setYTransform(new YCoordinatesTransform(this, 0.0, 1.0)); 
		selectorArea = new PComponent(this);
		selectorArea.setScalableShapeinMM(new Rectangle2D.Double(0,0,1,1));
		scaleDrawer.setAuto(false);
		scaleDrawer.setStepX(1);
		scaleDrawer.setShowLabelX(true);
		label = "Sequencer:" + pInstance;
	}

	@Override
	public void drawScale(Graphics2D g2) {

		// Background for selection
		g2.setColor(Color.getHSBColor(0.35f, 0.3f,1));
		g2.fill(selectorArea.getShapeInPixels());

		// Draw image
		if(img == null && backgroundimgFile != null && new File(backgroundimgFile).exists() )
		{
			loadImg();
		}
		Rectangle2D bounds = getBoundsInPixels();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		if(img != null)
		{
			// Stretches the whole source image over the full width and the top part of the bounds:
			// with bounds starting at y=10 and 200 px high, it fills y=10 to y=160.
			g2.drawImage(img, 
					(int) bounds.getMinX(),
					(int) bounds.getMinY(),
					(int) bounds.getMaxX(),
					(int) (bounds.getMinY() + bounds.getHeight()*IMG_HEIGHT_RATIO),
					0,
					0,
					img.getWidth(),
					img.getHeight(),
					null);
		}

		// Created on first draw because the field is transient; a 0.5 step puts a grid line every
		// half unit, finer than the labelled 1-unit scale set in the constructor.
		if(griddrawer == null)
		{
			griddrawer = new ScaleDrawer(this);
			griddrawer.setAuto(false);
			griddrawer.setStepX(0.5);
			griddrawer.setShowX(true);
		}
		griddrawer.drawScale(g2);
	}

	
	private void loadImg() {
		try {
			// If the read fails, img stays null, so drawScale tries the load again on its next
			// call while the file exists.
			img = ImageIO.read(new File(this.backgroundimgFile));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void preload()
	{
		pCount ++;
	}

	@Override
	public void init(int x, int y)
	{
		super.init(x, y);

	}

	@Override
	public void initLive()
	{
		super.initLive();
		// Listening on selectorArea as well means strokes drawn inside that area also reach
		// strokeCreated.
		this.addPStrokeEventListener(this);
		this.addPEventListener(this);
		selectorArea.addPStrokeEventListener(this);

	}

	public static String getDescription()
	{
		return DESCRIPTION;
	}

	public static ImageIcon getThumbIcon()
	{
		return new ImageIcon(ICON_FILENAME);
	}

	/**
	 * Sends the currently displayed time range.
	 */
	@Override 
	public void submitUpdate()
	{
		OSCMessage message = new OSCMessage();
		message = new OSCMessage();
		message.setAddress(address);
		message.addArgument("setrange");
		float x1,x2;
		// x1 is the transform's reference value, and x2 adds the value span covered by the
		// substrate's width in mm, giving the shown range.
		x1 = (float)xTransform.getReferenceValue();
		x2 = (float)(x1 + xTransform.getDeltaValueFromDistance(this.getWidthInMM()));
		message.addArgument(x1);
		message.addArgument(x2);
		CommunicationManager.sendMessage(message);
	}

	@Override
	public void finalize()
	{
		// Only the most recently numbered instance lowers the counter, so earlier numbers are not
		// handed out again.
		if (pInstance == pCount) pCount--;
	}

	@Override
	public void strokeCreated(PStrokeEvent e)
	{
		// The curve is made live before it is added and stored, and the selector subscribes to its
		// events so taps on it reach penTapped.
		PSelectorCurve curve = new PSelectorCurve(this, e.getStroke());
		curve.initLive();
		this.addChild(curve);
		SessionStorageManager.getInstance().storeStroke(curve);
		curve.addPEventListener(this);
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
	}

	@Override
	public void penDown(PEvent e) {}

	@Override
	public void penUp(PEvent e) {}

	@Override
	public void penTapped(PEvent e) {
		if(e.getSource() instanceof PSelectorCurve)
		{
			PSelectorCurve selCurve = (PSelectorCurve)e.getSource();
			selCurve.selectAndPlay();
		}
	}

	@Override
	public void penDoubleTapped(PEvent e) {}

	public PSelectorCurve getCorrespondingSelection(PenStroke linkStroke)
	{
		return null;
	}

	public ArrayList<PSelectorCurve> findIntersectingSelections(PenStroke stroke)
	{
		ArrayList<PSelectorCurve> res = new ArrayList<PSelectorCurve>();
		// Only PSelectorCurve children are tested; the list is empty when the stroke crosses none.
		for(PComponent c : this.getChildren())
		{
			if(c instanceof PSelectorCurve)
			{
				PSelectorCurve pc = (PSelectorCurve)c;
				if(pc.getStroke().intersects(stroke))
					res.add(pc);
			}
		}
		return res;
	}
}
