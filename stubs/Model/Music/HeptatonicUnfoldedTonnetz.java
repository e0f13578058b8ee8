/*
 * Replacement for the HexaChord library, written for this project: the Tonnetz of a seven-note
 * scale. The nodes are the scale's degrees: along u and along v the degree rises by a third (two
 * degrees), so along u + v by a fifth (four degrees). The six neighbours of a node are a third
 * above and below (twice) and a fifth above and below, and every triangle is a triad of the
 * scale. The central node is the tonic in the octave of middle C.
 */
package Model.Music;

public class HeptatonicUnfoldedTonnetz extends PlanarUnfoldedTonnetz {

	private static final int CENTRAL_OCTAVE_PITCH = 60;

	private Scale scale;

	public HeptatonicUnfoldedTonnetz(Scale scale) {
		this.scale = scale;
	}

	@Override
	public int getPitch(int i, int j) {
		int degree = 2 * i + 2 * j;
		return CENTRAL_OCTAVE_PITCH + scale.tonic + scale.intervals[Math.floorMod(degree, 7)]
				+ 12 * Math.floorDiv(degree, 7);
	}

	@Override
	public String toString() {
		return scale.toString();
	}
}
