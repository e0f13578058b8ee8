package fr.weldalor.insitu.project.musicxml.score.components;

import org.audiveris.proxymusic.Accidental;
import org.audiveris.proxymusic.AccidentalValue;
import org.audiveris.proxymusic.Clef;
import org.audiveris.proxymusic.Notations;
import org.audiveris.proxymusic.Note;
import org.audiveris.proxymusic.NoteType;
import org.audiveris.proxymusic.Pitch;
import org.audiveris.proxymusic.Slur;
import org.audiveris.proxymusic.Step;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.live.player.MidiPlayer;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.project.musicxml.MXMLScoreException;
import fr.weldalor.insitu.project.musicxml.areas.AlterationArea;
import fr.weldalor.insitu.project.musicxml.interfaces.ISelectable;
import fr.weldalor.insitu.project.musicxml.misc.MXMLNoteType;
import fr.weldalor.insitu.project.musicxml.substrates.PMXMLNoteTypeSelector;

import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;

public class PMXMLNoteComponent extends PMXMLAbstractNoteComponent implements PEventListener, ISelectable
{


	private PMXMLStemComponent stem;

	private AlterationArea alterationArea;

	/**
	 * Creating a note also creates its stem and alteration area. The note registers itself as its
	 * own listener so it gets its own pen events.
	 */
	public PMXMLNoteComponent(PMXMLStaffMeasureComponent staffMeasure, Note note, boolean createdByUser)
	{
		super(staffMeasure, note);
		this.stem = new PMXMLStemComponent(this, note.getStem());

		this.alterationArea = new AlterationArea(this);

		this.createdByUser = createdByUser;
		this.addPEventListener(this);
		
		this.setPaint(true);
	}
	
	@Override
	public void computeCoordinates() throws MXMLScoreException
	{
		super.computeCoordinates();
		stem.computeCoordinates();
	}

	@Override
	public void makeShape()
	{
		double scale = MusicXMLParser.MXML_SCALE;
		// A 10 by 10 square with its left edge at x, centred vertically on y (y-5 to y+5), scaled
		// to millimetres.
		this.setShapeInMM(new Rectangle2D.Double(x*scale, (y-5)*scale, 10*scale, 10*scale));

		alterationArea.makeShape();
	}

	public void linkComponent(PComponent parentComponent)
	{
		parentComponent.addChild(this);
		this.setParent(parentComponent);
		// The alteration area is attached to the same parent as the note, as a sibling, not as a
		// child of the note.
		parentComponent.addChild(alterationArea);
		alterationArea.setParent(parentComponent);
	}

	public void applyAlteration(double alterationValue)
	{
		// Zero sets alter to null, so no alter element is written instead of one with value 0.
		if (alterationValue != 0)
			xmlNote.getPitch().setAlter(BigDecimal.valueOf(alterationValue));
		else
			xmlNote.getPitch().setAlter(null);
	}

	public void setAccidental(AccidentalValue accidentalValue)
	{
		System.err.println("Alteration "+accidentalValue.toString()+" detected.");
		Accidental accidental = new Accidental();
		accidental.setValue(accidentalValue);
		xmlNote.setAccidental(accidental);
	}

	/**
	 * Get the pitch of the note under the form <step><octave>, i.e. in/from MusicXML format
	 * @return The pitch description (in MusicXML format)
	 */
	public String getPitchDescription()
	{
		return xmlNote.getPitch().getStep().toString()+xmlNote.getPitch().getOctave();
	}

	@Override
	public String toString()
	{
		Pitch pitch = xmlNote.getPitch();

		// Dividing the duration by the part's divisions gives the length in quarter notes.
		return pitch.getStep().toString() + pitch.getOctave() + "(duration : "+(xmlNote.getDuration().doubleValue()/staffMeasure.getStaffSystem().getStaff().getPart().getDivisions())+")";
	}

