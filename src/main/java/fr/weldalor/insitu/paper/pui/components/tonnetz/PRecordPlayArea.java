/*
 * Records pen paths on attached Tonnetz substrates and plays them back as one sequence. The parent
 * must be a PTonnetzSequencer. The first stroke starts recording: it puts each attached PTonnetz
 * into compose mode, which silences its nodes and edges, subscribes to its timed paths and joins
 * PTonnetzSequencer.areas. A second stroke or a tap ends recording. After that, taps switch
 * between PLAY and STOP. Each path reported through SequenceCreated is added, and the whole list
 * is sent again to Player with the paths placed one after another in time.
 */
package fr.weldalor.insitu.paper.pui.components.tonnetz;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetz;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetzSequencer;
import fr.weldalor.insitu.paper.live.player.MidiPlayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

public class PRecordPlayArea extends PComponent implements
		PEventListener, PStrokeEventListener,SequenceListener {
	
	//States for FSM
	private static final int OFF = 0; //Recording not started
	private static final int RECORD = 1;//Recording
	private static final int STOP = 2; //Playback stopped
	private static final int PLAY = 3; //Playing
	
	 public static final float DIVISION_TYPE = 0f;
	 public static final int RESOLUTION = 25;
	 
	 
// Sequencer variables
	 private transient Sequence sequence;
	 private transient Track t;
	 private transient MidiPlayer player;
	 
	 /**
	  * Starts at OFF, which only a stroke leaves; once STOP is reached, only taps change the
	  * state, between STOP and PLAY.
	  */
	 private transient int state = OFF;
	 /**
	  * Stays null until the first path is reported; sendToRoll returns early while it is null.
	  */
	 private transient ArrayList<PTimedPath> paths;



	public PRecordPlayArea(PComponent parent) {
		super(parent);
		acceptEvents(true);
		this.addPEventListener(this);
		this.addPStrokeEventListener(this);
		setPaint(true);
	}

	public void paintOnScreen(Graphics g) {
		if(isPaint()){
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.BLUE);
		g2.draw(getShapeInPixels());
		}
	}

	public void penDown(PEvent e) {
	}

	public void penUp(PEvent e) {
	}

	/**
	 * A tap in OFF does nothing; in RECORD it ends recording just as a second stroke does.
	 */
	public void penTapped(PEvent e) {
		if (state == RECORD) {
			for (PAttachableSubstrate awidget : ((PTonnetzSequencer) parent).getAttachedSubstrates()) {
				if (awidget instanceof PTonnetz) {
					((PTonnetz) awidget).setCompose(false);
					for(PTimedPath tp:((PTonnetz)awidget).getPaths()){
						tp.removeSequenceListener(this);
					}
				}
			}
			PTonnetzSequencer.areas.remove(this);
			state = STOP;
		}else if(state == PLAY){
			state = STOP;
			this.stopPlay();
		}else if(state == STOP){
			state = PLAY;
			this.startPlay();
		}
	}
	
	private void saveAsFile(){
		System.out.println("Recording finished");
		 sendToRoll();
		 if(sequence == null || sequence.getTracks() == null){
			 System.err.println("Tracks are null");
		 }else{
			 File outputFile = new File("midi/" + this.getID() + ".mid");
			 boolean exists = outputFile.exists();

			 try {
				 int mode = 0;
				 // MIDI file type 0 holds a single track, so type 1 is used when there are
				 // several.
				 if(sequence.getTracks().length>1){
					 mode = 1; //Several tracks, export as Format 1
				 }
				MidiSystem.write(sequence, mode, outputFile);
			 } catch (IOException e) {
				 e.printStackTrace();
				 System.exit(1);
			 }
		 }
	}

	public void penDoubleTapped(PEvent e) {
	}

	public void strokeCreated(PStrokeEvent e) {
		if (state == OFF) { //Recording not started
			System.out.println("Recording started");
			for (PAttachableSubstrate awidget : ((PTonnetzSequencer) parent).getAttachedSubstrates()) {
				if (awidget instanceof PTonnetz) {
					((PTonnetz) awidget).setCompose(true);
					for (PTimedPath tp:((PTonnetz)awidget).getPaths() ) {
						// Only the paths the tonnetz holds at this moment are subscribed.
						tp.addSequenceListener(this);
					}
				}
			}
			PTonnetzSequencer.areas.add(this);
			state = RECORD; //Recording....
		}else if (state == RECORD){ // Recording finished
		for (PAttachableSubstrate awidget : ((PTonnetzSequencer) parent).getAttachedSubstrates()) {
				if (awidget instanceof PTonnetz) {
					((PTonnetz) awidget).setCompose(false);			
					for (PTimedPath tp:((PTonnetz)awidget).getPaths() ) {
						tp.removeSequenceListener(this);
					}			
				}
			}
		PTonnetzSequencer.areas.remove(this);
			state = STOP;
		} 
	}

	public void strokeEscaped(PStrokeEvent e) {
		// A stroke that leaves the area counts as finished, so it toggles recording like a
		// completed one.
		this.strokeCreated(e); //Just put the pen out to finish stroke
	}
	
	/**
	 * Synchronized on this area, so adding a path and the resend run for one caller at a time.
	 */
	public synchronized void SequenceCreated(PTimedPath tp){
		if(paths == null){
			paths = new ArrayList<PTimedPath>();
		}
		paths.add(tp);
		this.sendToRoll();
	}
	private void startPlay(){
		// The roll is sent again before playback so Player has every path recorded so far.
		this.sendToRoll();
		Player.playSequence();
	}
	
	private void stopPlay(){
		Player.stopSequence();
	}
	
	private void sendToRoll(){
			if(paths==null){
				System.err.println("No path recorded");
				return;
			}
			ArrayList<PTimedRegion> regions = new ArrayList<PTimedRegion>();
			long previousTime = 0;
			// Each path's times are made relative to its onset and shifted by the total length of
			// earlier paths. With path A at onset 1000 and duration 500, a region at 1100–1300
			// becomes 100–300. A region of the next path B, 50 ms after its onset, starts at 550.
			for(PTimedPath tp:paths){
				long onset = tp.getOnset();
				for(PTimedRegion tr:tp.cloneRegions()){
					tr.setT_in(tr.getT_in()-onset+previousTime);//Regions are clones, the path keeps its own timings
					tr.setT_out(tr.getT_out()-onset+previousTime);
					regions.add(tr);
				}
				previousTime+= tp.getDuration();
			}
			Player.sendTimedPathASSequence(regions);
		
	}


}
