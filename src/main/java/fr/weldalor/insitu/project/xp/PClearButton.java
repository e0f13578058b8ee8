/*
 * A button whose pen-down handler is overridden with an empty body.
 */
package fr.weldalor.insitu.project.xp;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.pui.substrates.PButton;

/**
 * Clear button
 */

public class PClearButton extends PButton {

	@Override
	public void penDown(PEvent e) {
	}

	public PClearButton() {
		
	}
	
	
}
