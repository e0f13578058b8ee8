/*
 * Handles a note drawn on a staff without a pitch, together with its own stem component. Its
 * vertical offset comes from the clef and the note's display step and octave. The shape is a small
 * square.
 */
package fr.weldalor.insitu.project.musicxml.score.components;

import org.audiveris.proxymusic.Clef;
import org.audiveris.proxymusic.Note;
import org.audiveris.proxymusic.Unpitched;

import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.project.musicxml.MXMLScoreException;

import java.awt.geom.Rectangle2D;

public class PMXMLUnpitchedNoteComponent extends PMXMLAbstractNoteComponent {

	private PMXMLStemComponent stem;

	public PMXMLUnpitchedNoteComponent(PMXMLStaffMeasureComponent staffMeasure, Note note, boolean createdByUser) {
		super(staffMeasure, note);
		
		this.createdByUser = createdByUser;
		// The stem component is built from the note's Stem. It does nothing while that Stem or its
		// default-y is null.
		this.stem = new PMXMLStemComponent(this, note.getStem());
		//set individual paint
		setPaint(true);
	}

	@Override
	public void computeCoordinates() throws MXMLScoreException {
		super.computeCoordinates();
		// The stem is computed after the superclass, because it reads this note's x.
		this.stem.computeCoordinates();
	}

	@Override
	public void makeShape() {
		double coeff = MusicXMLParser.MXML_SCALE;
		// Builds a 10 by 10 square with y at its vertical centre.
		setShapeInMM(new Rectangle2D.Double(x * coeff, (y - 5) * coeff, 10 * coeff, 10 * coeff));
	}

	/**
	 * Vertical offset of the note, from the clef line, clef sign,
	 * display step and display octave.
	 */
	@Override
	public double noteOrdinate() {

		Unpitched unpitched = xmlNote.getUnpitched();
		Clef clef = this.staffMeasure.getClef();

		double res = 0;

		// Offset is 10 per staff line and 5 per step. Larger values go with lower pitches.
		if (clef.getLine() != null) {
			res += (this.staffMeasure.getStaffSystem().getStaff().getStaffLineNumber() - clef.getLine().intValue()) * 10;
		}

		switch (clef.getSign()) {
		case F:
			res -= 40;
			break;
		case C:
			res -= 20;
			break;
		case PERCUSSION:
			res -= 10;
			break;
		default:
			break;
		}

		// G takes the default branch and adds 0. C adds 20, the lowest step of the octave.
		switch (unpitched.getDisplayStep()) {
		case A:
			res -= 5;
			break;
		case B:
			res -= 10;
			break;
		case C:
			res += 20;
			break;
		case D:
			res += 15;
			break;
		case E:
			res += 10;
			break;
		case F:
			res += 5;
			break;
		default:
			break;
		}

		res += (4 - unpitched.getDisplayOctave().intValue()) * 35;

		// A clef octave change moves the offset by 35 per octave.
		if (clef.getClefOctaveChange() != null) {
			res += clef.getClefOctaveChange().intValue() * 35;
		}

		return res;
	}

}
