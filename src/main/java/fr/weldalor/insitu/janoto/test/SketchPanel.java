/*
 * Keeps each pen's strokes as lists of points and paints them as connected lines scaled to the
 * panel. startStroke makes a new list current and appends it to the pen's history. addPoint adds
 * to the current list and repaints. endStroke only drops the current entry, so finished strokes
 * stay drawn. startStroke, addPoint and the paint loop lock on the panel itself.
 */
package fr.weldalor.insitu.janoto.test;

import fr.weldalor.insitu.janoto.AnotoDevice;
import fr.weldalor.insitu.janoto.data.AnotoPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * Test sketch panel.
 * 
 */
public class SketchPanel extends JPanel {

	private static final long serialVersionUID = -529218157797544730L;

	/**
	 * Maps each pen to the stroke receiving its points; a pen has no entry while it is up.
	 */
	private Hashtable<AnotoDevice, LinkedList<AnotoPoint>> currentStrokes = new Hashtable<AnotoDevice, LinkedList<AnotoPoint>>();
	private Hashtable<AnotoDevice, LinkedList<LinkedList<AnotoPoint>>> strokes = new Hashtable<AnotoDevice, LinkedList<LinkedList<AnotoPoint>>>();

	/**
	 * Constructor
	 */
	public SketchPanel() {
		setBackground(Color.WHITE);
	}

	public synchronized void startStroke(AnotoDevice anPen) {
		LinkedList<AnotoPoint> stroke = new LinkedList<AnotoPoint>();
		currentStrokes.put(anPen, stroke);
		LinkedList<LinkedList<AnotoPoint>> strks = strokes.get(anPen);
		if (strks == null) {
			strks = new LinkedList<LinkedList<AnotoPoint>>();
			strokes.put(anPen, strks);
		}
		// The same list object sits in both maps, so points added through currentStrokes appear in
		// the history.
		strks.add(stroke);
	}

	public void endStroke(AnotoDevice anPen) {
		currentStrokes.remove(anPen);
	}

	public synchronized void addPoint(AnotoDevice anPen, int x, int y, int force) {
		LinkedList<AnotoPoint> stroke = currentStrokes.get(anPen);

		if (stroke != null) {
			stroke.add(new AnotoPoint(x, y, force));
			repaint();
		}
	}

	@Override
	public void paintComponent(Graphics graphics) {
		// Paint the background
		super.paintComponent(graphics);
		Graphics2D g2D = (Graphics2D) graphics;

		if (strokes.isEmpty()) {
			return;
		}

		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		synchronized (this) {
			// For each pen
			for (AnotoDevice anPen : strokes.keySet()) {
				LinkedList<LinkedList<AnotoPoint>> strks = strokes.get(anPen);

				if (strks == null) {
					continue;
				}

				// Assign the color
				g2D.setColor(anPen.getColor());

				// For each pen stroke
				for (LinkedList<AnotoPoint> stroke : strks) {

					if (stroke.isEmpty()) // Stroke has no points
						continue;

					// First point
					AnotoPoint prev = stroke.getFirst();

					// For each subsequent point
					for (AnotoPoint point : stroke) {
						// Draw a line, its width grows with the force
						g2D.setStroke(new BasicStroke(point.force * 4
								/ (float) AnotoPoint.MAX_FORCE + 0.5f));
						// Line width runs from 0.5 at force 0 to 4.5 at MAX_FORCE, and force 63
						// gives 2.5. Coordinates are normalized and then scaled, so x 2775 on an
						// 800-pixel-wide panel lands at 400. The first pass joins the first point
						// to itself, so a one-point stroke is drawn as a dot.
						g2D.drawLine(
								Math.round(prev.normalizedX() * getWidth()),
								Math.round(prev.normalizedY() * getHeight()),
								Math.round(point.normalizedX() * getWidth()),
								Math.round(point.normalizedY() * getHeight()));
						prev = point;
					}
				}
			}
		}
	}
}
