// Stand-in for the JPen library of the Wacom tablet (a device), written for this project: only what
// WacomWrapper uses. There is no tablet: the mouse on the component plays the pen (press = touching
// with pressure 1, X/Y from the mouse).
package jpen;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Gives the pen of a component, moved by the mouse on that component.
 */
public class PenManager {

	public final Pen pen = new Pen();

	public PenManager(Component component) {
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) { pen.fire(e, true); }
			public void mouseReleased(MouseEvent e) { pen.fire(e, false); }
			public void mouseDragged(MouseEvent e) { pen.fire(e, true); }
			public void mouseMoved(MouseEvent e) { pen.fire(e, false); }
		};
		component.addMouseListener(mouse);
		component.addMouseMotionListener(mouse);
	}
}
