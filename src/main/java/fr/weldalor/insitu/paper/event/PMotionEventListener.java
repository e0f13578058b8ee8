package fr.weldalor.insitu.paper.event;

/**
 * Handler for motion (move + enter/exit) events.
 * 
 * 
 */
public interface PMotionEventListener {

	/**
	 * Counterpart to the PEN_MOVED, PEN_ENTERED and PEN_EXITED event ids.
	 */
	public abstract void penMoved(PEvent event);

	public abstract void penEntered(PEvent event);

	public abstract void penExited(PEvent event);

}
