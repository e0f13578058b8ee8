/*
 * Callbacks for pen down, pen up, tap and double-tap, each receiving the triggering PEvent.
 */
package fr.weldalor.insitu.paper.event;

/**
 * Basic handler for Pen events.
 * 
 * 
 */
public interface PEventListener {

	public abstract void penDown(PEvent event);

	public abstract void penUp(PEvent event);

	public abstract void penTapped(PEvent event);

	public abstract void penDoubleTapped(PEvent event);

}
