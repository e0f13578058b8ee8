// Stand-in for the JPen library of the Wacom tablet (a device), written for this project: only what
// WacomWrapper uses. There is no tablet: the mouse on the component plays the pen (press = touching
// with pressure 1, X/Y from the mouse).
package jpen;

/**
 * A change of the levels of a pen.
 */
public class PLevelEvent {

	public final Pen pen;
	private final long time;

	PLevelEvent(Pen pen, long time) {
		this.pen = pen;
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}
