package fr.weldalor.insitu.paper.pui.components.tonnetz;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetz;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetzSequencer;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * A pen stroke carrying timed regions. A tap or hold either hands the path to the sequence
 * listeners (compose mode) or replays it on the pen's channel (paths mode).
 */
public class PTimedPath extends PStroke implements PEventListener {

	private ArrayList<PTimedRegion> regions;

    private static final int CHORD_DELAY = 1000;

    /**
     * Static, so every instance shares one Sequence. Each constructor replaces it, and tracks are
     * created in whichever Sequence was built last.
     */
    private static transient Sequence seq = null;     // Access to MIDI data
    private static final transient int MIDI_CHANNEL = 0;

    /** Creates a new instance of TimedPath */
    public PTimedPath(PComponent parent, PenStroke s, ArrayList<PTimedRegion> regionsList) {
        super(parent, s);

        this.regions = regionsList;

        addPEventListener(this);
        acceptEvents(true);

        // PPQ division with a resolution of 25 ticks
        try {
            // 25 ticks per quarter note. fromMilliSecondToTicks ignores this, so one tick is one
            // millisecond.
            seq = new Sequence(Sequence.PPQ, 25);
        } catch (InvalidMidiDataException e) {
            e.printStackTrace();
        }

        // Registers every area listed at construction time. Areas added to the sequencer
        // afterwards are not registered here.
        for(PRecordPlayArea area : PTonnetzSequencer.areas)
            addSequenceListener(area);

    }


    public void penTapped(PEvent e) {
        if( ((PTonnetz) parent).isCompose() ) {                 // Compose Mode ON

            // Listeners receive this path itself, not a copy.
            FireSequenceAdded(this);                                      // adds the Sequence to the Sequencer

        } else {                                                // Compose Mode OFF -> recall mode
            if( ((PTonnetz)parent).isInPathsMode()) {
                // The sequence is sent before play starts, so the player plays this path's notes
                // rather than the previous ones.
                sendMusicSequence(Player.getChannelForPen(e.getPenSource().getID()));       // replays the Sequence, relative time
                playSequence(Player.getChannelForPen(e.getPenSource().getID()));
            }
        }
    }

    public void processPenHeld(PEvent e) {
        if( ((PTonnetz)parent).isCompose() ) {

            // createAsChord builds a new PTimedPath, whose constructor also replaces the shared
            // Sequence and registers the areas again.
            FireSequenceAdded(createAsChord()); // creates a chord from a Sequence and adds it to the Sequencer

        } else {
            if( ((PTonnetz)parent).isInPathsMode()) {
                sendMusicSequenceAsChord(Player.getChannelForPen(e.getPenSource().getID()));         // replays the Sequence, as a chord
                playSequence(Player.getChannelForPen(e.getPenSource().getID()));
            }
        }
    }

    public void penDoubleTapped(PEvent e) {
        stopSequence();
    }

    private void playSequence() {
        Player.playSequence();
    }

    private void stopSequence() {
        Player.stopSequence();
    }


    private void playSequence(int channel) {

        Player.playSequence(channel);

    }

    public void paintOnScreen(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        Stroke s = g2.getStroke();
        g2.setStroke(new BasicStroke(3.5f));
        g2.setColor(new Color(50,200,50));
        g2.draw(getShapeInPixels());
        g2.setStroke(s);
    }

    /**
     * Reads the first region, so the list must be non-empty.
     */
    public long getOnset() {
        return regions.get(0).getT_in();
    }


    public void sendMusicSequence(int channel) {
        Player.sendTimedPathASSequence(regions, channel);
    }

    private void sendMusicSequenceAsChord(int channel) {
        PTimedPath p = createAsChord();
        p.sendMusicSequence(channel);
    }

    /**
     * A null list gives 0. For example, regions spanning 200 to 1700 give 1500.
     */
    long getDuration() {
        if (regions != null)
            return regions.get(regions.size()-1).getT_out() - getOnset();
        else
            return 0;
    }

