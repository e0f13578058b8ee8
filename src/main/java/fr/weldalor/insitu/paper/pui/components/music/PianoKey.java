/*
 * Keeps a key's rectangle on screen along with its key number and note state, which is 0 when off.
 * The on method turns a velocity into a state on a scale where 100 maps to 127.
 */
package fr.weldalor.insitu.paper.pui.components.music;

import java.awt.Rectangle;

public class PianoKey extends Rectangle {

	static final int ON = 127;
	static final int OFF = 0;
	static final int VELOCITY = 100;
	
	int kNum;  // key number on the midi keyboard
	int noteState = OFF; // on/off
	
	private int offset = 0;
	
	public PianoKey(int x, int y, int width, int height, int num) {
		super(x, y, width, height);
		kNum = num;
	}

	public void resize(int x, int y, int width, int height) {
		setBounds(new Rectangle(x, y, width, height));
	}
	
	/**
	 * True only when the state is exactly 127.
	 */
	public boolean isNoteOn() {
		if(noteState == ON)
			return true;
		else return false;
	}
	
	public void off() {
		setNoteState(OFF);
	}
	
	public void on(int velo) {
		// Integer scaling: a velocity of 100 gives 127, but 50 gives 6350/100 = 63, which isNoteOn
		// still reports as off.
		setNoteState(((velo*ON)/VELOCITY));
	}
	
	public void setNoteState(int state) {
		noteState = state;
	}
	
	public int getkNum() {
		return kNum;
	}
	
	public int getNoteState() {
		return noteState;
	}
	
	

}
