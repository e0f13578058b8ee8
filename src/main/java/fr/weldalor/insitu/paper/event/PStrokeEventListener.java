/*
 * Callbacks for components that react to strokes being created or escaping.
 */
package fr.weldalor.insitu.paper.event;

public interface PStrokeEventListener {

	public void strokeCreated(PStrokeEvent e);

	public void strokeEscaped(PStrokeEvent e);

}
