package fr.weldalor.insitu.paper.pui.components;

import fr.weldalor.insitu.paper.data.subtypes.PSeqElement;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrates.PMaquette;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokeGeometryUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A child of a PMaquette that draws one PSeqElement inside the maquette's coordinate transforms.
 */
public class PSeqComponent extends PComponent{

	/**
	 * <code>elem</code> is the element graphically represented by this subcomponent.
	 */
	private PSeqElement elem;
	
	/**
	 * Constructor of a new PSeqComponent.
	 * <br>Always paints in such a component.
	 * @param parent
	 * @param elem
	 */
	
	public PSeqComponent (PMaquette parent, PSeqElement elem) {
		super(parent);
		
		this.elem = elem;
		paint = true;
		
		// The shape is derived from the parent's current transforms; call reshape again whenever
		// those transforms change.
		reshape (parent.getXTransform(), parent.getYTransform());
	}
	
	/**
	 * Redefines the method paintOnscreen() to take the content of this
	 * subcomponent in consideration. A stroke content is redrawn every
	 * time this method is called.
	 * 
	 * @param g
	 */
	
	public void paintOnScreen (Graphics g) {
		super.paintOnScreen(g);
		
		// A stroke content is redrawn every time this method is called.
		if(elem.getContent() instanceof PenStroke) {
			
			PenStroke ps = (PenStroke) elem.getContent();
			Graphics2D g2 = (Graphics2D) g;
			
			g2.setColor(Color.RED);
			g2.draw(ps.getShapeInPixels());
		}
	}
	
	/**
	 * Redefines the shape of this subcomponent, using the coordinate
	 * transforms described in parameter.
	 * 
	 * @param xTransform
	 * @param yTransform
	 */
	
	public void reshape (XCoordinatesTransform xTransform, YCoordinatesTransform yTransform) {
		
		double x = xTransform.getPositionFromValue(elem.getX());
		// Sizes go through the delta conversion, so the transform origin offsets only the position
		// and never the width or height.
		double width = xTransform.getDistanceFromDeltaValue(elem.getWidth());
		double y = yTransform.getPositionFromValue(elem.getY());
		double height = yTransform.getDistanceFromDeltaValue(elem.getHeight());
		
		shape = new Rectangle2D.Double (x, y, width, height);
		// This must run after shape is assigned, because updateContent aligns the stroke to the
		// new shape.
		updateContent();
	}
	
	/**
	 * Translates the stroke content of this subcomponent so that it
	 * starts at the top left corner of the shape.
	 */
	
	private void updateContent() {
		if (elem.getContent() instanceof PenStroke){
			PenStroke ps =(PenStroke) elem.getContent();
			// With a shape min x of 40 and a stroke min x of 12, tx is 28.
			double tx = shape.getBounds2D().getMinX() - ps.getBoundsInMM().getMinX() ;
			double ty = shape.getBounds2D().getMinY() - ps.getBoundsInMM().getMinY() ;
			PenStroke ps2 = StrokeGeometryUtils.translate(ps, tx, ty);
			// The translated stroke replaces the element's content, so the next reshape starts
			// from the stroke's current position.
			elem.setContent( ps2);
		}
		
	}
	/**
	 * Returns the PSeqElement of which this subcomponent graphically
	 * represents.
	 * 
	 * @return The corresponding PSeqElement.
	 */
	
	public PSeqElement getPSeqElement () {
		return this.elem;
	}

}