    /**
     * Creates a new Sequence of regions whose elements are the same that the main sequence, but which have a duration of exactly one second and a onset date of 0
     * @return
     */
    private PTimedPath createAsChord() {
        // Builds a chord copy. Every kept region starts at 0 and ends at CHORD_DELAY (1000 ms).
        // Duplicate node pitches are dropped, keeping the first, but edge regions are always kept.
        ArrayList<PTimedRegion> reg = new ArrayList<PTimedRegion>();
        ArrayList<Integer> pitches = new ArrayList<Integer>();

        for (PTimedRegion tr : getRegions()) {
            if (tr.getpComp() instanceof PNode) {
                int pitch = ((PNode)tr.getpComp()).getMidiNote();

                if (!pitches.contains(pitch))           // avoids doublon
                    pitches.add(pitch);
                else
                    continue;
            }

            PTimedRegion tr2 = new PTimedRegion(tr.getpComp());
            tr2.setT_in(0);
            tr2.setT_out(CHORD_DELAY);
            reg.add(tr2);
        }

        // The copy shares this path's parent and stroke.
        return new PTimedPath(parent, stroke, reg);
    }

    /**
     * Transforms the Sequence into a list of MidiEvent, in order to play it later easily.
     * Each note of the sequence generates 2 Midi events: one to turn it on
     * and one to turn it off.
     *
     * @return the Midi Track containing all the musical events
     * @throws javax.sound.midi.InvalidMidiDataException
     */
    private Track createMidiTrack() throws InvalidMidiDataException {
    	// Returns null when the Sequence could not be built. Times are relative to the onset: a
    	// region 1200 to 1700 with onset 1000 gives note-on at 200 and note-off at 700.
    	if (seq != null) {
	          Track t = seq.createTrack();                // Create a single track
	          long onset = this.getOnset();               // all events times will be relative to it

	          for (PTimedRegion tr : regions) {

	        	  ShortMessage mess = new ShortMessage();

                  if (tr.getpComp() instanceof PNode) {
                      PNode node = (PNode) tr.getpComp();
                      mess.setMessage(ShortMessage.NOTE_ON, PTimedPath.MIDI_CHANNEL, node.getMidiNote(), node.getMidiVelocity());
                      t.add(new MidiEvent(mess, fromMilliSecondToTicks(tr.getT_in()-onset)));

                      mess = new ShortMessage();
                      // Note-off is sent with velocity 0.
                      mess.setMessage(ShortMessage.NOTE_OFF, PTimedPath.MIDI_CHANNEL, node.getMidiNote(), 0);
                      t.add(new MidiEvent(mess, fromMilliSecondToTicks(tr.getT_out()-onset)));

                  }
                  if (tr.getpComp() instanceof PEdge) {
                      // An edge sounds each of its neighbouring nodes over the region's span.
                      for (PNode node : ((PEdge) tr.getpComp()).getNode_neighboor()) {

                          mess = new ShortMessage();
                          mess.setMessage(ShortMessage.NOTE_ON, PTimedPath.MIDI_CHANNEL, node.getMidiNote(), node.getMidiVelocity());
                          t.add(new MidiEvent(mess, fromMilliSecondToTicks(tr.getT_in()-onset)));

                          mess = new ShortMessage();
                          mess.setMessage(ShortMessage.NOTE_OFF, PTimedPath.MIDI_CHANNEL, node.getMidiNote(), 0);
                          t.add(new MidiEvent(mess, fromMilliSecondToTicks(tr.getT_out()-onset)));
                      }
                  }

        	  }
        	  
        	  return t;
    	}
    	return null;

    }

