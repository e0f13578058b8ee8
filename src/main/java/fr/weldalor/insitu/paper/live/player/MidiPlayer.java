/*
 * Plays MIDI through the system's default synthesizer and sequencer, shared as one lazily created
 * instance from getInstance. Live notes go to the synthesizer's first channel, with activeNotes
 * recording which are sounding so a held note is not re-triggered. Sequences are read by
 * getSequence and run by play, stop and setPaused. The player listens to meta events, so that when
 * loop is set the end-of-track event rewinds and restarts the sequence.
 */
package fr.weldalor.insitu.paper.live.player;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.midi.Instrument;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;

public class MidiPlayer implements MetaEventListener{
	
    /**
     * Type number of the standard MIDI end-of-track meta event, compared in meta.
     */
    public static final int END_OF_TRACK_MESSAGE = 47;
	
	private Sequencer sequencer;
	private boolean loop;
	private boolean paused;
	private static MidiPlayer singleton = null;
	private Synthesizer synthesizer;
	private MidiChannel channel;
	/**
	 * Note-on velocity, kept between 0 and 100 by setVolume.
	 */
	private int volume = 50;
	/**
	 * Indexed by MIDI note number; set by playNote, cleared by stopNote or stopAllNotes.
	 */
	private boolean[] activeNotes = new boolean[128];
	
	/**
	 * Only a missing synthesizer throws; a missing sequencer leaves sequencer null, which every
	 * sequence method checks, so live notes still work.
	 */
	private MidiPlayer() throws MidiUnavailableException{
		//Init synthetiser 
		synthesizer  = MidiSystem.getSynthesizer();
		synthesizer.open();
		channel = synthesizer.getChannels()[0];
		//Init sequencer
        try {
			sequencer = MidiSystem.getSequencer();			
			sequencer.open();
			sequencer.addMetaEventListener(this);
		} catch (MidiUnavailableException ex) {	
			sequencer = null;
		}
	}
	
	
	/**
	 * Returns null when construction fails, and a later call tries again because singleton stays
	 * null.
	 */
	public static MidiPlayer getInstance(){
		if(singleton==null){
			try {
				singleton = new MidiPlayer();
			} catch (MidiUnavailableException e) {
				e.printStackTrace();
				return null;
			}
		}
		return singleton;
	}
	
	public void playNote(int note){
		// Accepts notes 0 to 126 and skips one already marked active, so a second call before
		// stopNote plays nothing.
		if(note >= 0 && note < 127 && !activeNotes[note]){
			activeNotes[note] = true;
			channel.noteOn(note, volume);
		}
	}
	
	public void playNote(final int note, long duration){
		if(note >= 0 && note < 127 && !activeNotes[note]){
			activeNotes[note] = true;
			channel.noteOn(note, volume);
		}
		//programe note off
	    new Timer().schedule(new TimerTask(){
	    	public void run(){
	    		stopNote(note);
	    	}
	    }, duration);
	}
	
	public void stopNote(int note){
		if(note >= 0 && note < 127){
			activeNotes[note] = false;
			channel.noteOff(note, 0);
		}
	}
	
	public void stopAllNotes(){
		channel.allNotesOff();
		for(int i = 0; i < activeNotes.length; i++) activeNotes[i] = false;
	}
	
	public boolean isNoteActive(int note){
		if( note < activeNotes.length && activeNotes[note])
			return true;
		return false;
	}
	
	public Instrument[] getInstruments(){
		if(synthesizer.getLoadedInstruments().length>0)
			return synthesizer.getLoadedInstruments();
		else 
			return synthesizer.getAvailableInstruments();
	}
	
	public void setSelecteInstrumentNumber(int number){
		channel.programChange(number);
	}
	
	public int getSelecteInstrumentNumber(){
		return channel.getProgram();
	}
	
	public Instrument getSelectedInstrument(){
		Instrument[] instruments = getInstruments();
		for(int i = 0; i < instruments.length; i++)
			if(channel.getProgram() == i)
				return instruments[i];
		return null;
	}
	
	public void setSelecteInstrument(Instrument instrument){
		Instrument[] instruments = getInstruments();
		for(int i = 0; i < instruments.length; i++)
			if(instruments[i].equals(instrument))
				channel.programChange(i);
	}
	
