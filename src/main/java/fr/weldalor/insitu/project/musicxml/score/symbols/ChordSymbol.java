/*
 * Marks notes crossed by one roughly vertical stroke as a chord. recognize collects the notes of
 * the area's staff measure whose left or right notehead edge lies within 1 mm of the stroke's
 * centroid x, and accepts the stroke only with two or more notes. process sorts those notes and
 * sets the MusicXML chord element on all but the first. recognizeAndProcess runs the two in that
 * order.
 */
package fr.weldalor.insitu.project.musicxml.score.symbols;

import org.audiveris.proxymusic.Empty;

import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.project.musicxml.areas.StaffArea;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLAbstractNoteComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLNoteComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLPageComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChordSymbol extends BasicSymbol {

	private StaffArea area;
	private PenStroke stroke;
	private List<PMXMLNoteComponent> chordNotes;
	
	public ChordSymbol(StaffArea area){
		this.area=area;
		this.stroke=area.getLast();
		
		chordNotes=new ArrayList<PMXMLNoteComponent>();
		
	}

	@Override
	public boolean recognize() {
		System.out.println("[Chord recognition beginning]");
		boolean result = false;

		//Don't treat several times the same note
		if (!PMXMLPageComponent.eventAlreadyTreated) {
			//IF more or less vertical
			if(this.stroke.isVerticalLine(10)){
				
				double dist;
				double strokeXInMM=this.stroke.getCentroidinMM().getX();
				
				//We check the abcissa distance to the notehead
				for(PMXMLAbstractNoteComponent note  :  this.area.getStaffMeasure().getNotes()){
					
					// Distance to the nearer vertical edge of the notehead bounds. With centroid
					// 50.4, note x 50 and width 2, min(0.4, 1.6) = 0.4 < 1, so the note is
					// included.
					dist=Math.min(  Math.abs(strokeXInMM - note.getBoundsInMM().getX()), Math.abs(strokeXInMM - (note.getBoundsInMM().getX()+note.getWidthInMM()))  );
					if(note instanceof PMXMLNoteComponent && dist<1 && !this.chordNotes.contains(note)){
						this.chordNotes.add((PMXMLNoteComponent)note);
					}
				}

			}
			// A single crossed note is not a chord.
			if(this.chordNotes.size()>1)
			{
				result = true;
			}
		}

		return result;
	}

	@Override
	public void process() {
		System.out.println("Processing chord for "+this.chordNotes.size()+" notes");

		//Sort the notes; every note after the first one is marked as part of the chord
		Collections.sort(this.chordNotes);

		for(int i=1; i<this.chordNotes.size() ; i++){				
			Empty e=new Empty();

			this.chordNotes.get(i).getXmlNote().setChord(e);
		}

	}
	
	public static boolean recognizeAndProcess(StaffArea area){
		ChordSymbol chordSymbol=new ChordSymbol(area);
		if(chordSymbol.recognize()){
			chordSymbol.process();
			return true;
		}
		return false;
	}

}