    /**
     * Every note turns on at tick 0 and off at CHORD_DELAY, whatever the region times.
     */
    private Track createMidiTrackAsChord() throws InvalidMidiDataException {
    	 if (seq != null) {
    		 Track t = seq.createTrack();                // Create a single track

	          for (PTimedRegion tr : regions) {

	        	  ShortMessage mess = new ShortMessage();

                  if (tr.getpComp() instanceof PNode) {
                      PNode node = (PNode) tr.getpComp();
                      mess.setMessage(ShortMessage.NOTE_ON, PTimedPath.MIDI_CHANNEL, node.getMidiNote(), node.getMidiVelocity());
                      t.add(new MidiEvent(mess, 0));
                      
                      mess = new ShortMessage();
                      mess.setMessage(ShortMessage.NOTE_OFF, PTimedPath.MIDI_CHANNEL, node.getMidiNote(), 0);
                      t.add(new MidiEvent(mess, fromMilliSecondToTicks(PTimedPath.CHORD_DELAY)));
                  }
                  if (tr.getpComp() instanceof PEdge) {
                      for (PNode node : ((PEdge) tr.getpComp()).getNode_neighboor()) {

                          mess = new ShortMessage();
                          mess.setMessage(ShortMessage.NOTE_ON, PTimedPath.MIDI_CHANNEL, node.getMidiNote(), node.getMidiVelocity());
                          t.add(new MidiEvent(mess, 0));

                          mess = new ShortMessage();
                          mess.setMessage(ShortMessage.NOTE_OFF, PTimedPath.MIDI_CHANNEL, node.getMidiNote(), 0);
                          // This value skips fromMilliSecondToTicks. It matches the node case only
                          // while that conversion returns its input.
                          t.add(new MidiEvent(mess, PTimedPath.CHORD_DELAY));
                      }
                  }
          	  
	          }
	          
			return t;

    	 }
    	 return null;
    }

    // ================= PTimedPath added and removed event =====================

    private ArrayList<SequenceListener> seqListeners = new ArrayList<SequenceListener>();

    /** Adds a SequenceListener
     */
    public void addSequenceListener(SequenceListener listener) {
        // Rebuilds the list if it is null, so adding never fails on a null list.
        if (seqListeners == null) {
            seqListeners = new ArrayList<SequenceListener>();
        }
        // A listener added twice is notified only once.
        if (!seqListeners.contains(listener)) {
            seqListeners.add(listener);
        }
    }

    /** Removes a SequenceListener
     */
    public void removeSequenceListener(SequenceListener listener) {
        if (seqListeners == null) {
            seqListeners = new ArrayList<SequenceListener>();
        }
        if (seqListeners.contains(listener)) {
            seqListeners.remove(listener);
        }
    }

    /** Notifies the listeners that a sequence was created
     */
    public void FireSequenceAdded(PTimedPath tp) {
        // Listeners are called in the order they were added.
        for(SequenceListener l : seqListeners)
            l.SequenceCreated(tp);
    }


    // ================= Auxiliary functions ====================================

    /**
     * To change this Midi seq detail, we only need to change this function
     * @param t_in
     * @return
     */
    private long fromMilliSecondToTicks(long t_in) {
        // The conversion is the identity: 1000 ms becomes tick 1000. All MIDI timing depends on
        // this one method.
        return t_in;           // we just ignore the DIV value, for simplicity
    }


    // ======================= secondary function =================================

    public void penDown(PEvent e) {
    }

    public void penUp(PEvent e) {
    }


    // ===================== partial Getters/setters ===================================================

    public ArrayList<PTimedRegion> getRegions() {
        return regions;
    }

    /**
     * Returned a clone list of the regions : a changes in this list
     * will not bring a changes in the main regions.
     * @return
     */
    public ArrayList<PTimedRegion> cloneRegions() {
        // Each copy is a new region that shares the same component and copies T_in and T_out.
        ArrayList<PTimedRegion> regions_copy = new  ArrayList<PTimedRegion>();

        for (PTimedRegion tr : regions) {
            PTimedRegion reg = new PTimedRegion(tr.getpComp(), tr.getT_in());
            reg.setT_out(tr.getT_out());
            regions_copy.add(reg);
        }

        return regions_copy;
    }

}
