/*
 * Wraps a pen stroke as a selection link tied to a PSelectorCurve and an onset value, both fixed
 * at construction and read back through getters. It draws itself as a 2-pixel blue line over the
 * stroke's pixel shape.
 */
package fr.weldalor.insitu.paper.pui.components.selector;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * 
 * A selection stroke which links to a selector
 *
 */
public class PSelectionLink extends PStroke {

	private PSelectorCurve selectorCurve;
	private double onset=0;
	
	public PSelectionLink(PComponent parent, PenStroke penStroke, PSelectorCurve ps, double onset) {
		super(parent, penStroke);
		this.selectorCurve = ps;
		this.onset = onset;
	}

	 

	
	 /**
     * default paint on screen 
     * @param g
     */
    @Override
	public void paintOnScreen(Graphics g) {
    	
    	// The caller's stroke width is saved and restored so later drawing on the same Graphics
    	// keeps its old width; the colour is left as blue.
    	Graphics2D g2 = (Graphics2D)g;
        Stroke s = g2.getStroke();
        g2.setStroke(new BasicStroke(2.0f)); 
        g2.setColor(Color.BLUE);
        g2.draw(stroke.getShapeInPixels());
        g2.setStroke(s);

    }

	/**
	 * Returns the onset passed to the constructor unchanged; nothing here derives it from the
	 * stroke geometry.
	 */
	public double getTimeLineOnset() {
		return onset;  
	}
	
	public PSelectorCurve getSelectorCurve() {
		return selectorCurve; 
	}
	
}
