/*
 * Command words for OSC messages under /data, covering data items, points, curves, notes,
 * triggers, images, element bounds, files and values.
 */
package fr.weldalor.insitu.paper.live.protocol;

public interface OSCProtocolData {

	public static final String ROOT_MESS = "/data";
	public static final String INFO_MESS = "info";

	public static final String ADD_MESS = "add";
	public static final String DELETE_MESS = "delete";
	public static final String SAVEAS_MESS = "saveas";
	public static final String DATATYPE_MESS = "datatype";
	public static final String ADD_POINT_MESS = "addpoint";
	public static final String CLEAR_MESS = "clear";
	public static final String RANGE_CLEAR_MESS = "rangeclear";
	public static final String SET_RANGE_MESS = "setrange";
	/**
	 * Typed Object and set through a static interface method, so unlike its neighbours it is not a
	 * compile-time constant: it cannot be a switch case label and is read at run time rather than
	 * inlined.
	 */
	public static final Object ADD_POINTS_MESS = initAddPointsMess();
	static Object initAddPointsMess() {
		return "addpoints";
	}
	public static final String ADD_CURVE_MESS = "addcurve";

	public static final String ADD_NOTE_MESS = "addnote";
	public static final String ADD_NOTES_MESS = "addnotes";
	public static final String SET_TRIGGER_MESS = "settrigger";
	public static final String TRIGGER_MESS = "trigger";

	public static final String SET_IMAGE_MESS = "setimage";
	public static final String ADD_ELEMENT_MESS = "addelement";
	public static final String BOUNDS_MESS = "bounds";
	public static final String START = "start";
	public static final String END = "end";

	public static final String SET_FILE_MESS = "setfile";
	public static final String SET_VALUE_MESS = "setvalue";

}