	@Override
	public double noteOrdinate() throws MXMLScoreException
	{
		Pitch pitch = xmlNote.getPitch();
		Clef clef = this.staffMeasure.getClef();

		if (clef==null)
			throw new MXMLScoreException("No clef in staff "+staffMeasure.getStaffSystem().getStaff().getStaffIndexInSystems());

		// Ordinates grow downward in steps of 5 per line or space, so an octave is 35. Example: G
		// clef on line 2 of a 5-line staff gives (5-2)*10 = 30 for G4, and C4 is 30+20 = 50.
		double res = 0;
		if (clef.getLine()!=null)
			res += (staffMeasure.getStaffSystem().getStaff().getStaffLineNumber()-clef.getLine().intValue())*10;

		switch(clef.getSign())
		{
		case G: break;
		case F: res-=40; break;
		case C: res-=20; break;
		case TAB: break; // We NEVER edit tablatures so we ignore their strange clef
		case PERCUSSION: throw new MXMLScoreException("Pitched note in a percussion part");
		default: break;
		}

		switch (pitch.getStep())
		{
		case C: res+=20; break;
		case D: res+=15; break;
		case E: res+=10; break;
		case F: res+=5; break;
		case G: break;
		case A: res-=5; break;
		case B: res-=10; break;
		default: break;
		}
		res += (4-pitch.getOctave())*35;

		if (clef.getClefOctaveChange()!=null)
			res += clef.getClefOctaveChange().intValue()*35;

		return res;
	}

	/**
	 * Positive distances are below C and negative ones above. Returns null for distances that are
	 * not multiples of 5.
	 */
	private static Step stepFromDistance(int distanceToC)
	{
		// A line or a line between 2 lines of the staff is 5 (in the MusicXML coordinate system).
		// A note has pitch C when it is placed 20 under a line (5 for the line and 15 for the
		// conventional "head" of the note, i.e. the middle of the red dot).
		//
		// Therefore, a note has pitch C if and only if (distance to C) % 35 == 0
		switch(distanceToC % 35)
		{
		case 0:
			return Step.C;
		case 5:
			return Step.B;
		case 10:
			return Step.A;
		case 15:
			return Step.G;
		case 20:
			return Step.F;
		case 25:
			return Step.E;
		case 30:
			return Step.D;
		case -5:
			return Step.D;
		case -10:
			return Step.E;
		case -15:
			return Step.F;
		case -20:
			return Step.G;
		case -25:
			return Step.A;
		case -30:
			return Step.B;
		}

		return null;
	}

	/**
	 * Create a new pitch from an ordinate (in the MusicXML coordinate system, note the red dot !).
	 * Needs, of course, a clef !
	 * @param ordinate The ordinate of the note
	 * @param clef The clef of the staff
	 * @return The new pitch
	 */
	public static Pitch pitchFromOrdinate(double ordinate, Clef clef)
	{
		Pitch pitch = new Pitch();

		int y; // This will be the ordinate always matching a pitch (we suppose any note can't
		// be placed at a ordinate over (each on the blue line) or under (each in the middle
		// of the black lines) a staff.

		double mod = ordinate%5;

		// Rounds to the nearest multiple of 5. Java's % keeps the sign of the dividend, so
		// negative ordinates need their own branch. Example: 12 gives 10, 13 gives 15, -12 gives
		// -10 and -13 gives -15.
		if (ordinate>=0)
		{
			if (mod<2.5)
				y = (int)(ordinate-mod);
			else
				y = (int)(ordinate+(5-mod));
		}
		else
		{
			if (mod>-2.5)
				y = (int)(ordinate-mod);
			else
				y = (int)(ordinate+(-5-mod));
		}

		// Requires a clef line. With a G clef on line 2 this is 50, the ordinate of C4 as in
		// noteOrdinate.
		int closestCOrdinate = (5-clef.getLine().intValue())*10;
		int octave = 0;

		switch(clef.getSign())
		{
		case G:
			closestCOrdinate+=20;
			octave = 4;
			break;
		case F:
			closestCOrdinate+=15;
			octave = 3;
			break;
		case C:
			octave = 4;
			break;
		case PERCUSSION: octave = 4; break;
		default: break;
		}

		int distanceToC = y-closestCOrdinate;

		pitch.setStep(stepFromDistance(distanceToC));

		if (clef.getClefOctaveChange()!=null)
			octave+=clef.getClefOctaveChange().intValue();

		// Integer division truncates toward zero. Example: distance -35 gives octave 5 (C5), and
		// distance 5 gives 0 here and then B3 below.
		octave-= (distanceToC/35);
		// Notes below a C, but not on a C itself, belong to the octave underneath
		if (distanceToC%35>0)
			octave--;

		pitch.setOctave(octave);

		return pitch;
	}

