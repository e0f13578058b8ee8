package fr.weldalor.insitu.paper.pui.components.selector;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.geom.Point2D;

/**
 * 
 * A selection stroke that does not have a start or end time in the substrate it is in (such as we have for PSelectorCurve)
 * 
 * The selection value is given by a point it intersects or is placed on (TODO: closest point?) 
 * 
 *
 */

public class PValueSelectionCurve extends PStroke {

	private Point2D valuePoint; 
	
	public PValueSelectionCurve(PComponent parent, PenStroke penStroke) {
		super(parent, penStroke);
		acceptEvents(true); 
	}
	
	 
	public PValueSelectionCurve(PComponent parent, PenStroke ps, Point2D p) {
		this(parent,ps); 
		valuePoint = p;
	} 
	
	public Point2D getValuePoint() {
		return valuePoint; 
	}

}
