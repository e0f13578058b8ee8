/*
 * Sends playback commands as OSC messages to a local MIDI player and keeps that player running.
 * Every message goes through OSCManager.sendOscMessage to the one shared CHANNEL, and most carry
 * the address /player with a command word such as note, sequence or curve as the first argument.
 * connect() starts a background timer that probes the player with a status message every PERIOD
 * ms. processMessage() sets the shared connected flag when a connected reply arrives; if none has
 * come 200 ms after a probe, the player file is opened from disk. Each sequence upload sends
 * clear, then duration, then one addnote per note, and playSequence or stopSequence then drive
 * playback.
 */
package fr.weldalor.insitu.paper.live.player;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplicationChannel;
import fr.weldalor.insitu.paper.data.datatypes.PCurve;
import fr.weldalor.insitu.paper.data.subtypes.PPoint;
import fr.weldalor.insitu.paper.live.protocol.OSCProtocolPlayer;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.components.music.hwr.PHandwrittenNote;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PEdge;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PNode;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PTimedRegion;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Player {

	/**
	 * Velocity given to every note by both sendSequence overloads, which read no velocity from the
	 * notes.
	 */
	private static final int DEFAULT_VELOCITY = 100;
	private static final int DEFAULT_CHANNEL  = 0;
	private static final String SYNTHPATH = "player/PaperComposer_MidiPlayer.mxf";
	
	/**
	 * Created by connect() and discarded by stop(); while it is non-null, connect() will not start
	 * a second probe timer.
	 */
	private static Timer connection_timer = null;
	/**
	 * Milliseconds between status probes; it is read only when the timer is created, so changing
	 * it later does not affect a running timer.
	 */
	private static long PERIOD = 20000;
	/**
	 * Written on the timer thread and by processMessage(); volatile makes a reply recorded there
	 * visible to the timer's check after its 200 ms wait.
	 */
	private static volatile boolean connected = false;
	
	/**
	 * Single destination for every message: the local host on OSCProtocolPlayer.DEFAULT_OSC_PORT
	 * (6666).
	 */
	private static OSCApplicationChannel CHANNEL = new OSCApplicationChannel("127.0.0.1", OSCProtocolPlayer.DEFAULT_OSC_PORT);
	
	
	/**
	 * Returns at once if the player is already marked connected or a timer already exists, so
	 * repeated calls start at most one probe loop.
	 */
	public static void connect() {
		if(connected) {
			return;
		}
		if(connection_timer == null) {
			// A daemon timer, so the probe loop does not keep the JVM running at exit.
			connection_timer = new Timer(true);
			// The first probe runs at once (delay 0), then one runs every PERIOD ms at a fixed
			// rate.
			connection_timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Reset before each probe, so only a reply to this probe or a successful
					// launch counts as connected.
					connected = false;
					OSCMessage mess = new OSCMessage("/player");
					mess.addArgument("status");
					OSCManager.sendOscMessage(CHANNEL, mess);
					// Gives the player 200 ms to answer with a connected message, which
					// processMessage() turns into connected = true.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// No reply in time, so the player file is launched; the next probe, PERIOD ms
					// later, checks again.
					if(!connected) { openSynth(); }
				}
			}, 0, PERIOD);
		}
	}

	/**
	 * Cancels the timer and clears the field so a later connect() builds a fresh one, since a
	 * cancelled Timer cannot be scheduled again.
	 */
	public static void stop() {
		if (connection_timer != null) {
			connection_timer.cancel();
			connection_timer.purge();
			connection_timer = null;
		}
		connected = false;
	}
	
	/**
	 * Opens the player file with the desktop's default handler; SYNTHPATH is relative, so it is
	 * resolved against the working directory.
	 */
	private static void openSynth() {
		File f = new File(SYNTHPATH);
		if(f.exists()) {
			Desktop desk = Desktop.getDesktop();
			try {
				desk.open(f);
				// Marked connected as soon as the open call returns, without any reply; the next
				// probe resets the flag and checks for a real answer.
				connected = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			System.err.println("Cannot Open MaxSynth, file "+SYNTHPATH+" does not exists");
		}
	}

	/**
	 * Sends on DEFAULT_CHANNEL 0.
	 */
	public static void sendNoteEvent(int midicents, int velocity) {
		sendNoteEvent(midicents, velocity, DEFAULT_CHANNEL);
	}
	
	/**
	 * Sends /player noteevent midicents velocity channel, with pitch as MIDI note × 100, so note
	 * 60 is 6000.
	 */
	public static void sendNoteEvent(int midicents, int velocity, int channel) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("noteevent");
		mess.addArgument(midicents);
		mess.addArgument(velocity);
		mess.addArgument(channel);
		OSCManager.sendOscMessage(CHANNEL, mess);
	}


	/**
	 * Sends /player note pitch velocity duration; unlike sendNoteEvent, it carries a duration and
	 * no channel.
	 */
	public static void sendNote(int pitch, int velocity, int duration) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("note");
		mess.addArgument(pitch);
		mess.addArgument(velocity);
		mess.addArgument(duration);
		OSCManager.sendOscMessage(CHANNEL, mess);
	}


	/**
	 * Only a first argument equal to connected has an effect, marking the player alive for the
	 * probe loop. A null argument array is ignored, but an empty array or a non-String first
	 * argument throws.
	 */
	public static void processMessage(OSCMessage mess) {
		if(mess.getArguments() == null) return;
		
		String arg = (String) mess.getArguments()[0];
		
		if(arg.equals("connected")) {
			connected = true;
		}
	}

	/**
	 * Sends the status of a pen (1 when on, 0 when off).
	 *  
	 * @param b boolean Pen status to send.
	 * @param penID Identifier of the pen.
	 * 
	 */
	public static void PenConnection(boolean b, String penID) {
		OSCMessage mess = new OSCMessage( );
		mess.addArgument("penstatus");
		// The status goes out as the int 1 or 0, followed by the pen ID string.
		if (b) mess.addArgument(1);
		else mess.addArgument(0);	
		mess.addArgument(penID);
		OSCManager.sendOscMessage(CHANNEL, mess);
	}


	/**
	 * Replaces the player's sequence with the given notes at velocity 100, the pitch going in the
	 * midicents slot. An empty list still clears and sets the duration, and a null list throws
	 * only after those two messages have gone out.
	 */
	public static void sendSequence(ArrayList<PHandwrittenNote> notes, int duration) {
		clearSequence();
		sendSequenceDuration(duration);
		for(PHandwrittenNote note: notes) {
			sendSequenceAddNote(note.getPitch(), note.getOnset(), note.getDuration(), DEFAULT_VELOCITY);
		}
	}
	
	/**
	 * Message form: /player sequence addnote midicents onset duration velocity, with no channel.
	 */
	private static void sendSequenceAddNote(int midicents, int onset, int duration, int velocity) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("sequence");
		mess.addArgument("addnote");
		mess.addArgument(midicents);
		mess.addArgument(onset);
		mess.addArgument(duration);
		mess.addArgument(velocity);
		OSCManager.sendOscMessage(CHANNEL, mess);		
	}


	/**
	 * Time zero is the first region's T_in and the end is the last region's T_out, so list order
	 * matters. With T_in 1000 first and T_out 4500 last, the duration is 3500, and a region
	 * starting at 2200 gets onset 1200.
	 */
	public static void sendTimedPathASSequence(ArrayList<PTimedRegion> regions) {
		// A null or empty list sends nothing, not even a clear.
		if(regions == null || regions.size() < 1) return;
		clearSequence();
		int duration = (int)(regions.get(regions.size()-1).getT_out() - regions.get(0).getT_in());
		sendSequenceDuration(duration);
		long timeRef = regions.get(0).getT_in();
		for(PTimedRegion tr: regions) {
			OSCMessage mess = new OSCMessage();
			mess = new OSCMessage();
			mess.setAddress("/player");
			mess.addArgument("sequence");
			mess.addArgument("addnote");
			// A node region gives one note at its MIDI note × 100 (60 becomes 6000) with the
			// node's own velocity.
			if(tr.getpComp() instanceof PNode) {
				PNode node = (PNode) tr.getpComp();
				sendSequenceAddNote(node.getMidiNote()*100, (int)(tr.getT_in() - timeRef), tr.getDuration(), node.getMidiVelocity());
			}
			// An edge region gives one note per neighbouring node, all sharing the same onset and
			// duration, so they sound together; components that are neither node nor edge add
			// nothing.
			if(tr.getpComp() instanceof PEdge) {
				for(PNode node: ((PEdge) tr.getpComp()).getNode_neighboor()) {
					sendSequenceAddNote(node.getMidiNote()*100, (int)(tr.getT_in() - timeRef), tr.getDuration(), node.getMidiVelocity());
				}
			}
		}
	}
	
	/**
	 * Sends the same messages as the overload without a channel, with the channel right after
	 * "clear" and "addnote".
	 */
	public static void sendTimedPathASSequence(ArrayList<PTimedRegion> regions, int channel) {
		if(regions == null || regions.size() < 1) return;
		clearSequence(channel);
		int duration = (int)(regions.get(regions.size()-1).getT_out() - regions.get(0).getT_in());
		sendSequenceDuration(duration);
		long timeRef = regions.get(0).getT_in();
		for(PTimedRegion tr: regions) {
			if(tr.getpComp() instanceof PNode) {
				PNode node = (PNode) tr.getpComp();
				sendSequenceAddNote(channel, node.getMidiNote()*100, (int)(tr.getT_in() - timeRef), tr.getDuration(), node.getMidiVelocity());
			}
			if(tr.getpComp() instanceof PEdge) {
				for(PNode node: ((PEdge) tr.getpComp()).getNode_neighboor()) {
					sendSequenceAddNote(channel, node.getMidiNote()*100, (int)(tr.getT_in() - timeRef), tr.getDuration(), node.getMidiVelocity());
				}
			}
		}
	}
	
	/**
	 * Channel-tagged form: /player sequence addnote channel midicents onset duration velocity.
	 */
	private static void sendSequenceAddNote(int channel, int midicents, int onset, int duration, int velocity) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("sequence");
		mess.addArgument("addnote");
		mess.addArgument(channel);
		mess.addArgument(midicents);
		mess.addArgument(onset);
		mess.addArgument(duration);
		mess.addArgument(velocity);
		OSCManager.sendOscMessage(CHANNEL, mess);
	}
	
	private static void clearSequence() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("sequence");
		mess.addArgument("clear");
		OSCManager.sendOscMessage(CHANNEL, mess);
	}
	private static void clearSequence(int channel) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("sequence");
		mess.addArgument("clear");
		mess.addArgument(channel);
		OSCManager.sendOscMessage(CHANNEL, mess);
	}
	
	/**
	 * Clear message with two extra integers, sent by the sendSequence overload that takes min and
	 * max.
	 */
	private static void clearSequence(int min, int max) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("sequence");
		mess.addArgument("clear");
		mess.addArgument(min);
		mess.addArgument(max);
		OSCManager.sendOscMessage(CHANNEL, mess);
	}
	
	/**
	 * Sets the sequence length in milliseconds; the uploads send it after the clear and before any
	 * note.
	 */
	public static void sendSequenceDuration(int milliseconds_duration) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("sequence");
		mess.addArgument("duration");
		mess.addArgument(milliseconds_duration);
		OSCManager.sendOscMessage(CHANNEL, mess);
	}
	
	public static void playSequence() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("sequence");
		mess.addArgument("play");
		OSCManager.sendOscMessage(CHANNEL, mess);
	}
	
	public static void stopSequence() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("sequence");
		mess.addArgument("stop");
		OSCManager.sendOscMessage(CHANNEL, mess);
	}

	public static void playSequence(int channel) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("sequence");
		mess.addArgument("play");
		mess.addArgument(channel);
		OSCManager.sendOscMessage(CHANNEL, mess);
	}
	
	public static void stopSequence(int channel) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("sequence");
		mess.addArgument("stop");
		mess.addArgument(channel);
		OSCManager.sendOscMessage(CHANNEL, mess);
	}
	
	/**
	 * Plays only the part of the sequence between startTime and stopTime, using playselection
	 * rather than play.
	 */
	public static void playSequence(int startTime, int stopTime) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("sequence");
		mess.addArgument("playselection");
		mess.addArgument(startTime);
		mess.addArgument(stopTime);
		OSCManager.sendOscMessage(CHANNEL, mess);
	}
	
	/**
	 * Send the curve pCurve to the player.
	 * 
	 * @param pCurve The curve to send.
	 */
	public static void sendCurve(PCurve pCurve) {
		
		OSCMessage mess;
		
		// Clear User Curve
		mess = new OSCMessage();
		mess.setAddress("/player");
		mess.addArgument("curve");
		mess.addArgument("clear");
		OSCManager.sendOscMessage(CHANNEL, mess);
		
		// A null curve stops here, after the clear, leaving the player with an empty curve.
		if (pCurve != null) {
			// Set User Curve Domain
			mess = new OSCMessage();
			mess.setAddress("/player");
			mess.addArgument("curve");
			mess.addArgument("domain");
			// Bounds go as four values in the order minX, maxX, minY, maxY, each cast to float, as
			// the point coordinates are below.
			mess.addArgument((float) pCurve.getMinX());
			mess.addArgument((float) pCurve.getMaxX());
			mess.addArgument((float) pCurve.getMinY());
			mess.addArgument((float) pCurve.getMaxY());
			OSCManager.sendOscMessage(CHANNEL,mess);
			
			// Set User Curve Points
			for (PPoint p : pCurve.getPointsList().getPoints()) {
				mess = new OSCMessage();
				mess.setAddress("/player");
				mess.addArgument("curve");
				mess.addArgument("addpoint");
				mess.addArgument((float)p.getX());
				mess.addArgument((float)p.getY());
				
				OSCManager.sendOscMessage(CHANNEL, mess);
			}
		}
	}
	
	/**
	 * Clears with the min and max pair and uses max as the sequence duration, so with min 500 and
	 * max 4000 the duration sent is 4000.
	 */
	public static void sendSequence(ArrayList<PHandwrittenNote> notes, int min, int max) {
		clearSequence(min, max);
		sendSequenceDuration(max);
		for(PHandwrittenNote note: notes) {
			sendSequenceAddNote(note.getPitch(), note.getOnset(), note.getDuration(), DEFAULT_VELOCITY);
		}
	}

	/**
	 * Three fixed IDs give channels 1, 2 and 3, unknown gives 4, and any other ID gives 0x10 (16).
	 * penID must not be null, since equals is called on it.
	 */
	public static int getChannelForPen(String penID) {
		if (penID.equals("pe6b15f8a")) {
			return 1;
		} 
		if(penID.equals("p22a1f1f8")) {
			return 2;
		}	
		if(penID.equals("p6e9d8679")) {
			return 3;
		}
		if(penID.equals("unknown")) {
			return 4;
		}
		if(penID.equals("unknown")) {
			return 5;
		}
		return 0x10;
		
	}
}
