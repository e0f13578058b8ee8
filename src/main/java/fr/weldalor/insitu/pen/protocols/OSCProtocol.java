package fr.weldalor.insitu.pen.protocols;

/**
 * OSC message addresses used between the pen server and its clients.
 */
public interface OSCProtocol extends Protocol { 
	
	/**
	 * Default OSC port value 
	 */
	public static final int DEFAULT_OSC_PORT = 3333;
	
	/**
	 * Top-level OSC address
	 */
	public static final String ROOT_MESS = "/anoto";
	
	/**
	 * Information messages about sources and pens.
	 */
	public static final String	INFO_ROOT_MESS = ROOT_MESS + "/info",
								INFO_SOURCES_MESS = INFO_ROOT_MESS + "/sources",
								INFO_PENS_MESS = INFO_ROOT_MESS + "/pens";
	
	/**
	 * Registration root addresses.
	 */
	public static final String	REGISTER_ROOT_MESS = ROOT_MESS + "/register",
								UNREGISTER_ROOT_MESS = ROOT_MESS + "/unregister";
	
	/**
	 * Appended to REGISTER_ROOT_MESS / UNREGISTER_ROOT_MESS to request a (un)registration
	 */
	public static final String	REGISTER_REQUEST_MESS = REGISTER_ROOT_MESS + "/request",
								UNREGISTER_REQUEST_MESS = UNREGISTER_ROOT_MESS + "/request";
	
	/**
	 * Appended to REGISTER_ROOT_MESS / UNREGISTER_ROOT_MESS to confirm a request
	 */
	public static final String	REGISTER_CONFIRM_MESS = REGISTER_ROOT_MESS + "/confirm",
								UNREGISTER_CONFIRM_MESS = UNREGISTER_ROOT_MESS + "/confirm";
	
	/**
	 * Root addresses for source and pen messages.
	 */
	public static final String	SOURCE_ROOT_MESS = ROOT_MESS + "/source",
								PEN_ROOT_MESS = ROOT_MESS + "/pen";
	
	/**
	 * Appended to SOURCE_ROOT_MESS when a source is added or removed.
	 */
	public static final String	SOURCE_ADDED_MESS = SOURCE_ROOT_MESS + "/added",
								SOURCE_REMOVED_MESS = SOURCE_ROOT_MESS + "/removed";
	
	/**
	 * Appended to PEN_ROOT_MESS when a pen is connected or disconnected.
	 */
	public static final String	PEN_CONNECTED_MESS = PEN_ROOT_MESS + "/connected",
								PEN_DISCONNECTED_MESS = PEN_ROOT_MESS + "/disconnected";
	
	/**
	 * Pen events
	 */
	public static final String	PEN_DOWN_MESS = PEN_ROOT_MESS + "/down",
								PEN_UP_MESS = PEN_ROOT_MESS + "/up",
								PEN_ENTERED_PROXIMITY_MESS = PEN_ROOT_MESS + "/enteredProximity",
								PEN_EXITED_PROXIMITY_MESS = PEN_ROOT_MESS + "/exitedProximity",
								PEN_HOVERED_MESS = PEN_ROOT_MESS + "/hovered",
								PEN_MOVED_MESS = PEN_ROOT_MESS + "/moved";
	
}
