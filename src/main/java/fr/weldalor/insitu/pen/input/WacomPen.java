/*
 * Reports the TABLET type for a pen that is otherwise a plain Pen.
 */
package fr.weldalor.insitu.pen.input;

public class WacomPen extends Pen {

	public WacomPen(String id, String sourceID) {
		super(id, sourceID);
	}

	@Override
	public short getType() {
		return TABLET;
	}
}
