/*
 * A component that can receive stroke-created and stroke-escaped events but ignores both; the
 * constructor only passes the parent to the superclass.
 */
package fr.weldalor.insitu.paper.pui.components.music;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.pui.PComponent;

public class PSymbolArea extends PComponent implements PStrokeEventListener {

	public PSymbolArea(PComponent parent) {
		super(parent);

	}

	@Override
	public void strokeCreated(PStrokeEvent e) {

	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {

	}
}
