/*
 * Recognizes a deletion mark, a horizontal stroke crossed by a later vertical stroke that ends
 * right of the horizontal stroke's midpoint. process deletes every note lying strictly within the
 * horizontal stroke's x extent, in all staff measures of the system, from both the XML measure and
 * the component lists. It then discards the strokes that formed the mark.
 */
package fr.weldalor.insitu.project.musicxml.score.symbols;

import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.PointUtilities;
import fr.weldalor.insitu.project.musicxml.areas.BelowStaffArea;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLAbstractNoteComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLStaffMeasureComponent;

import java.util.ArrayList;
import java.util.List;

public class DeletionSymbol extends BasicSymbol{

	private BelowStaffArea area;
	private PenStroke last,beforeLast;

	public DeletionSymbol(BelowStaffArea relatedArea){
		this.area=relatedArea;
		this.last=this.area.getLast();
		this.beforeLast=this.area.getBeforeLast();
	}

	@Override
	public boolean recognize() {
		boolean result = false;

		if (this.last!=null && this.beforeLast!=null && this.last.intersects(this.beforeLast)) {
			//the last stroke is vertical and the one before is horizontal
			if(this.last.isVerticalLine(10) && this.beforeLast.isHorizontalLine(10)){
				//And the vertical stroke ends right of the middle of the horizontal one
				if(this.last.getLastPoint().getPosition().getX()>PointUtilities.getMiddle(beforeLast.getFirstPoint().getPosition(), beforeLast.getLastPoint().getPosition()).getX()){
					result = true;
				}
			}
		}

		return result;
	}

	@Override
	public void process() {
		List<PMXMLAbstractNoteComponent> deletingNotes=new ArrayList<PMXMLAbstractNoteComponent>();
		for(PMXMLStaffMeasureComponent sm : this.area.getStaffSystem().getStaffMeasures()){

			for(PMXMLAbstractNoteComponent note : sm.getNotes()){
				// Strict bounds: with the stroke spanning 20 to 60 mm, a note at 25 to 28 is
				// deleted, while one at 58 to 61 is kept.
				if(note.getMinXInMM()>this.beforeLast.getMinXInMM() && note.getMaxXInMM()<this.beforeLast.getMaxXInMM()){
					System.out.println("Deleting "+note+"("+note.getXmlNote()+")");
					System.out.println("Associated measure of size : "+sm.getXmlMeasure().getNoteOrBackupOrForward().size());
					// The XML note is taken out of the measure content here. The component itself
					// is removed after the loop.
					sm.getXmlMeasure().getNoteOrBackupOrForward().remove(note.getXmlNote());
					deletingNotes.add(note);
				}
			}
			//Removed after the loop to avoid a concurrent modification; delete also takes the
			//component off the score and out of the region index
			for(PMXMLAbstractNoteComponent deleteNote : deletingNotes){
				sm.getNotes().remove(deleteNote);
				deleteNote.delete();
			}
			// The list is cleared per measure, so that later measures do not try to remove notes
			// that belong to earlier ones.
			deletingNotes.clear();

		}
		// Drops the newest entry of the page's unused strokes, then the two strokes of the mark
		// from the area.
		this.area.getStaffSystem().getSystem().getMXMLpage().unusedStrokes.remove(this.area.getStaffSystem().getSystem().getMXMLpage().unusedStrokes.size()-1);
		this.area.removeLastNStrokes(2);
		
	}
	
	public static boolean recognizeAndProcess(BelowStaffArea relatedArea) {
		DeletionSymbol deletionSymbol=new DeletionSymbol(relatedArea);
		if(deletionSymbol.recognize()){
			deletionSymbol.process();
			return true;
		}
		return false;
	}
	

}