	/**
	 * Make a new MXML note of given type and duration (in divisions) and with the given pitch.
	 * @param type The type of note (see {@link MXMLNoteType} for values).
	 * @param divisions The number of divisions per quarter note.
	 * @param pitch The pitch of the note.
	 * @return The new MusicXML note.
	 */
	public static Note makeNote(String type, int divisions, Pitch pitch) throws MXMLScoreException
	{
		Note res = new Note();
		
		double d = MXMLNoteType.noteDurationFromType(type);
		
		System.out.println("Duration : "+d);
		
		// Divisions count per quarter note, so the value is multiplied by 4*divisions. For
		// example, 0.25 with 8 divisions gives 8.
		d*=4*divisions;
		
		System.out.println("New duration : "+d+" with "+divisions+" divisions.");
		
		res.setDuration(BigDecimal.valueOf(d));

		NoteType nt = new NoteType();
		nt.setValue(type);
		res.setType(nt);

		res.setPitch(pitch);

		return res;
	}

	/**
	 * Add the slur to the note, inside a new notations element.
	 * @param slur The slur to add
	 */
	public void addSlur(Slur slur)
	{
		// Each call adds a separate notations element holding only this slur.
		Notations notations = new Notations();
		notations.getTiedOrSlurOrTuplet().add(slur);
		this.getXmlNote().getNotations().add(notations);
	}

	@Override
	public void delete()
	{
		// The alteration area is removed first. The note then leaves the region index, its
		// measure's note list and the MusicXML measure.
		alterationArea.delete();
		RTreePRegionMemoryManager.getInstance(isPortrait).removeNodeFromPComponent(this);
		super.delete();
		staffMeasure.getNotes().remove(this);
		staffMeasure.getXmlMeasure().getNoteOrBackupOrForward().remove(xmlNote);
	}
	
	@Override
	public boolean isCreatedByUser()
	{
		return createdByUser;
	}
	
	public PMXMLStemComponent getStem()
	{
		return stem;
	}
	
	public AlterationArea getAlterationArea()
	{
		return alterationArea;
	}

	@Override
	public void penDown(PEvent e)
	{
		
	}

	@Override
	public void penUp(PEvent e)
	{
		
	}

	@Override
	public void penTapped(PEvent e)
	{
		MidiPlayer player = MidiPlayer.getInstance();
		// getMidiNote counts C5 as 60 where MusicXML counts C4, hence octave + 1; the alter
		// (in semitones) is added on top.
		int alter = xmlNote.getPitch().getAlter() != null ? xmlNote.getPitch().getAlter().intValue() : 0;
	    // Plays for a fixed length of 500, whatever the note's duration.
	    player.playNote(MidiPlayer.getMidiNote(xmlNote.getPitch().getStep().value(),
	            String.valueOf(xmlNote.getPitch().getOctave() + 1)) + alter, 500); // Hardcoded duration !
	}

	@Override
	public void penDoubleTapped(PEvent e)
	{		
		// Only the type element changes. The duration is left as it was.
		if (PMXMLNoteTypeSelector.noteType != xmlNote.getType().getValue())
		{			
			System.out.println("Editing existing note, type switched to " + PMXMLNoteTypeSelector.noteType);
			xmlNote.getType().setValue(PMXMLNoteTypeSelector.noteType);
		}		
	}

	@Override
	public void testButtonAction()
	{
		System.out.println("Test button pressed for "+this);
		
		// The test button deletes the note.
		this.delete();
	}	
}
