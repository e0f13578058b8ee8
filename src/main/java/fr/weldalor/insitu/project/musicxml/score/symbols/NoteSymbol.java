/*
 * Decides whether the last pen stroke in a staff area is a hand-drawn note head, and if so either
 * re-pitches an existing note that the stroke starts inside or inserts a new MusicXML note into
 * the area's staff measure. recognizeAndProcess builds the symbol, runs recognize, then tries
 * overridesExistingNote and falls back to process. process finds the insertion index, and
 * addNewXmlNote builds the note from the type chosen in PMXMLNoteTypeSelector. If the measure has
 * room, addNewXmlNote creates its component and stores its regions in the R-tree. The stroke is
 * fixed once, at construction.
 */
package fr.weldalor.insitu.project.musicxml.score.symbols;

import org.audiveris.proxymusic.Note;

import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.project.musicxml.MXMLScoreException;
import fr.weldalor.insitu.project.musicxml.areas.StaffArea;
import fr.weldalor.insitu.project.musicxml.misc.MXMLNoteType;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLAbstractNoteComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLNoteComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLStaffMeasureComponent;
import fr.weldalor.insitu.project.musicxml.substrates.PMXMLNoteTypeSelector;

import java.math.BigDecimal;
import java.util.Iterator;

public class NoteSymbol extends BasicSymbol {
	private StaffArea area;
	private PenStroke stroke;
	private Note xmlNote;
	private double scale;
	
	/**
	 * Offset in tenths added to the stroke's centre ordinate before it becomes a pitch, both for
	 * new notes and for re-pitched ones.
	 */
	private static final double handWrittenNotesOrdinateAdjustmentInTenths = 2;
	
	
	
	public NoteSymbol(StaffArea relatedArea) {
		area = relatedArea;
		// The stroke under test is whichever stroke is last in the area when the symbol is built;
		// later strokes are not seen.
		stroke = area.getLast();
		// Dividing a millimetre value by scale gives tenths, so multiplying tenths by scale gives
		// millimetres.
		scale = MusicXMLParser.MXML_SCALE;
	}
	
	
	
