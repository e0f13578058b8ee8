/*
 * Base of the score symbols: a drawable paper component whose subclasses each supply stroke
 * recognition and processing.
 */
package fr.weldalor.insitu.project.musicxml.score.symbols;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.project.musicxml.interfaces.ISymbol;

public abstract class BasicSymbol extends PComponent implements ISymbol {


	@Override
	public abstract boolean recognize();
	
	@Override
	public abstract void process();

	
}
