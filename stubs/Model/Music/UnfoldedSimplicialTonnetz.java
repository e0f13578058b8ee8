/*
 * Replacement for the HexaChord library, written for this project: the chromatic Tonnetz T[a,b,c]
 * with a + b + c = 12. Along u the pitch rises by a semitones, along v by b, so along u + v by
 * a + b, which is c semitones down in pitch class: the six neighbours of a node are +-a, +-b, +-c
 * semitones away (mod 12). The central node is middle C (60).
 */
package Model.Music;

import java.util.ArrayList;

public class UnfoldedSimplicialTonnetz extends PlanarUnfoldedTonnetz {

	private static final int CENTRAL_PITCH = 60;

	private int a;
	private int b;
	private int c;

	public UnfoldedSimplicialTonnetz(int a, int b, int c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}

	/**
	 * The twelve Tonnetze T[a,b,c] with a <= b <= c and a + b + c = 12, in lexicographic order:
	 * T[1,1,10] first, T[3,4,5] (the triads' Tonnetz) at index 10, T[4,4,4] last.
	 */
	public static ArrayList<UnfoldedSimplicialTonnetz> getZ12HexaTonnetzList() {
		ArrayList<UnfoldedSimplicialTonnetz> list = new ArrayList<UnfoldedSimplicialTonnetz>();
		for (int a = 1; 3 * a <= 12; a++)
			for (int b = a; a + 2 * b <= 12; b++)
				list.add(new UnfoldedSimplicialTonnetz(a, b, 12 - a - b));
		return list;
	}

	@Override
	public int getPitch(int i, int j) {
		return CENTRAL_PITCH + i * a + j * b;
	}

	@Override
	public String toString() {
		return "T[" + a + "," + b + "," + c + "]";
	}
}
