/*
 * Represents a chord as parallel lists of pitches and durations that share one onset time.
 */
package fr.weldalor.insitu.paper.data.subtypes;

public class PChord extends PObject {

	private PIntegerList pitches;
	private int onset;
	private PIntegerList durations;

	public PChord(PIntegerList pitches, int onset, PIntegerList durations) {
		super();
		this.pitches = pitches;
		this.onset = onset;
		this.durations = durations;
	}
	
	public PChord(int pitch, int onset, int duration) {
		super();
		// The single-note form wraps the pitch and the duration in one-element lists.
		this.pitches = new PIntegerList(pitch);
		this.onset = onset;
		this.durations = new PIntegerList(duration);
	}

	public PIntegerList getPitches() {
		return pitches;
	}

	public int getOnset() {
		return onset;
	}

	public PIntegerList getDurations() {
		return durations;
	}
	
}
