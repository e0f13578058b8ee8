/*
 * Replacement for the HexaChord library, written for this project: a Tonnetz unfolded on the plane
 * as a triangular lattice of notes. Two lattice axes u and v, 120 degrees apart, lead from a node
 * to two of its neighbours; u + v leads to the third, and the opposite steps to the other three.
 * Each triangle of the lattice is a chord of three notes.
 */
package Model.Music;

public abstract class PlanarUnfoldedTonnetz {

	/**
	 * MIDI pitch of the node i steps along u and j steps along v from the central node.
	 */
	public abstract int getPitch(int i, int j);
}
