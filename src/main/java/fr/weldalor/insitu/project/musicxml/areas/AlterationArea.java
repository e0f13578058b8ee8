/*
 * A fixed-size zone to the left of a note that turns handwritten accidentals into that note's
 * accidental. Each new stroke is taken out of this area and given to whichever alteration area in
 * the same staff measure has its centre nearest the stroke centroid. That area runs symbol
 * recognition on all its collected strokes. On a match it sets the accidental, clears its strokes
 * and asks the measure to update its alterations.
 */
package fr.weldalor.insitu.project.musicxml.areas;

import org.audiveris.proxymusic.AccidentalValue;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.pui.components.music.hwr.SymbolRecognizer;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLAbstractNoteComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLNoteComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLPageComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;

public class AlterationArea extends AbstractArea {
	
	private PMXMLNoteComponent note;
	
	public AlterationArea(PMXMLNoteComponent note) {
		super();
		priority = 4;
		this.note = note;
	}
	
	@Override
	public void paintOnScreen(Graphics g){
		if (paint == false) return;
		
		Graphics2D g2 =  (Graphics2D)g;
		
		g2.setColor(Color.GRAY);
		g2.setStroke(new BasicStroke(2.0f));

		Shape s = getShapeInPixels();
		g2.draw(s);
	}


	@Override
	protected void computeX() {
		// Forms a 40 by 40 box in score units, with its right edge at the note's x and its
		// vertical centre at the note's y; e.g. a note at (300,120) gives x 260 to 300 and y 100
		// to 140.
		x = note.getX() - 40.0;
		
	}

	@Override
	protected void computeY() {
		y = note.getY() - 20.0;
	}

	@Override
	protected void computeWidth() {
		width = 40.0;
	}

	@Override
	protected void computeHeight() {
		height = 40.0;
	}
		
	/**
	 * Offsets in semitones, as in MusicXML alter values: sharp +1, flat -1, natural 0, quarter
	 * sharp +0.5, three-quarters sharp +1.5; any other accidental gives 0.
	 */
	public static double alterationValueFromAccidental(AccidentalValue accidentalValue) {
		double res = 0.0;
		switch (accidentalValue) {
			case SHARP:
				res = 1.0;
				break;
			case NATURAL:
				res = 0.0;
				break;
			case FLAT:
				res = -1.0;
				break;
			case QUARTER_SHARP:
				res = 0.5;
				break;
			case THREE_QUARTERS_SHARP:
				res = 1.5;
				break;
			default:
				break;
		}
		return res;
	}

	private void applyAlteration(int alteration) {
		System.out.println("multistroke cardinal : " + multiStroke.getStrokes().size());
		// Recogniser codes 0 to 4 map to sharp, flat, natural, quarter sharp and three-quarters
		// sharp. Any other code returns early and keeps the strokes, so later strokes can complete
		// the sign.
		switch(alteration) {
			case 0:
				note.setAccidental(AccidentalValue.SHARP);
				break;
			case 1:
				note.setAccidental(AccidentalValue.FLAT);
				break;
			case 2:
				note.setAccidental(AccidentalValue.NATURAL);
				break;
			case 3:
				note.setAccidental(AccidentalValue.QUARTER_SHARP);
				break;
			case 4:
				note.setAccidental(AccidentalValue.THREE_QUARTERS_SHARP);
				break;
			default:
				System.out.println("No alteration symbol recognized");
				return;
		}
		// A recognised sign is done with: the next strokes start a new one.
		multiStroke.getStrokes().clear();
		note.getStaffMeasure().updateAlterations();
	}
	
	private AlterationArea findClosestAlterationArea(Point2D centroid) {
		// Distances are measured in millimetres from centre to centre. This area stays the answer
		// unless another is strictly closer, so a tie keeps this area. Notes in the measure that
		// are not PMXMLNoteComponent are skipped.
		AlterationArea res = this;
		double minDistance = centroid.distance(getCenterXInMM(), getCenterYInMM());
		for(PMXMLAbstractNoteComponent noteInMeasure : note.getStaffMeasure().getNotes()) {
			if(noteInMeasure instanceof PMXMLNoteComponent) {
				AlterationArea alterationArea = ((PMXMLNoteComponent) noteInMeasure).getAlterationArea();
				if(centroid.distance(alterationArea.getCenterXInMM(), alterationArea.getCenterYInMM()) < minDistance) {
					minDistance = centroid.distance(alterationArea.getCenterXInMM(), alterationArea.getCenterYInMM());
					res = alterationArea;
				}
			}
		}
		return res;
	}

	@Override
	protected void onStrokeCreated(PStrokeEvent e) {
		// processStrokeCreated has already appended the stroke here; removing it first keeps it
		// from being counted twice when this area is also the closest one.
		removeLastNStrokes(1);
		// the stroke is moved to the alteration area of the closest note
		AlterationArea area = findClosestAlterationArea(e.getStroke().getCentroidinMM());
		area.multiStroke.addPenStroke(e.getStroke());
		area.applyAlteration(SymbolRecognizer.getPitchSymbol(area.multiStroke));
		// Set even when no sign is recognised, so areas that check this flag treat the stroke as
		// used.
		PMXMLPageComponent.eventAlreadyTreated = true;
	}
}
