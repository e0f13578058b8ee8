/*
 * Bare OSC names shared by the other protocol interfaces: OSCProtocolMaxMSP places them under
 * /paperserver, and OSCProtocolAnotonnetz uses the pen status name. Widget roots other than the
 * timeline one start with a slash, while suffixes and message words do not. A full address is
 * therefore root, widget root, a slash, then the suffix.
 */
package fr.weldalor.insitu.paper.live.protocol;

public interface OSCProtocolPSubstrate { 

	/**
	 * Read by OSCProtocolMaxMSP and OSCProtocolAnotonnetz; OSCProtocolServer declares the same
	 * word on its own.
	 */
	public static final String PENSTATUS_MESS  = "penstatus";	

	public static final String NEWPAGE_MESS = "newpage";
		
	public static final String ADD_WIDGET_MESS    = "addwidget";
	public static final String DELETE_WIDGET_MESS = "deletewidget";
	/**
	 * Suffix words carry no slash; OSCProtocolMaxMSP adds one when deriving its addresses, giving
	 * /clear.
	 */
	public static final String CLEAR_WIDGET_SUFFIX = "clear";
	/**
	 * Not derived into OSCProtocolMaxMSP; OSCProtocolData declares the same word separately.
	 */
	public static final String RANGE_CLEAR_MESS = "rangeclear";
	public static final String LINK_WIDGET_SUFFIX   = "link";
	public static final String UNLINK_WIDGET_SUFFIX = "unlink";
	public static final String MOVE_WIDGET_SUFFIX   = "move";
	
	// CHORDLINES public Constants
	public static final String CHORDLINES_WIDGET_ROOTMESS = "/chordlines";
	/**
	 * Appended after a slash to the chordlines root, for example /paperserver/chordlines/addchord.
	 */
	public static final String ADDCHORD_CHORDLINES_SUFFIX = "addchord";
	public static final String SETDURATION_CHORDLINES_SUFFIX = "setduration";
	public static final String NOTE_CHORDLINES_SUFFIX = "note";

	// GraphWidget
	public static final String GRAPH_WIDGET_ROOTMESS = "/graph";
	public static final String GRAPHSOUND_WIDGET_ROOTMESS = "/graphsound";
	public static final String MIDIGRAPH_WIDGET_ROOTMESS = "/midigraph"; // for piano and strings graph widget
	public static final String ADDPOINT_GRAPH_SUFFIX = "addpoint";
	public static final String ADDPOINTS_GRAPH_SUFFIX = "addpoints";
	public static final String PREVIEW_GRAPH_SUFFIX = "preview";
	public static final String SOUNDFILE_GRAPHSOUND_SUFFIX = "soundfile";
	/**
	 * Generic play and stop words without a slash; OSCProtocolMaxMSP writes its own /play literals
	 * instead of using them.
	 */
	public static final String PLAY_SUFFIX = "play";
	public static final String STOP_SUFFIX = "stop";
	public static final String SETDOMAIN_GRAPH_SUFFIX = "setdomain";
	public static final String SETRANGE_GRAPH_SUFFIX = "setrange";
	
	//TODO: checkbox
	
	// PlayBar Widget
	public static final String PLAYBAR_WIDGET_ROOTMESS = "/playbar";
	/**
	 * Same word as SETRANGE_GRAPH_SUFFIX, but the two are separate constants.
	 */
	public static final String SETDURATION_PLAYBAR_SUFFIX = "setrange";

	// Piano Widget
	public static final String PIANO_WIDGET_ROOTMESS = "/piano";
	public static final String NOTE_PIANO_SUFFIX = "note";

	// Maquette Widget
	public static final String MAQUETTE_WIDGET_ROOTMESS = "/maquette";
	public static final String SETDURATION_MAQUETTE_SUFFIX = "setduration";
	
	// Mouse Widget
	public static final String MOUSE_WIDGET_ROOTMESS = "/mouse";
	
	// Score Widget
	public static final String ADDNOTE_MESS = "addnote";
	public static final String SCORE_WIDGET_ROOTMESS = "/score";

	// Slider Widget
	public static final String SLIDER_WIDGET_ROOTMESS = "/slider";
	public static final String VALUE_WIDGET_SUFFIX = "value";
	
	// Checkbox
	public static final String CHECKBOX_WIDGET_ROOTMESS = "/checkbox";
	public static final String STATE_SUFFIX = "state";
	
	//// Strokes
	// Strokebox
	public static final String STROKE_START_MESS = "strokestart";
	public static final String STROKE_POINT_MESS = "strokepoint";
	public static final String STROKE_END_MESS = "strokeend";
	public static final String ADD_STROKEBOX = "strokebox";
	
	//Stroke
	public static final String NEW_STROKE_MESS = "new_stroke";
	public static final String STROKEPOINTS_MESS = "strokepoints";

	//TimeLine
	public static final String TIMELINE_WIDGET_ROOTMESS = "timeline";
	public static final String ADDCURVE_GRAPH_SUFFIX = "addcurve";
	public static final String END_WIDGET_SUFFIX = "end";

	public static final String ONSETS_WIDGET_SUFFIX = "onsets";
	
	
}
