/*
 * Names the paper server's default port, its root address and the words for about, application,
 * registration and pen status.
 */
package fr.weldalor.insitu.paper.live.protocol;

public interface OSCProtocolServer {

	// Server Default OSC ports
	public static final int DEFAULT_OSCSERVER_PORT = 4321;

	// Messages
	public static final String ROOT_MESS     = "/paperserver";	

	public static final String ABOUT_MESS    = "about";
	public static final String APPLICATION_MESS = "application";
	
	public static final String REGISTER_MESS   = "register";
	public static final String UNREGISTER_MESS = "unregister";
	
	/**
	 * Same word as OSCProtocolPSubstrate.PENSTATUS_MESS, declared separately.
	 */
	public static final String PENSTATUS_MESS  = "penstatus";

}
