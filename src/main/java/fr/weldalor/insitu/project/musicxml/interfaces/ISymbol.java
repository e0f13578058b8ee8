package fr.weldalor.insitu.project.musicxml.interfaces;

/**
 * Interface for symbol components. Must inherit also PComponent. The interface
 * declares the process method which is used to process a component
 */
public interface ISymbol {
	/**
	 * Reports recognition as a boolean; process, below, handles the component itself.
	 */
	public boolean recognize();

	public void process();
}
