/*
 * A zone over one measure of one staff, extended above and below the staff by half of each of the
 * system's gaps. Strokes in it are tested as notes, then as chords. It has priority 1. If the
 * handled flag is already set, recognition is skipped.
 */
package fr.weldalor.insitu.project.musicxml.areas;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.project.musicxml.PXMLScoreSubstrate;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLPageComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLStaffMeasureComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLSystemComponent;
import fr.weldalor.insitu.project.musicxml.score.symbols.ChordSymbol;
import fr.weldalor.insitu.project.musicxml.score.symbols.NoteSymbol;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

public class StaffArea extends AbstractArea {
	
	private PMXMLStaffMeasureComponent staffMeasure;

	public StaffArea(PMXMLStaffMeasureComponent staffMeasure) {
		super();
		priority = 1;
		this.staffMeasure = staffMeasure;
		setPaint(PXMLScoreSubstrate.debug);
	}
	
	@Override
	public void paintOnScreen(Graphics g){
		if (paint == false) return;
		// Only outlines for the staff at index 0 are drawn, in red.
		if(staffMeasure.getStaffSystem().getStaff().getStaffIndexInSystems() == 0) {
			Graphics2D g2 =  (Graphics2D)g;
			float dash[] = {10.0f};  

			g2.setStroke(new BasicStroke(2.0f));
			g2.setColor(Color.RED);
			
			Shape s = getShapeInPixels();
			g2.draw(s);
		}
	}
	
	@Override
	protected void computeX() {
		x = staffMeasure.getX();
	}

	@Override
	protected void computeY() {
		int i = staffMeasure.getStaffSystem().getStaff().getStaffIndexInSystems();
		PMXMLSystemComponent syst = staffMeasure.getStaffSystem().getSystem();
		// The top edge sits half the above-staff gap over the measure's y; e.g. y=200 and a gap of
		// 60 give 170.
		y = staffMeasure.getY()-syst.getAboveStaffDistance(i)/2.0;
	}
	
	@Override
	protected void computeWidth() {
		// Width comes from the whole measure, not from the staff measure.
		width = staffMeasure.getMeasure().getWidth();
	}

	@Override
	protected void computeHeight() {
		int i = staffMeasure.getStaffSystem().getStaff().getStaffIndexInSystems();
		PMXMLSystemComponent syst = staffMeasure.getStaffSystem().getSystem();
		// Adds half of each gap to the staff height; e.g. gaps of 60 above and 80 below with a
		// staff height of 40 give 30+40+40=110.
		height = syst.getAboveStaffDistance(i)/2.0+
				syst.getBelowStaffDistance(i)/2.0+
				staffMeasure.getStaffSystem().getStaff().getHeight();
	}

	public PMXMLStaffMeasureComponent getStaffMeasure() {
		return staffMeasure;
	}

	@Override
	protected void onStrokeCreated(PStrokeEvent e) {
		// A note match stops the chord test; either match sets the flag for the areas that check
		// it later.
		if(PMXMLPageComponent.eventAlreadyTreated
				|| NoteSymbol.recognizeAndProcess(this)
				|| ChordSymbol.recognizeAndProcess(this)) {
			PMXMLPageComponent.eventAlreadyTreated = true;
		}
		// Prints the stroke's first point and the measure's y in millimetres, so the two can be
		// compared.
		System.out.println(e.getStroke().getFirstPoint().getPositionInMM());
		System.out.println(staffMeasure.getY()* MusicXMLParser.MXML_SCALE);
	}
}
