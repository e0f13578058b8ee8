/*
 * Full OSC addresses for Max/MSP, built from the bare names in OSCProtocolPSubstrate. Roots join
 * /paperserver to a widget root that already starts with a slash, and suffixes gain a leading
 * slash so they can be appended to a root. For example, CHORDLINES_WIDGET_ROOTMESS plus
 * ADDCHORD_CHORDLINES_SUFFIX gives /paperserver/chordlines/addchord. Renaming a name in
 * OSCProtocolPSubstrate changes the matching address here, except for the suffixes written as
 * literals.
 */
package fr.weldalor.insitu.paper.live.protocol;

public interface OSCProtocolMaxMSP {

	/**
	 * Same values as the anotonnetz port and the server port constants, but declared separately,
	 * so changing one leaves the others as they are.
	 */
	public static final int DEFAULT_OSC_PORT 			 = 1234;
	public static final int DEFAULT_OSCSERVER_PORT 		 = 4321;

	public static final String ROOT_MESS     = "/paperserver";	

	/**
	 * Gives /paperserver/penstatus and, below, /paperserver/newpage.
	 */
	public static final String PENSTATUS_MESS  = ROOT_MESS + "/" + OSCProtocolPSubstrate.PENSTATUS_MESS;	
	public static final String NEWPAGE_MESS = ROOT_MESS + "/" + OSCProtocolPSubstrate.NEWPAGE_MESS;

	
	public static final String ADD_WIDGET_MESS    = ROOT_MESS + "/" + OSCProtocolPSubstrate.ADD_WIDGET_MESS;
	public static final String DELETE_WIDGET_MESS = ROOT_MESS + "/" + OSCProtocolPSubstrate.DELETE_WIDGET_MESS;
	public static final String CLEAR_WIDGET_SUFFIX = "/" + OSCProtocolPSubstrate.CLEAR_WIDGET_SUFFIX;
	public static final String LINK_WIDGET_SUFFIX   = "/" + OSCProtocolPSubstrate.LINK_WIDGET_SUFFIX;
	public static final String UNLINK_WIDGET_SUFFIX = "/" + OSCProtocolPSubstrate.UNLINK_WIDGET_SUFFIX;
	public static final String MOVE_WIDGET_SUFFIX   = "/" + OSCProtocolPSubstrate.MOVE_WIDGET_SUFFIX;
	/**
	 * A literal with no counterpart in OSCProtocolPSubstrate.
	 */
	public static final String VISIBLEAREA_WIDGET_SUFFIX = "/setvisiblearea";

	// CHORDLINES public Constants
	public static final String CHORDLINES_WIDGET_ROOTMESS = ROOT_MESS + OSCProtocolPSubstrate.CHORDLINES_WIDGET_ROOTMESS;
	public static final String ADDCHORD_CHORDLINES_SUFFIX = "/" + OSCProtocolPSubstrate.ADDCHORD_CHORDLINES_SUFFIX;
	public static final String SETDURATION_CHORDLINES_SUFFIX = "/" + OSCProtocolPSubstrate.SETDURATION_CHORDLINES_SUFFIX;
	public static final String NOTE_CHORDLINES_SUFFIX = "/" + OSCProtocolPSubstrate.NOTE_CHORDLINES_SUFFIX;

	// GraphWidget
	public static final String GRAPH_WIDGET_ROOTMESS = ROOT_MESS + OSCProtocolPSubstrate.GRAPH_WIDGET_ROOTMESS;
	public static final String GRAPHSOUND_WIDGET_ROOTMESS = ROOT_MESS + OSCProtocolPSubstrate.GRAPHSOUND_WIDGET_ROOTMESS;
	public static final String ADDPOINT_GRAPH_SUFFIX = "/" + OSCProtocolPSubstrate.ADDPOINT_GRAPH_SUFFIX;
	public static final String PREVIEW_GRAPH_SUFFIX = "/" + OSCProtocolPSubstrate.PREVIEW_GRAPH_SUFFIX;
	public static final String SOUNDFILE_GRAPHSOUND_SUFFIX = "/" + OSCProtocolPSubstrate.SOUNDFILE_GRAPHSOUND_SUFFIX;
	/**
	 * A literal /play, not linked to OSCProtocolPSubstrate.PLAY_SUFFIX.
	 */
	public static final String PLAY_GRAPHSOUND_SUFFIX = "/play";
	public static final String SETDOMAIN_GRAPH_SUFFIX = "/" + OSCProtocolPSubstrate.SETDOMAIN_GRAPH_SUFFIX;

	
	//TODO: checkbox
		
	// PlayBar Widget
	public static final String PLAYBAR_WIDGET_ROOTMESS = ROOT_MESS + OSCProtocolPSubstrate.PLAYBAR_WIDGET_ROOTMESS;
	/**
	 * A literal equal to a slash plus OSCProtocolPSubstrate.SETDURATION_PLAYBAR_SUFFIX, but not
	 * derived from it.
	 */
	public static final String SETDURATION_PLAYBAR_SUFFIX = "/setrange";
	public static final String PLAY_PLAYBAR_SUFFIX = "/play";
	
	// Piano Widget
	public static final String PIANO_WIDGET_ROOTMESS = ROOT_MESS + OSCProtocolPSubstrate.PIANO_WIDGET_ROOTMESS;
	public static final String NOTE_PIANO_SUFFIX = "/" + OSCProtocolPSubstrate.NOTE_PIANO_SUFFIX;
	
	// Maquette Widget
	public static final String MAQUETTE_WIDGET_ROOTMESS = ROOT_MESS + OSCProtocolPSubstrate.MAQUETTE_WIDGET_ROOTMESS;
	public static final String PLAY_MAQUETTE_SUFFIX = "/play";
	public static final String SETDURATION_MAQUETTE_SUFFIX = "/setduration";
	
	// Mouse Widget
	public static final String MOUSE_WIDGET_ROOTMESS = ROOT_MESS + OSCProtocolPSubstrate.MOUSE_WIDGET_ROOTMESS;
	
}
