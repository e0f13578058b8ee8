/*
 * A zone as wide as a staff system that runs from the bottom of its staff down by the system's
 * below-staff distance. Strokes in it are tested as deletion, crescendo and diminuendo symbols.
 * Testing stops at the first match. A match, or a flag already set by another area, marks the
 * event as handled and removes the previous stroke from the page's unused strokes.
 */
package fr.weldalor.insitu.project.musicxml.areas;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.project.musicxml.PXMLScoreSubstrate;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLPageComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLStaffSystemComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLSystemComponent;
import fr.weldalor.insitu.project.musicxml.score.symbols.CrescendoSymbol;
import fr.weldalor.insitu.project.musicxml.score.symbols.DeletionSymbol;
import fr.weldalor.insitu.project.musicxml.score.symbols.DiminuendoSymbol;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

public class BelowStaffArea extends AbstractArea {
	
	private PMXMLStaffSystemComponent staffSystem;

	public BelowStaffArea(PMXMLStaffSystemComponent staffSystem) {
		super();
		priority = 3;
		this.staffSystem = staffSystem;
		setPaint(PXMLScoreSubstrate.debug);
	}
	
	@Override
	public void paintOnScreen(Graphics g){
		if (paint == false) return;
		// Only the outline of the staff at index 1 in its system is drawn, in green.
		if(staffSystem.getStaff().getStaffIndexInSystems() == 1) {
			Graphics2D g2 =  (Graphics2D)g;
			float dash[] = {10.0f};  

			g2.setStroke(new BasicStroke(2.0f));
			g2.setColor(Color.GREEN);
			
			Shape s = getShapeInPixels();
			g2.draw(s);
		}
	}

	@Override
	protected void computeX() {
		x = staffSystem.getX();
	}

	@Override
	protected void computeY() {
		y = staffSystem.getY() + staffSystem.getStaff().getHeight();
	}

	@Override
	protected void computeWidth() {
		width = staffSystem.getWidth();
	}

	@Override
	protected void computeHeight() {
		int i = staffSystem.getStaff().getStaffIndexInSystems();
		PMXMLSystemComponent syst = staffSystem.getSystem();
		// Height is the gap the system reports below the staff at this staff's index.
		height = syst.getBelowStaffDistance(i);
	}

	public PMXMLStaffSystemComponent getStaffSystem() {
		return staffSystem;
	}

	@Override
	protected void onStrokeCreated(PStrokeEvent e) {
		PMXMLPageComponent page = staffSystem.getSystem().getMXMLpage();
		// Short-circuit order means deletion is tried first, then crescendo, then diminuendo; none
		// is tried if the flag is already set.
		if(PMXMLPageComponent.eventAlreadyTreated
				|| DeletionSymbol.recognizeAndProcess(this)
				|| CrescendoSymbol.recognizeAndProcess(this)
				|| DiminuendoSymbol.recognizeAndProcess(this)) {
			PMXMLPageComponent.eventAlreadyTreated = true;
			// beforeLast is the stroke that came before the current one in this area.
			page.unusedStrokes.remove(beforeLast);
		}
	}
}
