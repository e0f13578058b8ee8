/*
 * Turns pen events given in millimetres into on-screen ink and system mouse input. The constructor
 * converts the mm bounds to pixels, opens a translucent undecorated frame over that area, and
 * records the pixel-per-mm scale and the frame's screen position; the component listener keeps
 * both current after moves and resizes. Pen down, move and up events draw a dot and then drive a
 * java.awt.Robot. The Robot moves the pointer to the matching screen point and, unless
 * pointingonly is set, presses or releases the left button. Taps only draw circles.
 */
package fr.weldalor.insitu.paper.pui.substrates.parameterspanel;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class PMouseLiveFrame  extends JFrame implements ComponentListener {
	Rectangle2D bounds;
	Rectangle2D pixelbounds;
	private double x_coeff, y_coeff;
	private int x_anchor, y_anchor, x_move, y_move;
	private Robot mouseRobot;
	/**
	 * An alpha of 80 out of 255 keeps the white background mostly see-through.
	 */
	private static Color BgColor = new Color(255,255,255,80);
	private static Color InkColor = new Color(100,100,255,255);
	private static Color InkTapColor = new Color(255,100,100,255);
	/**
	 * When true, the pointer follows the pen but no button is pressed or released.
	 */
	private boolean pointingonly = false;

	public PMouseLiveFrame(Rectangle2D bounds) {
		this.bounds = bounds;
		pixelbounds = UnitConverter.fromMMToPixels(bounds).getBounds2D();
		GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = gEnv.getScreenDevices();
		GraphicsConfiguration gConfigScreen0 = null, gConfigScreen1 = null;
		if (devices != null) {
			gConfigScreen0 = devices[0].getDefaultConfiguration();
		}
		if (devices.length > 1) {
			gConfigScreen1 = devices[1].getDefaultConfiguration();
		}

		setBounds((int)pixelbounds.getX(), (int)pixelbounds.getY(), (int)pixelbounds.getWidth(), (int)pixelbounds.getHeight());
		// Only an undecorated frame may take a translucent background.
		setUndecorated(true);
		setBackground(BgColor);
		setAlwaysOnTop(false);
		setVisible(true);
		
		addComponentListener(this);
		
		updatecoeff();
		updateoffset();
		
		JPanel panel = new JPanel();
		add(panel);
		
		try {
			mouseRobot = new Robot();
		} catch (AWTException e) {
			e.printStackTrace();
		}
		
	}

	public PMouseLiveFrame(Rectangle2D bounds, boolean pointingonly) {
		this(bounds);
		this.pointingonly = pointingonly;
	}
	public void processPenDown(PEvent e) {
		drawPoint(e);
		mousecontrol(e);
	}

	private void drawPoint(PEvent e) {
		Graphics2D g = (Graphics2D)this.getGraphics();
		g.setColor(InkColor);
		
		Point2D p = e.getRelativePositionInMM();
		
		// A line from a point to itself marks a single pixel at the pen position, scaled from mm
		// into frame pixels.
		g.drawLine((int)(p.getX()*x_coeff), (int)(p.getY()*y_coeff), (int)(p.getX()*x_coeff), (int)(p.getY()*y_coeff));
		g.dispose();
	}

	/**
	 * Pixels per mm on each axis. For example, an 800-pixel-wide frame over 200 mm gives 4, so a
	 * pen at 50 mm maps to 200 pixels.
	 */
	private void updatecoeff() {
		x_coeff = ((double)this.getWidth())/bounds.getWidth();
		y_coeff = ((double)this.getHeight())/bounds.getHeight();
	}
	private void updateoffset() {
		x_anchor = this.getX();
		y_anchor = this.getY();
	}

	public void processPenUp(PEvent e) {
		drawPoint(e);
		mousecontrol(e);
	}

	public void processPenTapped(PEvent e) {
		Graphics2D g = (Graphics2D)this.getGraphics();
		g.setColor(InkTapColor);
		AffineTransform transfo = new AffineTransform();
		updatecoeff();
		// Scaling the graphics lets the oval be given in mm: a 4 mm circle centred on the pen
		// point, whose coordinates are first truncated to whole mm.
		transfo.scale(x_coeff, y_coeff);
		g.transform(transfo);
		g.drawOval((int)e.getRelativePositionInMM().getX()-2, (int)(e.getRelativePositionInMM().getY())-2, 4, 4);
		g.dispose();
	}

	public void processPenDoubleTapped(PEvent e) {
		Graphics2D g = (Graphics2D)this.getGraphics();
		g.setColor(InkTapColor);
		AffineTransform transfo = new AffineTransform();
		updatecoeff();
		transfo.scale(x_coeff, y_coeff);
		g.transform(transfo);
		g.drawOval((int)e.getRelativePositionInMM().getX()-2, (int)(e.getRelativePositionInMM().getY())-2, 4, 4);
		// A second, 6 mm ring around the first marks the double tap.
		g.drawOval((int)e.getRelativePositionInMM().getX()-3, (int)(e.getRelativePositionInMM().getY())-3, 6, 6);
		g.dispose();
	}

	public void processPenMoved(PEvent e) {
		drawPoint(e);
		mousecontrol(e);
		
	}

	// Moves the system pointer to the pen position
	private void mousecontrol(PEvent e) {
		Point2D p = e.getRelativePositionInMM();
		switch (e.getID()) {
		// The frame is sent back and returned to its anchor before the press, so the click reaches
		// the window under the pointer. The screen x is the pen's mm x times x_coeff plus the
		// frame's left edge.
		case PEvent.PEN_DOWN:
			this.setAlwaysOnTop(false);
			this.toBack();
			x_move = x_anchor;
			y_move = y_anchor;
			this.setLocation(x_move, y_move);
			mouseRobot.mouseMove((int)(p.getX()*x_coeff+x_anchor), (int)(p.getY()*y_coeff+y_anchor));
			this.setLocation(x_move, y_move);

			if (!pointingonly) mouseRobot.mousePress(InputEvent.BUTTON1_MASK);
			break;
		case PEvent.PEN_UP:
			mouseRobot.mouseMove((int)(p.getX()*x_coeff+x_anchor), (int)(p.getY()*y_coeff+y_anchor));
			this.setLocation(x_move, y_move);

			if (!pointingonly) mouseRobot.mouseRelease(InputEvent.BUTTON1_MASK);
			break;
		case PEvent.PEN_MOVED:
			mouseRobot.mouseMove((int)(p.getX()*x_coeff+x_anchor), (int)(p.getY()*y_coeff+y_anchor));
			this.setLocation(x_move, y_move);
			break;
		default:
			break;
		
		}
	}

	public void processStrokeCreated() {
		
	}

	public void processPenEntered(PEvent e) {
		// The event is passed on unchanged, so mousecontrol still switches on its own id and moves
		// the mouse only when that id is a pen down, up or move.
		processPenDown(e);
	}

	public void processPenExited(PEvent e) {
		processPenUp(e);
	}

	@Override
	public void componentHidden(ComponentEvent arg0) {
		
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
		// Keeps the anchor in step with the frame, so pointer positions follow the frame wherever
		// it sits on screen.
		updateoffset();
		
	}

	@Override
	public void componentResized(ComponentEvent arg0) {
		updatecoeff();
		
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
		
	}

}
