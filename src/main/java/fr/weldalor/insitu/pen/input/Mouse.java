package fr.weldalor.insitu.pen.input;

/**
 * Use a mouse as a pen.
 */
public class Mouse extends Pen {

	
	public Mouse(String id, String sourceID) {
		super(id, sourceID);
	}

	@Override
	public short getType() {
		// Reports the MOUSE type code defined in Pen, which is 2.
		return MOUSE;
	}
}
