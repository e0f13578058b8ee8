/*
 * A palette of note-value glyphs. Tapping a glyph sets the static noteType, which NoteSymbol reads
 * when it builds each new note. Seven glyphs, from whole to 64th, are laid out in slots 2 to 8 of
 * an 11-slot strip, and drawScale re-lays them out in the same slots when the aspect flips.
 * initLive makes the selector listen to its glyphs; only taps are handled.
 */
package fr.weldalor.insitu.project.musicxml.substrates;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.project.musicxml.MXMLScoreException;
import fr.weldalor.insitu.project.musicxml.misc.FontGlyphContainer;
import fr.weldalor.insitu.project.musicxml.misc.MXMLNoteType;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

public class PMXMLNoteTypeSelector extends PSubstrate implements PEventListener {
	
	/**
	 * Shared by all selectors and read at note creation, so a tap changes the type of every note
	 * created afterwards; it starts as quarter.
	 */
	public static transient String noteType = "quarter";
	
	private final static transient String DESCRIPTION = "Note type selector";
	private static transient String ICON_FILENAME="res/icons/noteSelector-icon.png";
	
	/**
	 * With 11 slots, slot 4 in horizontal layout starts at 4/11 + 0.01 ≈ 0.374 and is 1/11 − 0.01
	 * ≈ 0.081 long.
	 */
	public static double nb = 11.0;
	public static double offset = 0.01;
	
	private FontGlyphContainer longNote;
	private FontGlyphContainer breve;
	private FontGlyphContainer whole;
	private FontGlyphContainer half;
	private FontGlyphContainer quarter;
	private FontGlyphContainer eighth;
	private FontGlyphContainer th16;
	private FontGlyphContainer th32;
	private FontGlyphContainer th64;
	private FontGlyphContainer th128;
	private FontGlyphContainer th256;
	
	private boolean isHorizontal = true;

	
	public PMXMLNoteTypeSelector(){
		updateChilds();
	}
	
	
	/**
	 * In horizontal layout the slot index moves along x; in vertical layout it moves along y, with
	 * the same 0.1 to 0.9 band across the strip.
	 */
	private Rectangle2D makeShapeScalableShape(int iconIndex) {
		if(isHorizontal)
			return new Rectangle2D.Double(iconIndex/nb+offset, 0.1, (1.0/nb)-offset, 0.8);
		else
			return new Rectangle2D.Double(0.1, iconIndex/nb+offset, 0.8, (1.0/nb)-offset);
	}

	
	
	private void updateChilds() {
		// Each container pairs a font character with a note-type constant; the tap handler later
		// reads that constant back through getMode.
		whole = new FontGlyphContainer('w', MXMLNoteType.NT_WHOLE);
		addChild(whole);
		whole.setParent(this);
		whole.setScalableShapeinMM(makeShapeScalableShape(2));

		
		half = new FontGlyphContainer('h', MXMLNoteType.NT_HALF);
		addChild(half);
		half.setParent(this);
		half.setScalableShapeinMM(makeShapeScalableShape(3));
				
		quarter = new FontGlyphContainer('q', MXMLNoteType.NT_QUARTER);
		addChild(quarter);
		quarter.setParent(this);
		quarter.setScalableShapeinMM(makeShapeScalableShape(4));
		
		eighth = new FontGlyphContainer('e', MXMLNoteType.NT_EIGHTH);
		addChild(eighth);
		eighth.setParent(this);
		eighth.setScalableShapeinMM(makeShapeScalableShape(5));
		
		th16 = new FontGlyphContainer('x', MXMLNoteType.NT_16TH);
		addChild(th16);
		th16.setParent(this);
		th16.setScalableShapeinMM(makeShapeScalableShape(6));
		
		th32 = new FontGlyphContainer('R', MXMLNoteType.NT_32ND);
		addChild(th32);
		th32.setParent(this);
		th32.setScalableShapeinMM(makeShapeScalableShape(7));
		
		th64 = new FontGlyphContainer('µ', MXMLNoteType.NT_64TH);
		addChild(th64);
		th64.setParent(this);
		th64.setScalableShapeinMM(makeShapeScalableShape(8));
	}
	
	
	@Override
	public void drawScale(Graphics2D g2) {
		Rectangle2D bounds = this.getBoundsInPixels();
		// On an orientation flip, the glyphs keep slots 2 to 8 as laid out by updateChilds; the
		// link zone child keeps its own shape.
		if ((bounds.getWidth() > bounds.getHeight() && !isHorizontal) || (bounds.getHeight() > bounds.getWidth() && isHorizontal)) {
			isHorizontal = !isHorizontal;
			
			int slot = 2;
			for (int i = 0; i < getChildrenCount(); i++) {
				if (getChildAt(i) instanceof FontGlyphContainer)
					getChildAt(i).setScalableShapeinMM(makeShapeScalableShape(slot++));
			}
		}
		
	}
	
	
	@Override
	public void initLive() {
		super.initLive();
		// Only FontGlyphContainer children are registered, so other children never reach
		// penTapped.
		for (PComponent comp : getChildren()) {
			if (comp instanceof FontGlyphContainer) {
				comp.addPEventListener(this);
			}
		}
	}
	
	
	
	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}


	public static String getDescription() {
		return DESCRIPTION;
	}



	@Override
	public void penDown(PEvent e) {
	}

	@Override
	public void penUp(PEvent e) {
	}

	@Override
	public void penTapped(PEvent e) {
		if (e.getSource() instanceof FontGlyphContainer) {
			FontGlyphContainer comp = (FontGlyphContainer)e.getSource();
			
			// If the mode has no XML type, the exception is printed and noteType keeps its
			// previous value.
			try {
				noteType = MXMLNoteType.getXmlNoteType(comp.getMode());
				System.out.println("New note type : " + noteType);
			} catch (MXMLScoreException e1) {
				e1.printStackTrace();
			}
			
		}
	}

	@Override
	public void penDoubleTapped(PEvent e) {
	}


	
}
