// Stand-in for the JPen library of the Wacom tablet (a device), written for this project: only what
// WacomWrapper uses. There is no tablet: the mouse on the component plays the pen (press = touching
// with pressure 1, X/Y from the mouse).
package jpen;

import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpen.event.PenAdapter;

/**
 * The pen's current button and level values, and its listeners.
 */
public class Pen {

	private final List<PenAdapter> listeners = new CopyOnWriteArrayList<PenAdapter>();
	private boolean onPressure;
	private float x, y, pressure;

	public void addListener(PenAdapter listener) {
		listeners.add(listener);
	}

	public boolean getButtonValue(PButton.Type type) {
		return onPressure;
	}

	/**
	 * X and Y in pixels of the component, PRESSURE from 0 to 1, ROTATION always 0 (a mouse has none).
	 */
	public float getLevelValue(PLevel.Type type) {
		switch (type) {
			case X: return x;
			case Y: return y;
			case PRESSURE: return pressure;
			default: return 0;
		}
	}

	/**
	 * Takes the mouse's position and whether it touches, and tells the listeners.
	 */
	void fire(MouseEvent e, boolean touches) {
		onPressure = touches;
		pressure = touches ? 1 : 0;
		x = e.getX();
		y = e.getY();
		PLevelEvent event = new PLevelEvent(this, e.getWhen());
		for (PenAdapter listener : listeners)
			listener.penLevelEvent(event);
	}
}
