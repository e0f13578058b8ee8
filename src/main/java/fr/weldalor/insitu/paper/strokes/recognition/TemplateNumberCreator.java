/*
 * Builds a document whose first page holds one ExampleInput gesture widget, with a shape rectangle
 * at 0.1, 0.1 sized 0.8 by 0.2.
 */
package fr.weldalor.insitu.paper.strokes.recognition;

import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;

import java.awt.geom.Rectangle2D;

public class TemplateNumberCreator extends PDocument {

	public TemplateNumberCreator() {
		
		PPage p = getPage(0);
		ExampleInput ex = new ExampleInput();
		ex.setParent(p);
		ex.setScalableShapeinMM(new Rectangle2D.Double(0.1, 0.1, 0.8, 0.2));
		p.addChild(ex);
	}
	


}
