/*
 * Maps a note name to a MIDI number in the octave from 60 to 71 by substring tests. The order of
 * the tests decides the result, and any octave digit is ignored.
 */
package fr.weldalor.insitu.paper.pui.substrates.utils;

public class music_utils {

	public static int getMidiNote(String noteName) {
		int note = 0;
		// Sharps and flats are tested before their bare letters, since "C#" also contains "C". For
		// example, "F#4" gives 66.
		if (noteName.contains("C#")) {
			note = 61;
		} else if (noteName.contains("C")) {
			note = 60;
		} else if (noteName.contains("D#")) {
			note = 63;
		} else if (noteName.contains("Db")) {
			note = 61;
		} else if (noteName.contains("Eb")) {
			note = 63;
		} else if (noteName.contains("F#")) {
			note = 66;
		} else if (noteName.contains("F")) {
			note = 65;
		} else if (noteName.contains("G#")) {
			note = 68;
		} else if (noteName.contains("Gb")) {
			note = 66;
		} else if (noteName.contains("A#")) {
			note = 70;
		} else if (noteName.contains("Ab")) {
			note = 68;
		} else if (noteName.contains("Bb")) {
			note = 70;
		} else if (noteName.contains("B")) {
			note = 71;
		} else if (noteName.contains("A")) {
			note = 69;
		} else if (noteName.contains("G")) {
			note = 67;
		} else if (noteName.contains("E")) {
			note = 64;
		} else if (noteName.contains("D")) {
			note = 62;
		} else {
			note = 0;
		}

		if (noteName.contains("0")) {

		}

		return note;
	}

}
