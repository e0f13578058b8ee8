/*
 * Draws a two-octave piano keyboard inside the widget's bounds and turns pen contact into OSC note
 * messages. The constructor builds fourteen white and ten black key shapes in fixed unscaled
 * units, then registers the widget as its own pen and motion listener. paint scales those units to
 * the current bounds and stores the scale factors that getKey later uses to map a pen position
 * back to a key. The pen handlers share theKey, the key under the pen. They send an on message
 * when a key is first touched and an off message when it is released, left or slid away from.
 */
package fr.weldalor.insitu.paper.pui.substrates.old;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.components.music.PianoKey;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.parameterspanel.KeyboardParamPanel;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class PPiano 
	extends PSubstrate 
	implements PEventListener, 
						PMotionEventListener
{
	
	/************** CONSTANT *****************************/
	
	private static final String ICON_FILENAME = "res/icons/piano-icon.png";
	private static final String DESCRIPTION = "KeyboardWidget";
	
	// Color of a pressed key
	public static final Color KEY_BLUE = new Color(204, 204, 255);
	
	/**
	 * Number of octaves built by initKeys. paint divides the width by KEY_WIDTH*14, which assumes
	 * seven white keys per octave, so the two must change together.
	 */
	private static final int OCTAVE=2;

  // Size of a white key, in the unscaled drawing units of the widget
	public static final int KEY_HEIGHT = 70;
	public static final int KEY_WIDTH = 16;

	/*************** NOT CONSTANT ************************/
	
	private PianoKey theKey;
	
	// Vector of keys
	private Vector<PianoKey> blackKeys = new Vector<PianoKey>();
	private Vector<PianoKey> keys = new Vector<PianoKey>();
	private Vector<PianoKey> whiteKeys = new Vector<PianoKey>();
	
	/**
	 * Scale from unscaled key units to pixels, recomputed by every paint and reused by getKey;
	 * until the first paint both stay 1.
	 */
	private double sy = 1;
	private double sx = 1;
	
	private static final String ROOT_OSC_ADDRESS = "/keyboard";
	
 	/**
 	 * Address of every note message, e.g. /keyboard:2/note for the second instance.
 	 */
 	private String OSC_Note_address;

	/**
	 * Shared by all instances: each constructor raises it and takes the new value as its instance
	 * number.
	 */
	private static int pPianoCount = 0;
	private int pPianoInstance;
	
	// Keyboard params
		
	//default values, but depending on the init!
  public int octave=3;
  /**
   * midiState and midiChannel are only stored by setWidgetParameters; the note messages in this
   * class do not carry them.
   */
  public boolean midiState = false;  
  public int midiChannel = 1;
	/***************** END VARIABLE ********************************/	

	
	/***************************************************************/
	/************************* CONSTRUCTOR *************************/
	/***************************************************************/

	public PPiano()
	{
		pPianoCount++;
		pPianoInstance = pPianoCount;
		address = ROOT_OSC_ADDRESS + ":" + String.valueOf(pPianoInstance);

		OSC_Note_address = address + "/note";
		
		initKeys();
		
		// The pen handlers below receive this widget's own events through these two registrations.
		addPEventListener(this);
		addPMotionEventListener(this);
	}
	
	public void preload()
	{
		// Raises the counter without building keys, so the next constructed widget gets a higher
		// number and address.
		pPianoCount++;
	}
	
	// Set the initial state
	private void initKeys()
	{
		int kNum;
		
		// Actual initialisation
		int[] whiteKeyNum = {0, 2, 4, 5, 7, 9, 11};
		int octaveNumber = 0;
		
    // Left edge of the next white key; the fourteen white keys sit side by side from 0 to 224.
    int x=0;
      
    for (int i = 0; i < OCTAVE; i++)
		{
			//MAIN LOOP
			//All the key per octave
			
			//WHITE KEYS
			for (int j = 0; j < whiteKeyNum.length; j++)
			{
				//per key
				kNum = (i * 12 + whiteKeyNum[j]) + octaveNumber;
				// kNum counts semitones from the lowest key: in the second octave the third white
				// key is 12 + 4 = 16.
				this.whiteKeys.add(new PianoKey(	x,	//X
                                        0,	//Y
                                        KEY_WIDTH,	//WIDTH
                                        KEY_HEIGHT,	//HEIGHT
                                        kNum));			//CONSTRUCTOR PROPER.
        x+=KEY_WIDTH;    
      }
		}
    // Restart at the left edge. Each black key is 10 units wide and starts 4 units left of a
    // white-key boundary, so it straddles that boundary: the first one spans 12 to 22 around the
    // boundary at 16.
    x=0;
    // Black keys are 70 / 1.6 = 43.75 high, truncated to 43, which leaves the lower part of the
    // white keys exposed.
    double dekToY=1.6;
    //BLACK KEYS
    for (int i = 0; i < OCTAVE; i++)
		{
			// Semitone of the octave's first key; the black keys add 1, 3, 6, 8 and 10 to it.
			kNum = (i * 12) + octaveNumber;
			// ajout de la touche
      x+=KEY_WIDTH;
			this.blackKeys.add(new PianoKey(	x-4,
                                              0,
                                              10,
                                             (int)(KEY_HEIGHT/dekToY),
                                             kNum+1));

      x+=KEY_WIDTH;
			this.blackKeys.add(new PianoKey(	x-4,
                                             0,
                                             10,
                                            (int)(KEY_HEIGHT/dekToY),
                                             kNum+3));

			// Two steps here, because no black key lies between the third and fourth white keys.
			x+=KEY_WIDTH;
			x+=KEY_WIDTH;
			
			this.blackKeys.add(new PianoKey(	x-4,
                                              0,
                                              10,
                                             (int)(KEY_HEIGHT/dekToY),
                                             kNum+6));

			x+=KEY_WIDTH;
			this.blackKeys.add(new PianoKey(	x-4,
                                              0,
                                              10,
                                             (int)(KEY_HEIGHT/dekToY),
                                             kNum+8));

			x+=KEY_WIDTH;
			
	
			this.blackKeys.add(new PianoKey(	x-4,
                                              0,
                                              10,
                                             (int)(KEY_HEIGHT/dekToY),
                                             kNum+10));
			// Skips the boundary after the seventh white key, which has no black key, so the next
			// octave's first black key sits at 128 - 4 = 124.
			x+=KEY_WIDTH;
    }
    // Black keys first, so they are found before the white keys under them
		keys.addAll(blackKeys);
		keys.addAll(whiteKeys);
	}
	/**************************************************************/
	/********************* SUBSTRATE INTERFACE ********************/
	/**************************************************************/
	
	
	//////Static method - no object
	public static String getDescription()
	{
		return DESCRIPTION;
	}
	public static ImageIcon getThumbIcon()
	{
		return new ImageIcon(ICON_FILENAME);
	}	
	
	// Paint the Widget to the screen
	public void paint(Graphics2D g2)
	{
		Rectangle2D rect = getBoundsInPixels();
		
		g2.translate(rect.getMinX(), rect.getMinY());

		g2.setColor(Color.white);
		g2.fillRect(	0, 
						0, 
						(int) rect.getWidth(), 
						(int) rect.getHeight());
				
		
		// For a 448 by 140 pixel widget, sx = 448 / 224 = 2 and sy = 140 / 70 = 2.
		sx = rect.getWidth() / (KEY_WIDTH*14);
		sy = rect.getHeight() / (KEY_HEIGHT);
		
		g2.scale(sx, sy);
		PianoKey tnt;

		// White keys are drawn first so the black keys painted afterwards cover them where they
		// overlap.
		for (int i = 0; i < whiteKeys.size(); i++)
		{
			tnt = whiteKeys.get(i);
			if (tnt.isNoteOn())
			{
				g2.setColor(KEY_BLUE);
				g2.fill(tnt);
			}
			g2.setColor(Color.black);
			g2.draw(tnt);
		}
		
		// A released black key is filled grey with no outline; a pressed one is filled blue and
		// outlined.
		for (int i = 0; i < blackKeys.size(); i++)
		{
			tnt = blackKeys.get(i);
			if (tnt.isNoteOn())
			{
				g2.setColor(KEY_BLUE);
				g2.fill(tnt);
				g2.setColor(Color.black);
				g2.draw(tnt);
			}
			else
			{
				g2.setColor(Color.GRAY);				
				g2.fill(tnt);
			}
		}
	
		// The scale is undone before the translation, the reverse of the order in which they were
		// applied, so the transform returns to its starting state.
		g2.scale(1 / sx, 1 / sy);
		g2.translate(-rect.getMinX(), -rect.getMinY());
			
	}

	////////PEVENT
	public void penDown(PEvent e)
	{
		theKey = getKey(e.getRelativePositionInMM());
		if (theKey != null)
		{ theKey.on(e.getPressure());
		  OSCMessage mess = new OSCMessage();
		  mess.setAddress(OSC_Note_address);
		  // The note number is kNum plus 12 per octave: with octave 3 the lowest key sends 36 and
		  // key 13 sends 49.
		  mess.addArgument(theKey.getkNum()+(12*octave));
		  mess.addArgument(theKey.getNoteState());
	   	CommunicationManager.sendMessage(mess);
    }
	}

	public void penUp(PEvent e)
	{
		if(theKey != null)
		{ 
			theKey.off();

			OSCMessage mess = new OSCMessage();
		  mess.setAddress(OSC_Note_address);
		  mess.addArgument(theKey.getkNum()+12*octave);
		  mess.addArgument(theKey.getNoteState());
	   	CommunicationManager.sendMessage(mess);
			
      // Cleared so a later release or exit sends no second off message for this key.
      theKey = null;
		}
	}
	
	public void penTapped(PEvent e)
	{
		
	}
	
	public void penDoubleTapped(PEvent e)
	{
		
	}
	
	//////PMOTIONEVENT
	public void penMoved(PEvent e)
	{
		PianoKey tmpKey = getKey(e.getRelativePositionInMM());

		// When the pen slides to another key, the off message for the old key is sent before the
		// on message for the new one. If the pen leaves all keys, theKey is cleared.
		if (theKey != tmpKey)
		{
			if(theKey != null)
			{ 
				theKey.off();
		    OSCMessage mess = new OSCMessage();
		    mess.setAddress(OSC_Note_address);
		    mess.addArgument(theKey.getkNum()+12*octave);
		    mess.addArgument(theKey.getNoteState());
	     	CommunicationManager.sendMessage(mess);
				theKey = null;
      }
			if(tmpKey != null)
			{ 
				theKey = tmpKey;
				theKey.on(e.getPressure());
			  OSCMessage mess = new OSCMessage();
		  	mess.setAddress(OSC_Note_address);
		  	mess.addArgument(theKey.getkNum()+12*octave);
		  	mess.addArgument(theKey.getNoteState());
	   		CommunicationManager.sendMessage(mess);
      }
		}
	}
	public void penEntered(PEvent e)
	{
		// Behaves like penDown: the key under the pen is held and an on message is sent.
		theKey = getKey(e.getRelativePositionInMM());

		if(theKey != null)
		{ 
			theKey.on(e.getPressure());
			OSCMessage mess = new OSCMessage();
		  mess.setAddress(OSC_Note_address);
		  mess.addArgument(theKey.getkNum()+12*octave);
		  mess.addArgument(theKey.getNoteState());
	   	CommunicationManager.sendMessage(mess);
		}
	}
	
	public void penExited(PEvent e)
	{
		if(theKey != null)
		{
			theKey.off();
			
			OSCMessage mess = new OSCMessage();
		  mess.setAddress(OSC_Note_address);
		  mess.addArgument(theKey.getkNum()+12*octave);
		  mess.addArgument(theKey.getNoteState());
	   	CommunicationManager.sendMessage(mess);
			
			theKey = null;
		}
	}
	

	/*************************************************************************/
	/************************** PIANOWIDGET UTILITYS *************************/
	/*************************************************************************/
		
	// Return the key at the given position
	public PianoKey getKey(Point2D point)
	{
		// The millimetre position is turned into pixels and divided by the last paint's sx and sy
		// to give unscaled key units. Point then rounds both coordinates to whole units before the
		// hit test.
		Point p = new Point();
	
		p.setLocation(
					UnitConverter.fromMMToPixels((float)point.getX()) / sx,
					UnitConverter.fromMMToPixels((float)(point.getY() / sy)));

		// The first match wins, so a black key is returned where it overlaps a white key; null
		// means no key is under the point.
		for (int i = 0; i < keys.size(); i++)
		{	
			if (keys.get(i).contains(p))
			{ return keys.get(i); }
		}

		return null;
	}


	// Decrement the instance count
public void finalize()
	{
		// Only the most recently numbered instance gives its number back, letting the next widget
		// reuse it.
		if (pPianoInstance == pPianoCount) pPianoCount--;
	}
	
	/******************************************************/
	/********************* PARAMS *************************/
	/******************************************************/

	public boolean enableParamFrame()
	{
		return true;
	}
	
	public void setWidgetParameters(KeyboardParamPanel keyboardPan)
	{
		// We need to get the parameters from the pane.
		boolean b = false;
		
		// The new octave applies to messages sent from now on, including the off message of a key
		// held during the change.
		octave = keyboardPan.getOctave();
		midiChannel = keyboardPan.getMidiChannel();
		midiState = keyboardPan.getMidiStatus();
			
		System.out.println("octave:: "+ octave+
				" midichannel: "+midiChannel+" midiState: "+midiState);
	
	}
	public JComponent getParametersPanel()
	{
		return new KeyboardParamPanel(this);
	}
}
