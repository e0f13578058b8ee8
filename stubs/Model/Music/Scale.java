/*
 * Replacement for the HexaChord library, written for this project: a seven-note scale, major,
 * natural minor ("minor") or harmonic minor ("Hminor"), on a tonic pitch class (0 is C).
 */
package Model.Music;

public class Scale {

	private static final String[] NAMES = {"C","C#","D","Eb","E","F","F#","G","G#","A","Bb","B"};

	int tonic;
	/**
	 * Semitones from the tonic to each degree.
	 */
	int[] intervals;
	private String mode;

	public Scale(int tonic, String type) {
		this.tonic = tonic;
		switch (type) {
		case "major":
			intervals = new int[] {0, 2, 4, 5, 7, 9, 11};
			mode = "major";
			break;
		case "minor":
			intervals = new int[] {0, 2, 3, 5, 7, 8, 10};
			mode = "minor";
			break;
		case "Hminor":
			intervals = new int[] {0, 2, 3, 5, 7, 8, 11};
			mode = "harmonic minor";
			break;
		default:
			throw new IllegalArgumentException("Unknown scale: " + type);
		}
	}

	@Override
	public String toString() {
		return NAMES[tonic] + " " + mode;
	}
}
