/*
 * Gives a pen stroke a rectangular selectable shape that reaches one millimeter past its extent on
 * every side.
 */
package fr.weldalor.insitu.paper.pui.components.link;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.geom.Rectangle2D;

/**
 * A stroke with an additional boundary area, easier to select
 */

public class PBoundedStroke extends PStroke {

	public PBoundedStroke(PComponent parent, PenStroke stroke) {
		super(parent, stroke);
		createBounds(stroke);
	}

	private void createBounds(PenStroke stroke) {
		// The origin moves back 1 mm and each size adds 2 mm, so a stroke spanning x=10 to x=30
		// gets a box from 9 to 31.
		shape = new Rectangle2D.Double(stroke.getMinXInMM() - 1, stroke
				.getMinYInMM() - 1, stroke.getMaxXInMM() + 2
				- stroke.getMinXInMM(), stroke.getMaxYInMM() + 2
				- stroke.getMinYInMM());
	}

}
