package fr.weldalor.insitu.paper.event;

/**
 * Handler for the hold event.
 * 
 * 
 */
public interface PHoldEventListener {

	/**
	 * The method name starts with a capital letter, and implementers must match it exactly.
	 */
	public abstract void PenHeld(PEvent event);

}
