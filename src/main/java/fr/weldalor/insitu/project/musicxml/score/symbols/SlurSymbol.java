/*
 * Recognizes a pen stroke that starts and ends on two different notes of the same staff as a slur,
 * then writes a START/STOP slur pair onto those notes. recognize looks up note regions under both
 * end points in the R-tree for the page orientation. It stores the matched notes in fields that
 * process and addSlurs then read, so process must follow a successful recognize. Both halves share
 * a slur number chosen by the score.
 */
package fr.weldalor.insitu.project.musicxml.score.symbols;

import org.audiveris.proxymusic.AboveBelow;
import org.audiveris.proxymusic.Slur;
import org.audiveris.proxymusic.StartStopContinue;

import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLNoteComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLPageComponent;

import java.util.List;

public class SlurSymbol extends BasicSymbol {
	
	/**
	 * Upper bound on the stroke's duration, in the units of the points' getTime values; a duration
	 * equal to it is rejected.
	 */
	private static final double MAX_DELAY = 5000.0;
	/**
	 * Minimum straight-line distance in millimetres between the first and last points; exactly 3
	 * mm is rejected.
	 */
	private static final double MIN_ELOIGNEMENT_IN_MM = 3.0;
	
	private PenStroke stroke;
	private PMXMLNoteComponent startNote;
	private PMXMLNoteComponent endNote;
	
	
	
	public SlurSymbol(PenStroke stroke) {
		this.stroke = stroke;
	}

	@Override
	public boolean recognize() {
		System.out.println("[Slur recognition beginning]");
		
		
		// isPortrait must be set before this call, because it selects which R-tree is searched.
		RTreePRegionMemoryManager manager = RTreePRegionMemoryManager.getInstance(isPortrait);
		List<PRegionNode> firstPointContainers = manager.getContainerNodes(stroke.getFirstPoint().getPosition());
		List<PRegionNode> lastPointContainers = manager.getContainerNodes(stroke.getLastPoint().getPosition());
		
		// When several note regions hold the point, the last one in the list wins.
		for (PRegionNode node : firstPointContainers) {
			if (node.getComponent() instanceof PMXMLNoteComponent) {
				startNote = (PMXMLNoteComponent)node.getComponent();
			}
		}
		
		for (PRegionNode node : lastPointContainers) {
			if (node.getComponent() instanceof PMXMLNoteComponent) {
				endNote = (PMXMLNoteComponent)node.getComponent();
			}
		}
		
		// Rejected unless both ends hit notes, the notes differ, they share a staff, the ends are
		// more than 3 mm apart, and the stroke took less than MAX_DELAY.
		if (startNote == null || endNote == null || startNote == endNote ||
				startNote.getStaffMeasure().getStaffSystem().getStaff() != endNote.getStaffMeasure().getStaffSystem().getStaff() ||
				stroke.getFirstPoint().getPositionInMM().distance(stroke.getLastPoint().getPositionInMM()) <= MIN_ELOIGNEMENT_IN_MM ||
				stroke.getLastPoint().getTime() - stroke.getFirstPoint().getTime() >= MAX_DELAY)
			return false;
		
		
		
		
		
		return true;
	}

	@Override
	public void process() {
		AboveBelow placement;
		
		// The slur is placed ABOVE when the stroke reaches further right than the right edge of
		// both notes; otherwise it is placed BELOW.
		if (stroke.getMaxXInMM() > Math.max( startNote.getMaxXInMM(), endNote.getMaxXInMM()))
			placement = AboveBelow.ABOVE;
		else
			placement = AboveBelow.BELOW;
		
		
		Slur startSlur = makeSlur(StartStopContinue.START, placement);
		Slur endSlur = makeSlur(StartStopContinue.STOP, placement);
		
		addSlurs(startSlur, endSlur);
		
		
		PMXMLPageComponent.eventAlreadyTreated = true;
		
		System.err.println("NEW SLUR ADDED");
	}
	
	
	private static Slur makeSlur(StartStopContinue slurType, AboveBelow slurPlacement) {
		Slur slur = new Slur();
		slur.setType(slurType);
		slur.setPlacement(slurPlacement);
		return slur;
	}
	
	
	private void addSlurs (Slur startSlur, Slur endSlur) {
		// Both halves carry the same number, which is how MusicXML pairs a slur's start with its
		// stop.
		int n = startNote.getStaffMeasure().getStaffSystem().getStaff().getPart().getScore().findFreeSlursNumber(startNote, endNote);
		
		startSlur.setNumber(n);
		endSlur.setNumber(n);
		
		startNote.addSlur(startSlur);
		endNote.addSlur(endSlur);
	}


	public static void recognizeAndProcess(PenStroke penStroke, boolean portrait) {
		SlurSymbol slurSymbol = new SlurSymbol(penStroke);
		// The symbol is never attached, so it takes the orientation of the page it was drawn on.
		slurSymbol.setPortrait(portrait);
		// process runs only after recognize succeeds, since it relies on startNote and endNote
		// being set.
		if(slurSymbol.recognize()) {
			slurSymbol.process();
		}
	}

}
