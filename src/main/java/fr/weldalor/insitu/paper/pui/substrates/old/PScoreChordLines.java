/*
 * Shows a chord sequence as note components placed by time and pitch in a rectangle, and sends it
 * to a player over OSC. Notes come from three parallel lists (pitches per chord, one onset per
 * chord, durations per chord) supplied by init, an .omi file or a PChordSeq data object. Each
 * pitch becomes a PNoteComponent positioned through the X and Y transforms. A tap plays a note; a
 * stroke drawn after the pen enters a note adds a modifier to it and resends the whole score.
 */
package fr.weldalor.insitu.paper.pui.substrates.old;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PChordSeq;
import fr.weldalor.insitu.paper.data.subtypes.PChord;
import fr.weldalor.insitu.paper.data.subtypes.PChordList;
import fr.weldalor.insitu.paper.data.subtypes.PIntegerList;
import fr.weldalor.insitu.paper.data.subtypes.PListOfLists;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.music.PNoteComponent;
import fr.weldalor.insitu.paper.pui.components.music.PNoteModifier;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class PScoreChordLines extends PSubstrate
		implements PEventListener, PStrokeEventListener, PMotionEventListener
{

	/****************************************************/
	/***************************CONSTANT*****************/
	/****************************************************/
	private static final String ICON_FILENAME = "res/icons/chord-lines.png";
	private static final String DESCRIPTION = "Chordlines";
	/**
	 * Default size in pixels of a new substrate, centred on the point given to init.
	 */
	private static final int DEFAULT_HEIGHT = 80;
	private static final int DEFAULT_WIDTH = 200;

		
	/****************************************************/
	/****************************************************/
	/****************************************************/
	
	private float ms2mm = 0.03f;
	
	private static int pCount = 0;
	
	
	/**********************************************/
	/******************CONSTRUCTOR*****************/
	/**********************************************/
	public PScoreChordLines()
	{
		pCount++;
		pinstance=pCount;
		// No separator is used, so the third instance gets /chordlines3.
		address = "/chordlines"+pCount;
		
		// The Y transform's reference PNoteComponent.SOL is also read by drawScale to label the
		// middle line.
		setXTransform(new XCoordinatesTransform(this, XCoordinatesTransform.RIGHT, 0, ms2mm));
		setYTransform(
			new YCoordinatesTransform(this, YCoordinatesTransform.CENTER, PNoteComponent.SOL, 0.016f));
		
	}
	public void preload()
	{
		pCount++;
	}
	
	// init comunication with PLayer (DURATION)
	public void initLive()
	{
		Player.connect();
		
		super.initLive();
		// Each current note forwards its pen and motion events here, which is how penTapped and
		// penEntered get a PNoteComponent as source; notes added after this loop are not
		// registered by it.
		for(PComponent child : getChildren()) 
			if(child instanceof PNoteComponent)
			{
				((PNoteComponent)child).addPEventListener(this);
				((PNoteComponent)child).addPMotionEventListener(this);
			}
		addPStrokeEventListener(this);
		addPEventListener(this);
		addPMotionEventListener(this);
	}
	
	public void submitUpdate()
	{
		
		// Messages go out in a fixed order on one address: clear, then setduration, then one
		// addnote with pitch, onset and duration per note.
		OSCMessage message = new OSCMessage();
		message.setAddress(getAddress());
		message.addArgument("clear");	
		CommunicationManager.sendMessage(message);
		
		message = new OSCMessage();
		message.setAddress(getAddress());
		message.addArgument("setduration");	
		// The duration is the X value at the substrate's full width, i.e. at its right edge.
		message.addArgument(xTransform.getValueFromPosition(getWidthInMM()));
		CommunicationManager.sendMessage(message);

		for(PComponent comp : getChildren())
			if(comp instanceof PNoteComponent)
			{
				PNoteComponent c = (PNoteComponent)comp;

				message = new OSCMessage();
				message.setAddress(getAddress());
				message.addArgument("addnote");	
				message.addArgument(c.getPitch());
				message.addArgument(c.getOnset());
				message.addArgument(c.getDuration());
			
				CommunicationManager.sendMessage(message);
			}
	}
	
	public static String getDescription()
	{
		return DESCRIPTION;
	}

	public static ImageIcon getThumbIcon()
	{
		return new ImageIcon(ICON_FILENAME);
	}
	
	/***************************************************/
	/***************** SUBSTRATE METHODS ***************/
	/**************************************************/
	public void init(int x, int y)
	{
		// init(400, 300) gives a rectangle from (300, 260) to (500, 340) in pixels, stored in
		// millimetres.
		shape = new Rectangle2D.Double(
				UnitConverter.fromPixelsToMM(x - DEFAULT_WIDTH / 2), 
				UnitConverter.fromPixelsToMM(y - DEFAULT_HEIGHT / 2), 
				UnitConverter.fromPixelsToMM(DEFAULT_WIDTH), 
				UnitConverter.fromPixelsToMM(DEFAULT_HEIGHT));
		// Default score: six chords at onsets 0 to 3600, the last holding three pitches whose
		// durations pair with them by position.
		setData(new PListOfLists("((6000) (7500) (7500) (6400) (6400) (5800 6200 6700))"),
				new PIntegerList("(0 700 1333 2000 2800 3600)"), 
				new PListOfLists("((1000) (200) (1400) (100) (400) (2000 2000 1000))"));
	}

	/***************************************************/
	/***************** ShapeCHANGED *****************/
	/**************************************************/
	public void setShapeInPixels(Shape s)
	{
		super.setShapeInPixels(s);
		// Notes are recomputed from the transforms after every resize so they follow the new
		// bounds.
		reshapeNotes();
	}

	private void reshapeNotes()
	{
		for(PComponent component : getChildren())
		{
			if (component instanceof PNoteComponent)
				((PNoteComponent)component).reshape(xTransform, yTransform);
		}
	}

	
	/***************************************************/
	/***************** DRAWING *****************/
	/**************************************************/
	protected void drawScale(Graphics2D g2) 
	{
		// Children are clamped into the substrate's bounds before the scale is drawn.
		for(PComponent comp : getChildren())
			comp.updateShapeToStayInParentBounds();

		g2.setColor(colorManager.SCALE_COLOR);
		
		int x = getXInPixels();
		int x2 = x + getWidthInPixels();
		int y = getYInPixels() + getHeightInPixels();
		
		// division sur 1s
		float dx = (float)UnitConverter.fromMMToPixels(xTransform.getDistanceFromDeltaValue(1000));
		// Ticks run along the bottom edge every 1000 X units, labelled from 0s upward; with dx =
		// 50 on a 200-pixel width they read 0s to 3s.
		int count = 0;
		g2.setFont(new Font(null, Font.ITALIC, 9));
		
		float xPos = x;
		while (xPos < x2)
		{
		 	g2.drawLine(Math.round(xPos), y, Math.round(xPos), y + 4);
			g2.drawString((count++) +"s", xPos - 4, y + 15);
			xPos += dx;
		}
		
		// y0 is the top edge, y1 the middle line and y2 the bottom; ticks stick 4 pixels out to
		// the left.
		int h = getHeightInPixels();
		int y0 = getYInPixels();
		int y1 = getYInPixels() + h / 2;
		int y2 = y1 + h / 2;
		x = getXInPixels();
		// division every 200 pitch units, from the middle line outwards
		float dy = (float)UnitConverter.fromMMToPixels(yTransform.getDistanceFromDeltaValue(200));
		float yPos = y1;
		while (yPos > y0)
		{
			g2.drawLine(x, Math.round(yPos), x - 4, Math.round(yPos));
			yPos -= dy;
		}
		
		// Downward ticks start one step below the middle so the middle tick is not drawn twice.
		yPos = y1 + dy;
				
		while (yPos < y2)
		{
			g2.drawLine(x, Math.round(yPos), x - 4, Math.round(yPos));
			yPos += dy;
		}
		
		// Any reference other than the two clef constants leaves the middle line unlabelled.
		int refy = (int)yTransform.getReferenceValue();
		if (refy == PNoteComponent.SOL)
			g2.drawString("sol", x-22, y1 + 3);
		else if (refy == PNoteComponent.FA)
			g2.drawString("fa", x-18, y1 + 3);
	}
	
	/***************************************************/
	/*****************PEvent LISTENER***********************/
	/**************************************************/
	public void penDown(PEvent e)
	{
		// A new press forgets the chosen note, so the next note the pen enters or leaves becomes
		// the target.
		modifiedNote = null;
	}
	public void penUp(PEvent e)
	{
	}
	/***************************************************/
	/***************************************************/
	public void penTapped(PEvent e)
	{
		// Only taps on a note component play; taps on the empty substrate do nothing.
		if (e.getSource() instanceof PNoteComponent)
			((PNoteComponent)e.getSource()).play();
	}
	public void penDoubleTapped(PEvent e)
	{
	}
	public void finalize()
	{
		// Only the highest-numbered instance lowers the counter, so the next substrate reuses its
		// number and address.
		if (pinstance == pCount) pCount--;
	}
	public boolean acceptsDataFromFile()
	{
		return true;
	}

	
	public void loadDataFromFile(File file) throws FileNotFoundException, IOException 
	{
		// Files whose name does not end in .omi are ignored without error.
		if(file.getName().endsWith(".omi"))
		{
			BufferedReader in =	new BufferedReader(new FileReader(file));
			try {
			String line = in.readLine();
			// Lines starting with ; are skipped, and the first other line must hold the whole
			// score.
			while (line.startsWith(";"))
				line = in.readLine();
 			// Each list is the text between its own prefix and the next one, so the prefixes must
 			// appear in the order midic, onset, dur, vel; velocities are not read.
 			String midic = line.substring(line.indexOf(MIDIC_PREFIX) + MIDIC_PREFIX.length(), line.indexOf(ONSET_PREFIX));
			String onsets = line.substring(line.indexOf(ONSET_PREFIX) + ONSET_PREFIX.length(), line.indexOf(DUR_PREFIX));
			String durations = line.substring(line.indexOf(DUR_PREFIX) + DUR_PREFIX.length(), line.indexOf(VEL_PREFIX));
			
			removeChildren();
			setData(new PListOfLists(midic),
					new PIntegerList(onsets),
					new PListOfLists(durations));
			
			} finally {
			in.close();
			}
		}
	}

	
	private static final String MIDIC_PREFIX = ") :lmidic (quote ";
	private static final String ONSET_PREFIX = ") :lonset (quote ";
	private static final String DUR_PREFIX   = ") :ldur (quote ";
	private static final String VEL_PREFIX   = ") :lvel (quote ";
	
	public void setData(PListOfLists midic, PIntegerList onsets, PListOfLists durations)
	{
		// Existing children are dropped so the new data replaces the score rather than extending
		// it.
		getChildren().clear();
		PChordList chords = new PChordList(midic,onsets,durations);
		for(PChord chord : chords.getChords())
		{
			ArrayList<Integer> pitches = chord.getPitches().getList();
			int onset = chord.getOnset();
			ArrayList<Integer> durationList = chord.getDurations().getList();
			
			// Pitches and durations pair by index under the chord's one onset: pitches (5800 6200
			// 6700) at 3600 with durations (2000 2000 1000) give three notes, the last lasting
			// 1000.
			for(int i=0; i < pitches.size(); i++)
				addChild(new PNoteComponent(this, pitches.get(i), onset, durationList.get(i)));
		}
		reshapeNotes();
	}

	
	/***************************************************/
	/***************** PMOTION LISTENER ***************/
	/**************************************************/
	private transient PNoteComponent modifiedNote = null;

	
	/***************************************************/
	/***************** PSTROKE LISTENER ***************/
	/**************************************************/
	public void strokeCreated(PStrokeEvent e)
	{
		// A stroke counts only when drawn on the substrate itself after a note was entered or left
		// since the last penDown. The modifier is built from that stroke and the whole score is
		// then resent.
		if(e.getSource() == this && modifiedNote != null)
		{
			PNoteModifier noteModifier = new PNoteModifier(modifiedNote, e.getStroke());
			modifiedNote.addModifier(noteModifier);
			submitUpdate();
		}
	}
	public void strokeEscaped(PStrokeEvent e){}
	
	/*****************************************************************/
	/***************** PMotion LISTENER ***************/
	/***************************************************************/
	public void penEntered(PEvent e)
	{ if(modifiedNote==null)
		if (e.getSource() instanceof PNoteComponent)
			modifiedNote = (PNoteComponent)e.getSource(); }
	
	/**
	 * Same rule as penEntered: the first note entered or left after penDown stays chosen until the
	 * next penDown.
	 */
	public void penExited(PEvent e)
	{ if(modifiedNote==null)
		if (e.getSource() instanceof PNoteComponent)
			modifiedNote = (PNoteComponent)e.getSource(); }
	
	public void penMoved(PEvent e){}
	
	
	/**** Component data ****/
	public static boolean acceptPData(PData data)
	{
		return data instanceof PChordSeq;
	}
	
	/**
	 *	change the notes touched by the ScoreChordLines
	 */
	public void setPData(PData d)
	{
		// The listener moves from the old data to the new, with dataChanged run in between; a null
		// argument detaches it and leaves no notes.
		if 	(data != null)
			data.RemoveDataChangeListener(this);
		data = d;
		dataChanged();		
		if 	(data != null)
  			data.AddDataChangeListener(this);
	}

	public void dataChanged()
	{
		removeChildren();
		if 	(data != null)
		{
    		// Same expansion as setData, reading the chords from the attached PChordSeq.
    		PChordSeq chordSeq = (PChordSeq) data;
    		for(PChord chord : chordSeq.getChords())
    		{
    			ArrayList<Integer> pitches = chord.getPitches().getList();
    			int onset = chord.getOnset();
    			ArrayList<Integer> durationList = chord.getDurations().getList();

    			for(int i=0; i < pitches.size(); i++)
    				addChild(new PNoteComponent(this, pitches.get(i), onset, durationList.get(i)));
    		}
    		reshapeNotes();
		}
	}
	
}
