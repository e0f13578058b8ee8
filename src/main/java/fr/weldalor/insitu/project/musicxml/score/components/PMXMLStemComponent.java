package fr.weldalor.insitu.project.musicxml.score.components;

import org.audiveris.proxymusic.Stem;
import org.audiveris.proxymusic.StemValue;

import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.project.musicxml.PXMLScoreSubstrate;

import java.awt.geom.Rectangle2D;

public class PMXMLStemComponent extends PMXMLAbstractComponent {

	private PMXMLAbstractNoteComponent note;
	private Stem stem;

	public PMXMLStemComponent(PMXMLAbstractNoteComponent note, Stem stem) {
		super(note.score);
		this.note = note;
		this.stem = stem;

		if (PXMLScoreSubstrate.debug) {
			setPaint(true);
		}

	}

	@Override
	public void computeCoordinates() {

		// Without a stem or its default-y, x, y and the shape keep their previous values. A stem
		// value other than UP or DOWN also leaves x unchanged.
		if (stem != null && stem.getDefaultY() != null) {
			if (stem.getValue() == StemValue.UP) {
				//place stem x at note x + 12.5. Hardcoded!!!!
				//avoid to hardcode?
				this.x = note.getX() + 12.5;
			} else if (stem.getValue() == StemValue.DOWN) {
				//same x as the note
				this.x = note.getX();
			}
			// MusicXML default-y grows upward, so it is subtracted from the measure top to give a
			// downward ordinate.
			this.y = note.getStaffMeasure().getY() - stem.getDefaultY().doubleValue();

			makeShape();
		}

	}

	public void makeShape() {
		//rectangle of size 1,1 mm, to see in the debug mode
		double coeff = MusicXMLParser.MXML_SCALE;
		setShapeInMM(new Rectangle2D.Double(x * coeff, y * coeff, 1 , 1));
	}

}
