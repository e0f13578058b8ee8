package fr.weldalor.insitu.paper.pui.components.stroke;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.strokes.PenSoundStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.rendering.CatmullRomSpline;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/*
 * A pen stroke used for its rendering properties (not containing the event dependant data (PEvent list))
 */


public class PStroke extends PComponent {
	
	/**
	 * The pen stroke wrapped by this component
	 */
	protected PenStroke stroke;
	
	
	/**
	 * Main Constructor for stroke
	 * @param parent
	 * @param stroke
	 */
	public PStroke(PComponent parent, PenStroke stroke) {
		super(parent);
		this.stroke = stroke;
		// The shape is built once from the points at construction.
		shape = createShapeInMM();
		
		setPaint(true);
		acceptEvents(true); //accepts by default
		
		// This is called while subclasses are still being constructed, so overrides must not rely
		// on their own fields being set.
		initLive();
	}
	
	
	/**
	 * This method is called in the constructor, after all fields have been set. 
	 * Subclasses override it to register for live events.
	 */
	@Override
	public void initLive() {
		if (stroke instanceof PenSoundStroke) {
			addPEventListener((PenSoundStroke)stroke);
		}
	}
	
	/** 
	 * @return the shape in mm (CatmullRom spline over the stroke points, widened to a thin rectangle if it is flat). This is the shape that describes the stroke geometry.
	 */
	protected Shape createShapeInMM() {
		
		CatmullRomSpline spline = new CatmullRomSpline();
		spline.setPoints(stroke.getPointsInMM());
		Shape s = spline.getShape();
		Rectangle2D b = s.getBounds2D(); 
		
		// A zero-width or zero-height bound is widened by 0.01 mm so the shape has an area. A
		// vertical line at x=10 becomes a rectangle from 10 to 10.01.
		if (b.getWidth() == 0) {
			b.add(b.getMinX()+0.01, b.getMinY());
			s = b;
		} else if (b.getHeight() == 0) {
			b.add(b.getMinX(), b.getMinY()+0.01);
			s = b;
		}
		
		return s;
	}

	public PenStroke getStroke() {

		return stroke;	
	}
	
	
	/**
     * default paint on screen 
     * @param g
     */
    @Override
	public void paintOnScreen(Graphics g) {
        // the penStroke draws 
    	stroke.paintOnScreen(g); 
    }
}
