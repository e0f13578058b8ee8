/*
 * Builds a list of chords, either from parsed pitch lists, onsets and duration lists, or note by
 * note through addNote.
 */
package fr.weldalor.insitu.paper.data.subtypes;

import java.util.ArrayList;

public class PChordList extends PObject {
	
	private ArrayList<PChord> chords;

	public PChordList(PListOfLists midic, PIntegerList onsets, PListOfLists durations) {
		super();
		this.chords = new ArrayList<PChord>();
		ArrayList<PIntegerList> mid = midic.getList();
		ArrayList<PIntegerList> durs = durations.getList();
		// The onset and duration lists are indexed by each pitch list's position, so each needs at
		// least as many entries as midic or get throws IndexOutOfBoundsException.
		for(int i=0;i<mid.size();i++){
			int onset = onsets.get(i);
			PChord chord = new PChord(mid.get(i), onset, durs.get(i));
			chords.add(chord);
		}
	}

	public PChordList() {
		super();
		this.chords = new ArrayList<PChord>();
	}
	
	public ArrayList<PChord> getChords() {
		return chords;
	}

	public void clear() {
		this.chords.clear();
	}

	public void addNote(int pitch, int onset, int duration) {
		chords.add(new PChord(pitch, onset, duration));
	}

}
