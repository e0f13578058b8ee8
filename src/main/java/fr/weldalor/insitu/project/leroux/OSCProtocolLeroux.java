/*
 * String constants that name the parts of OSC messages: the concert root and its chord, centroid
 * and pitch messages, the component root and its per-shape feature names, pen event stream names,
 * info names, and the clear, end and points names. Any class that implements the interface can
 * refer to them unqualified.
 */
package fr.weldalor.insitu.project.leroux;

public interface OSCProtocolLeroux {
	
	/**
	 * CONCERT MESSAGES
	 */
	public static final String ROOT = "/machaut";
	public static final String CHORD_MESS = "chord";
	public static final String CENTROIDS_MESS = "centroids";
	public static final String PITCHES_MESS = "pitches";



	/**
	 * SHAPE OSC MESSAGES
	 */
	
	// ROOT
	public static final String COMPONENT_ROOT = "/component";
	
	/**
	 * Each envelope name has a matching name with a _bounds suffix.
	 */
	public static final String ENVELOPPE_MESS = "enveloppe";
	public static final String ENVELOPPE_BOUNDS = "enveloppe_bounds";
	public static final String ENVELOPPE_RELATIVE_MESS = "enveloppe_relative";
	public static final String ENVELOPPE_RELATIVE_BOUNDS = "enveloppe_relative_bounds";
	public static final String DURATION_MESS = "duration";
	public static final String ONSET_MESS = "onset";
	public static final String CENTROID_MESS = "centroid";
	public static final String DOMINANT_AXIS = "axis";
	public static final String RELATIVE_AXIS = "relative_axis";
	public static final String NORMALIZED_STROKE_MESS = "normalized_stroke";
	public static final String PITCH_MESS = "pitch";
	public static final String TRAJECTORY_MESS = "trajectory";
	public static final String PERIMETER_MESS = "perimeter";
	public static final String TIMEDPERIMETER_MESS = "timedperimeter";

	
	/**
	 * EVENTS OSC MESSAGES
	 */
	// ROOT
	public static final String EVENTS_STREAM = "stream";
	/**
	 * One name for each phase of a pen gesture: pen down, moving, and pen up.
	 */
	public static final String DOWN_STREAM_MESS = "down";
	public static final String MOVED_STREAM_MESS = "moved";
	public static final String UP_STREAM_MESS = "up";

	

	// INFO
	public static final String STROKE_MESS = "stroke";
	public static final String AREA_MESS = "area";
	public static final String TYPE_MESS = "type";

	// REMOVE COMPONENT MESSAGES
	public static final String CLEAR_MESS = "clear";
	
	public static final String END_MESS = "end";
	
	// STROKE POINTS MESSAGE 
	public static final String POINTS_MESS = "points";
	
}