	@Override
	public boolean recognize() {
		System.out.println("[Note recognition beginning]");
		
		// criterion 1: not a note if it's a line
		if(stroke.isLine()) {
			System.out.println("is line");
			return false;
		}
		
		
		///criterion 3: bounding box must not be too little or too big.
		
		double mm_interline = 10 * scale;
		
		// The tests run in order (line, closure, size, ratio), and the first that fails returns
		// false. The end must come back within 0.2 interline of the start on both axes.
		if(!stroke.comeBackNearFirstPoint(0.2 * mm_interline, 0.2 * mm_interline)){
			System.out.println("Is not coming back to first point");
			return false;
		}
		
		// Each side must lie between 0.25 and 1.8 interlines. If an interline is 2 mm, that is 0.5
		// mm to about 3.6 mm.
		double max_bbox_size_mm = 1.8f * mm_interline;
		double min_bbox_size_mm = 0.25f * mm_interline;
		double height = stroke.getBoundsInMM().getHeight();
		double width = stroke.getBoundsInMM().getWidth();
		
		if( (height > max_bbox_size_mm)  || (width > max_bbox_size_mm)) {
			System.out.println("not correct bbox_size");
			return false;
		}
		
		if( (height < min_bbox_size_mm)  || (width < min_bbox_size_mm)){
			System.out.println("not correct bbox_size");
			return false;
		}
		
		
		// criterion 2: ratio between height and width should stay between 1/4 and 4
		
		if(height > 4 * width || height < width/ 4) {
			System.out.println("not correct bbox_size");
			return false;
		}
		
		return true;
	}
	
	
	// attach the new note prototyped by the stroke to a staff
	private void addNewXmlNote(double noteXInTenths, double noteYInTenths, int noteIndex) throws MXMLScoreException {
		PMXMLStaffMeasureComponent staffMeasure = area.getStaffMeasure();
		// The pitch is computed from the ordinate relative to the measure's top, so the same
		// stroke height gives different pitches under different clefs.
		xmlNote = PMXMLNoteComponent.makeNote(PMXMLNoteTypeSelector.noteType, staffMeasure.getStaffSystem().getStaff().getPart().getDivisions(), 
				PMXMLNoteComponent.pitchFromOrdinate(noteYInTenths - staffMeasure.getY(), staffMeasure.getClef()));
		
		
		// A duration below one division cannot be expressed, so the part's divisions are
		// multiplied by 1/duration, truncated to int, and the duration is then recomputed from the
		// type. For example, divisions 1 and a duration of 0.5 become divisions 2.
		if (xmlNote.getDuration().doubleValue() < 1) {
			staffMeasure.getStaffSystem().getStaff().getPart().setDivisions(
					(int) (staffMeasure.getStaffSystem().getStaff().getPart().getDivisions() / xmlNote.getDuration().doubleValue())
					);
			
			xmlNote.setDuration(BigDecimal.valueOf(MXMLNoteType.noteDurationFromType(xmlNote.getType().getValue())
						  * staffMeasure.getStaffSystem().getStaff().getPart().getDivisions() * 4));
			
		}
		
		
		// default-x is stored relative to the measure's left edge and shifted 5 tenths left of the
		// stroke's centre.
		xmlNote.setDefaultX(BigDecimal.valueOf(noteXInTenths - staffMeasure.getX() - 5));
		
		// Only when the measure reports room for this duration is the note inserted; otherwise
		// only a message is printed.
		if (staffMeasure.createAvailableDuration(xmlNote.getDuration().doubleValue())) {

			// An index of -1 appends the note. Because indexOf also returns -1 when the
			// neighbour's XML note is absent, that case appends too.
			if (noteIndex == -1)
				staffMeasure.getXmlMeasure().getNoteOrBackupOrForward().add(xmlNote);
			else
				staffMeasure.getXmlMeasure().getNoteOrBackupOrForward().add(noteIndex, xmlNote);
			
			PMXMLNoteComponent n = new PMXMLNoteComponent(staffMeasure, xmlNote, true);
			n.linkComponent(staffMeasure.getParent());
	
			// A coordinate failure is only printed, and the note is still added and shaped.
			try {
				n.computeCoordinates();
			} catch (MXMLScoreException e) {
				e.printStackTrace();
			}
			staffMeasure.addNote(n);
			n.makeShape();
	
			// Both the note's region and its alteration area go into the R-tree for this page
			// orientation. SlurSymbol later looks up notes under a stroke's ends in the same tree.
			RTreePRegionMemoryManager.getInstance(area.isPortrait()).storeNode(new PRegionNode(n));
			RTreePRegionMemoryManager.getInstance(area.isPortrait()).storeNode(new PRegionNode(n.getAlterationArea()));
			System.err.println("NOTE ADDED");
		} else {
			System.err.println("Cannot add this note in this measure");
		}
	}
	
	
	
	
	@Override
	public void process() {
		// Attach the note to the corresponding parent
		
		// calcul de la hauteur de la note
		double centerY = stroke.getBoundsInMM().getCenterY() / scale + handWrittenNotesOrdinateAdjustmentInTenths;
		double centerX = stroke.getBoundsInMM().getCenterX() / scale;
		
		PMXMLStaffMeasureComponent sm = area.getStaffMeasure();
		
		
		//To do : decompte de la durée occupée ici
		
		
		// insert before the first note lying to the right of the stroke
		for (PMXMLAbstractNoteComponent note : sm.getNotes()) {
			if (note.getCenterXInMM()/scale > centerX) {
				try {
					addNewXmlNote(centerX, centerY, sm.getXmlMeasure().getNoteOrBackupOrForward().indexOf(note.getXmlNote()));
				} catch (MXMLScoreException e) {
					e.printStackTrace();
				}
				return;
			}
		}
		
		try {
			addNewXmlNote(centerX, centerY, -1);
		} catch (MXMLScoreException e) {
			e.printStackTrace();
		}
	}
	
	
	private boolean overridesExistingNote() {
		PMXMLStaffMeasureComponent sm = area.getStaffMeasure();
		
		// Only PMXMLNoteComponent entries are tested, and the first whose shape holds the stroke's
		// first point is edited.
		for (PMXMLAbstractNoteComponent n : sm.getNotes()) {
			if (n instanceof PMXMLNoteComponent) {
				if (n.getShapeInMM().contains(stroke.getFirstPoint().getPositionInMM())) {
					processOverriding((PMXMLNoteComponent)n);
					return true;
				}
			}
		}
		
		return false;
	}
	
	private void processOverriding (PMXMLNoteComponent overridenNote) {
		double newYInTenths = stroke.getBoundsInMM().getCenterY()/scale + handWrittenNotesOrdinateAdjustmentInTenths;

		// The ordinate is measured from the area's staff measure, while the clef is taken from the
		// edited note's own measure.
		overridenNote.getXmlNote().setPitch(
				PMXMLNoteComponent.pitchFromOrdinate(
						newYInTenths - area.getStaffMeasure().getY(),
						overridenNote.getStaffMeasure().getClef()
						));
		
		overridenNote.setY(newYInTenths);
		overridenNote.makeShape();
		
	}
	
	
	/**
	 * 
	 * @param area : the staff area holding the stroke the user drew
	 * @return true if the stroke is corresponding with a Note. In this case, the note is processed too
	 */
	public static boolean recognizeAndProcess(StaffArea area) {
		// Returns true whenever the stroke is recognized, whether it edited a note, inserted one,
		// or was refused for lack of room.
		NoteSymbol noteSymbol = new NoteSymbol(area);
		if(noteSymbol.recognize()){
			System.out.println("Note recognized");

			if(noteSymbol.overridesExistingNote()) {
				System.out.println("Editing existing note");
			}else {
				noteSymbol.process();
			}

			return true;
		}
		return false;
	}
	
	
}
