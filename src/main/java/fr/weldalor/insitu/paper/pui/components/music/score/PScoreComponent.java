/*
 * Declares a PComponent subclass that adds no fields or behaviour of its own.
 */
package fr.weldalor.insitu.paper.pui.components.music.score;

import fr.weldalor.insitu.paper.pui.PComponent;

public class PScoreComponent extends PComponent {

	public PScoreComponent() {
	
	}
	


}
