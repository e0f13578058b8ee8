/*
 * Turns the two most recent strokes of a below-staff area into a MusicXML wedge (hairpin). The
 * constructor orders the two strokes by their lowest point. A subclass then fixes the start and
 * end x positions, the middle point and the spread. makeDirection builds a below-staff Direction
 * that holds one Wedge. processWithDirections walks the staff's notes to find where the start and
 * stop directions go, and addToXml inserts each one with an offset. When the stop direction is
 * placed, the strokes are removed and the symbol is registered and shaped for drawing.
 */
package fr.weldalor.insitu.project.musicxml.score.symbols;

import org.audiveris.proxymusic.AboveBelow;
import org.audiveris.proxymusic.Direction;
import org.audiveris.proxymusic.DirectionType;
import org.audiveris.proxymusic.Offset;
import org.audiveris.proxymusic.Wedge;
import org.audiveris.proxymusic.WedgeType;

import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.project.musicxml.areas.BelowStaffArea;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLAbstractNoteComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLStaffMeasureComponent;

import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class AbstractCrescendoDiminuendoSymbol extends BasicSymbol{

	protected BelowStaffArea area;
	protected PenStroke upStroke;
	protected PenStroke downStroke;
	protected Point2D topPoint;
	protected Point2D middlePoint;
	protected Point2D bottomPoint;
	protected double startX; //position at which (x implies y as well) the symbol starts
	protected double endX; //position at which the symbol stops (x implies y as well)
	
	/**
	 * Vertical opening of the wedge in MusicXML units. Subclasses set it before calling
	 * makeDirection, because the DIMINUENDO and STOP wedges copy it.
	 */
	protected double spread;
	
	
	public AbstractCrescendoDiminuendoSymbol(BelowStaffArea relatedArea){
		this.area=relatedArea;
		
		// The stroke with the larger maximum Y becomes upStroke. On a tie, the before-last stroke
		// is used as upStroke.
		if(relatedArea.getLast().getMaxYInMM()>relatedArea.getBeforeLast().getMaxYInMM()){
			upStroke=this.area.getLast();
			downStroke=this.area.getBeforeLast();
		}
		else{
			upStroke=this.area.getBeforeLast();
			downStroke=this.area.getLast();
		}
	}
	

	
	
	/**
	 * Both directions are placed in one pass over the notes of this staff. The start goes before
	 * the first note whose centre lies strictly right of startX. The stop can only go before a
	 * later note whose centre is right of endX. If no note lies past startX, nothing is added.
	 */
	protected void processWithDirections(Direction startDirection, Direction endDirection){
		// Starts at the first measure so that addToXml has a previous measure even when the very
		// first note matches. This requires at least one staff measure.
		PMXMLStaffMeasureComponent lastStaffMeasure=this.area.getStaffSystem().getStaffMeasures().get(0);
		PMXMLAbstractNoteComponent lastNote=null;
		
		boolean beforeStart=true;
		for(PMXMLStaffMeasureComponent sm : this.area.getStaffSystem().getStaffMeasures()){

			for(PMXMLAbstractNoteComponent n : sm.getNotes()){
				//Only notes of this staff (or without staff) are considered
				if(n.getXmlNote().getStaff()==null || n.getXmlNote().getStaff().intValue()==this.area.getStaffSystem().getStaff().getStaffIndexInPart()+1){
					
					// Staff numbers in the XML are 1-based, hence the index + 1 in the staff
					// filter above.
					if(n.getCenterXInMM()>startX && beforeStart){ //first note after the start
						this.addToXml(sm, lastStaffMeasure, n,lastNote, startDirection);
						beforeStart=false;
					}
					else if(n.getCenterXInMM()>endX&& !beforeStart){//first note after the end
						this.addToXml(sm, lastStaffMeasure, n, lastNote, endDirection);
						return;
					}
					//Remember the previous note, used to compute the offset
					lastNote=n;
					if(sm!=lastStaffMeasure)
						lastStaffMeasure=sm;
				}
			}
			
		}
		//No note after end, add it at the end of the last measure
		if(!beforeStart)
			this.addToXml(lastStaffMeasure, lastStaffMeasure, null, lastNote, endDirection);
		
	}
	
	public abstract void makeShape();

	
	/**
	 * stopFromCrescendo only matters for STOP, where it copies the spread onto the stop wedge.
	 * default-y is the staff system Y minus the middle point converted by MXML_SCALE, truncated to
	 * an int: for example 300 - 120.7 = 179.3 gives 179.
	 */
	protected Direction makeDirection(WedgeType wedgeType, boolean stopFromCrescendo){

		double scale=MusicXMLParser.MXML_SCALE;

		Wedge wedge = new Wedge();
		DirectionType directionType = new DirectionType();
		directionType.setWedge(wedge);

		Direction direction = new Direction();
		direction.setPlacement(AboveBelow.BELOW);

		direction.setStaff(BigInteger.valueOf(this.area.getStaffSystem().getStaff().getStaffIndexInPart()+1));
		direction.getDirectionType().add(directionType);


		switch(wedgeType){
		case CRESCENDO:
			wedge.setType(WedgeType.CRESCENDO);
			wedge.setDefaultY(BigDecimal.valueOf((int)(this.area.getStaffSystem().getY()-middlePoint.getY()/scale)));
			break;
		case DIMINUENDO:
			wedge.setType(WedgeType.DIMINUENDO);
			wedge.setSpread(BigDecimal.valueOf((int)spread));
			wedge.setDefaultY(BigDecimal.valueOf((int)(this.area.getStaffSystem().getY()-middlePoint.getY()/scale)));
			break;
		case STOP:
			wedge.setType(WedgeType.STOP);
			if(stopFromCrescendo) wedge.setSpread(BigDecimal.valueOf(spread));
			break;
		// CONTINUE falls through to default, so the wedge is left without a type.
		case CONTINUE: System.out.println("Wedge type CONTINUE not treated");
		default: break;
		}

		return direction;
	}


	
	/**Add a crescendo/diminuendo to xml. If no note follows the symbol's position,
	 * note should be null;
	 * @param staffMeasure
	 * @param lastStaffMeasure
	 * @param note
	 * @param lastNote
	 * @param d
	 */
	protected void addToXml(PMXMLStaffMeasureComponent staffMeasure,PMXMLStaffMeasureComponent lastStaffMeasure, PMXMLAbstractNoteComponent note,PMXMLAbstractNoteComponent lastNote, Direction d){
		// makeDirection adds exactly one DirectionType, so index 0 is the wedge it built.
		Wedge wedge=d.getDirectionType().get(0).getWedge();
		double x;
		// Start wedges are positioned at startX and stop wedges at endX, both converted from mm by
		// MXML_SCALE.
		if(wedge.getType()==WedgeType.CRESCENDO || wedge.getType()==WedgeType.DIMINUENDO){
			x =this.startX/MusicXMLParser.MXML_SCALE;
		}
		else if(wedge.getType()==WedgeType.STOP){
			x =this.endX/MusicXMLParser.MXML_SCALE;
		}
		else{
			System.out.println("Wedge of ohter type than crescendo, diminuendo or stop");
			x=0;
		}


		assert(lastNote!=null || note!=null);

		// A wedge number is set only for staves after the first in the part.
		if(this.area.getStaffSystem().getStaff().getStaffIndexInPart()>0){
			wedge.setNumber(this.area.getStaffSystem().getStaff().getStaffIndexInPart()+1);
		}

		//The position lies before this measure: attach the direction to the previous measure
		if(  staffMeasure.getX()>x  ){
			if(lastNote!=null){
				Offset off = createOffset(lastNote,x,staffMeasure.getX());

				d.setOffset(off);
				lastStaffMeasure.getXmlMeasure().getNoteOrBackupOrForward().add(d);
			}
			else{
				wedge.setRelativeX(BigDecimal.valueOf(x-note.getX()));
				// Inserting at the note's index puts the direction just before that note in the
				// measure content.
				staffMeasure.getXmlMeasure().getNoteOrBackupOrForward().add( staffMeasure.getXmlMeasure().getNoteOrBackupOrForward().indexOf(note.getXmlNote()), d);
			}
		}else{
			if(note==null){
				// With no following note, the measure's right edge serves as the next position for
				// the offset.
				Offset off = createOffset(lastNote,x,staffMeasure.getX()+staffMeasure.getMeasure().getWidth());

				d.setOffset(off);
				staffMeasure.getXmlMeasure().getNoteOrBackupOrForward().add(d);
				
			}else{

				if (lastNote!=null){
					Offset off = createOffset(lastNote,x,note.getX());
					d.setOffset(off);
				}	
				else{
					wedge.setRelativeX(BigDecimal.valueOf(x-note.getX()));
				}



				staffMeasure.getXmlMeasure().getNoteOrBackupOrForward().add( staffMeasure.getXmlMeasure().getNoteOrBackupOrForward().indexOf(note.getXmlNote()), d);
			}
		}
		//Delete added strokes
		if(wedge.getType()==WedgeType.STOP){
			this.area.removeLastNStrokes(2);
			this.area.addSymbol(this);
			this.makeShape();
		}
	}

	/**Creates an offset object, proportional to the duration of the last note
	 * @param lastNote
	 * @param crescendoX
	 * @param nextX
	 * @return
	 */
	protected static Offset createOffset(PMXMLAbstractNoteComponent lastNote, double crescendoX, double nextX){
		Offset off=new Offset();
		// The gap is scaled to a fraction of the last note's duration. For duration 4, lastNote x
		// 100, nextX 140 and crescendoX 130: 4 * (130 - 140) / (140 - 100) = -1, one unit before
		// the next position.
		double value=lastNote.getXmlNote().getDuration().intValue()*(crescendoX-nextX)/(nextX-lastNote.getX());
		off.setValue(BigDecimal.valueOf(value));
		return off;
	}
	
	protected double spreadValue(double x){
		// Y of upStroke minus Y of downStroke at the same x, converted to MusicXML units.
		return (this.upStroke.findPointAtX(x).getY()-this.downStroke.findPointAtX(x).getY()) /  MusicXMLParser.MXML_SCALE;
	}

}