	public boolean loadSoundbank(InputStream input){
		try{
			Soundbank soundbank = MidiSystem.getSoundbank(input);
			if (synthesizer.isSoundbankSupported(soundbank)){
                    System.out.println("Soundbank loaded");
                    synthesizer.loadAllInstruments(soundbank);
                }
			// Returns true once the bank is read, whether or not the synthesizer supported and
			// loaded it; read failures print and return false.
			return true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
	
	public int getVolume() {
		return volume;
	}
	
	public void setVolume(int level){
		// For example 150 becomes 100 and -5 becomes 0.
		this.volume = level > 100? 100 : (level < 0 ? 0 : level);
	}
	
	public static void main(String[] args){
		try {
			// Sounds C in octave 5, which is 0 + 12 × 5 = 60, for half a second, then stops note
			// 60.
			MidiPlayer player = new MidiPlayer();
			player.playNote(getMidiNote("C","5"));
			try { Thread.sleep(500);	} catch (InterruptedException e) { e.printStackTrace();	}
			player.stopNote(60);
		} catch (MidiUnavailableException e) {	e.printStackTrace(); }
	
	}
	
	/**
	 * Get midi value of a note
	 * @param pitch : note name [A, B, C, D, E, F, G], optionally followed by [#,b]
	 * @param octave : octave number
	 * @return the midi note number
	 */
	public static int getMidiNote(String pitch, String octave){
		int oct = Integer.parseInt(octave);
		int note=0;
		// Sharps and flats are tested before the bare letter because contains("C") also matches
		// "C#"; "F#" with octave 4 gives 6 + 48 = 54.
		if(pitch.contains("C#"))note=1;
		else if(pitch.contains("C"))note=0;
		else if(pitch.contains("D#"))note=3;
		else if(pitch.contains("Db"))note=1;
		else if(pitch.contains("Eb"))note=3;
		else if(pitch.contains("F#"))note=6;
		else if(pitch.contains("F"))note=5;
		else if(pitch.contains("G#"))note=8;
		else if(pitch.contains("Gb"))note=6;
		else if(pitch.contains("A#"))note=10;
		else if(pitch.contains("Ab"))note=8;
		else if(pitch.contains("Bb"))note=10;
		else if(pitch.contains("B"))note=11;
		else if(pitch.contains("A"))note=9;
		else if(pitch.contains("G"))note=7;
		else if(pitch.contains("E"))note=4;
		else if(pitch.contains("D"))note=2;
		else note=0;
		note = note + (12 * oct);
		return note;
	}
	
	/**
	 * Get the sequence stored in the given file
	 * @param filename
	 * @return the sequence, or null on error
	 */
  	public Sequence getSequence(String filename) {
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream(filename);
    		return getSequence(fis);
    	} catch (IOException ex) { ex.printStackTrace(); return null;	}
    	finally {
    		if (fis != null) {
    			try { fis.close(); } catch (IOException ex) { ex.printStackTrace(); }
    		}
    	}
 	}
  
  	public Sequence getSequence(InputStream is) {
    	try {
    		// Reading a MIDI sequence can need mark and reset, so streams without them are wrapped
    		// in a BufferedInputStream.
    		if (!is.markSupported())	is = new BufferedInputStream(is);
    		Sequence s = MidiSystem.getSequence(is);
    		is.close();
    		return s;
    	} catch (InvalidMidiDataException ex) {
    		ex.printStackTrace(); return null;
    	} catch (IOException ex) {
    		ex.printStackTrace(); return null;
    	} 
	}	
  
  	public void play(Sequence sequence, boolean loop){
  		if(sequencer != null && sequence != null && sequencer.isOpen()){	
  			try {
  				sequencer.setSequence(sequence);
  				sequencer.start();
  				// Set only after the sequence starts, so a rejected sequence keeps the previous
  				// loop setting.
  				this.loop = loop;
  			} catch (InvalidMidiDataException ex) {ex.printStackTrace(); }
  		}
  	}
  
	public void meta(MetaMessage event) {
		if (event.getType() == END_OF_TRACK_MESSAGE) {
			if (sequencer != null && sequencer.isOpen() && loop) {
				sequencer.setMicrosecondPosition(0);
				sequencer.start();
			}
		}
	}
  
	public void stop() {
		if (sequencer != null && sequencer.isOpen()) {
			(sequencer).stop();
			(sequencer).setMicrosecondPosition(0);
		}
	}
  
	public void close(){
		if (sequencer != null && sequencer.isOpen())
	    	sequencer.close();
	}

  	public Sequencer getSequencer() {
    	return sequencer;
  	}
 
  	public void setPaused(boolean paused){
  		// Acts only on an actual change with an open sequencer; otherwise the paused flag stays as
  		// it was.
  		if(this.paused != paused && sequencer != null && sequencer.isOpen()){
  			this.paused = paused;
  			if(paused)
  				sequencer.stop();
  			else
  				sequencer.start();	
  		}
  	}
  
  	public boolean isPaused() { return paused; }

}
