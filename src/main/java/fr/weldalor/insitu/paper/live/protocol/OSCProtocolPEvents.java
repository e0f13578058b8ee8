/*
 * Event names for pen actions (down, up, moves, taps, holds, entering and leaving) and for stroke
 * progress, one string per kind.
 */
package fr.weldalor.insitu.paper.live.protocol;

public interface OSCProtocolPEvents {

	public static final String PEN_DOWN_MESS = "pendown";
	public static final String PEN_UP_MESS = "penup";
	public static final String PEN_MOVED_MESS = "penmoved";
	public static final String PEN_TAP_MESS = "pentap";
	public static final String PEN_DOUBLETAP_MESS = "pendoubletap";
	public static final String PEN_HELD_MESS = "penheld";
	
	public static final String PEN_ENTERED_MESS = "penentered";
	public static final String PEN_EXITED_MESS = "penexited";
	
	public static final String STROKE_CREATED_MESS = "strokecreated";
	public static final String STROKE_NEW_MESS = "newstroke";
	public static final String STROKE_ESCAPED_MESS = "strokeescaped";
	/**
	 * Same value as OSCProtocolPSubstrate.STROKE_POINT_MESS, declared separately.
	 */
	public static final String STROKE_POINT_MESS = "strokepoint";
	public static final String STROKE_LASTPOINT_MESS = "strokelastpoint";
	
	public static final String PEN_UNKOWN_MESS = "unknown";
	
}
