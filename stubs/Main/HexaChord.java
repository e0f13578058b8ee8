/*
 * Replacement for the HexaChord library, written for this project: hands out the grid layouts of
 * Tonnetze. Opens no window.
 */
package Main;

import Model.Music.PlanarUnfoldedTonnetz;

public class HexaChord {

	private static HexaChord instance;

	private HexaChord() {
	}

	public static HexaChord getInstance() {
		if (instance == null)
			instance = new HexaChord();
		return instance;
	}

	public GridFrame getGridFrameFromTonnetz(PlanarUnfoldedTonnetz tonnetz) {
		return new GridFrame(tonnetz);
	}
}
