/*
 * Turns handwritten pen strokes on a drawn staff into a note sequence and keeps it in sync with a
 * PChordSeq data object and an external player. Strokes arrive through strokeCreated, pass through
 * processSymbolRecognition, and become new notes, edits, onset or duration modifiers, symbols, or
 * erasures; editData then rebuilds the chord sequence from the notes list, and submitUpdate sends
 * it out. In the other direction, dataChanged rebuilds every note child from the linked sequence.
 * Geometry rests on half_line, recomputed by updateAreas, which must run before pitches or
 * positions are converted.
 */
package fr.weldalor.insitu.paper.pui.substrates;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PChordSeq;
import fr.weldalor.insitu.paper.data.subtypes.PChord;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.music.MusicSymbols;
import fr.weldalor.insitu.paper.pui.components.music.PNoteComponent;
import fr.weldalor.insitu.paper.pui.components.music.POnsetModifier;
import fr.weldalor.insitu.paper.pui.components.music.PSymbolModifier;
import fr.weldalor.insitu.paper.pui.components.music.hwr.PHandwrittenNote;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokeGeometryUtils;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class PScoreHandWritten extends PSubstrate implements PHoldEventListener, PEventListener, PStrokeEventListener, PMotionEventListener {

	
	private static final String ICON_FILENAME = "res/icons/staff-icon.png";
	private static final String DESCRIPTION = "Staff";
	/**
	 * Shared by every instance and raised by both the constructor and preload, so an instance's
	 * number in its "/StaffN" address depends on how many of either ran before it.
	 */
	private static int pCount = 0;
	
	
	//================================================================================
	// Attributes 
	//================================================================================
	
	private int duration = 4000; //Staff duration on Xaxis ; 4000
	/**
	 * Pixel height of one pitch step; 32 steps fill the staff, and staff lines fall on every
	 * second step.
	 */
	private int half_line = 10;
	
	private transient Font f = null;

	
	
	// Pitch levels of the staff, from the lowest to the highest
	
	private static transient int pitches[] = {
			3600,
			3800,
			4000, 4100, 4300, 4500, 4700, 
			4800, 5000, 5200, 5300, 5500, 5700, 
			5900, 6000, 6200, 6400, 6500, 6700, 
			6900, 7100, 7200, 7400, 7600, 7700, 
			7900, 8100, 8300, 8400, 8600, 8800, 
			8900, 9000};
	
	/**
	 * Highest index into the pitches table, so indices 0..32 map positions from the top edge
	 * (highest pitch) down to the bottom edge (lowest pitch).
	 */
	private static transient int regionsNumber = 32; //32 Categories or Pitch level of Substrate
	
	/**
	 * Notes in creation order; note components are also children, and both collections must be
	 * updated together when notes are added or erased.
	 */
	private ArrayList<PHandwrittenNote> notes = new ArrayList<PHandwrittenNote>();
	
	/**
	 * Strokes already turned into notes, symbols or erasures, checked by setExistingPStrokes so a
	 * replay does not process them again.
	 */
	private ArrayList<PenStroke> usedStrokes = new ArrayList<PenStroke>();
	
	/**
	 * Most recently created or touched note; lets a horizontal stroke drawn just to its right act
	 * on it even when the stroke starts outside its bounds.
	 */
	private transient PHandwrittenNote selectedNote = null;
	
	private static final transient int DEFAULT_DURATION = 250 ; //250 milliseconds : Default duration for a note
	/**
	 * A stroke wider or taller than this many interlines cannot be a note head.
	 */
	private static final transient double BBOX_RATIO = 2.0; //max bbox size of a note, in interlines
	/**
	 * Half-line indices bounding the five coloured lines of each clef: the even indices 8 to 16
	 * for the upper group and 20 to 28 for the lower one.
	 */
	private static transient int G_START = 7;
	private static transient int G_END = 17;
	private static transient int F_START = 19;
	private static transient int F_END = 29;
	
	
	/**
	 * Strip left of the staff holding the clef images; a tap inside it plays the sequence and
	 * strokes wholly inside it are not recognized.
	 */
	private PComponent SymbolArea = null;
	private transient BufferedImage sol;
	private transient BufferedImage fa = null;
	
	
	
	
	
	
	/**
	 * Each instance gets a fresh count and a "/Staff" address ending in that count; the X axis
	 * spans 0 to duration (4000) and is labelled.
	 */
	public PScoreHandWritten(){
		super();
		
		pCount++;
		pinstance = pCount;
		address = new StringBuilder("/Staff").append(String.valueOf(pCount)).toString();
		notes = new ArrayList<PHandwrittenNote>();
		
		
		setExplicitStrokeSizeInMM(0.2f);
		
		setXTransform(new XCoordinatesTransform(this, 0, duration));
		
		//-------------------------------------------
		// In PScore, we show the X axis of staff
		//-------------------------------------------
		this.scaleDrawer.setShowLabelX(true);
		this.scaleDrawer.setShowX(true);
		
		//-------------------------------------------
		// But the Y axis has default settings (not shown)
		//-------------------------------------------
		
	}
	
	
	/**
	 * Places a 200 by 80 pixel staff centred on the given pixel point, stored in millimetres;
	 * setShapeInMM then derives the pitch grid.
	 */
	@Override
	public void init(int x, int y) {
		setShapeInMM( 	new Rectangle2D.Double(
				UnitConverter.fromPixelsToMM(x - 100),
				UnitConverter.fromPixelsToMM(y - 40),
				UnitConverter.fromPixelsToMM(200),
				UnitConverter.fromPixelsToMM(80)
			)
		);
	}
	
	/**
	 * Recomputes the pitch grid and the symbol strip from the current bounds; called whenever the
	 * shape changes or the children are rebuilt.
	 */
	public void updateAreas(){

		// For example, a staff 320 pixels high gives a half_line of 10 pixels and an interline of
		// 20.
		half_line = Math.round(getHeightInPixels() / regionsNumber);
		//-------------------------------------------
		// Symbol area is on the left of staff
		//-------------------------------------------
		if(SymbolArea == null){
			SymbolArea = new PComponent(this);
			SymbolArea.acceptEvents(true);
			SymbolArea.setPaint(true);
		}
		
		// The strip is 10 mm wide and sits just outside the staff's left edge, over the full
		// height.
		double width = 10;
		Rectangle2D b = new Rectangle2D.Double(
			this.getMinXInMM() - width,
			this.getMinYInMM(),
			width,
			this.getHeightInMM()
		);
		SymbolArea.setShapeInMM(b);
		
		// After dataChanged or clearPData empties the children, this re-adds the strip.
		if(!children.contains(SymbolArea))
			addChild(SymbolArea);

		//-------------------------------------------
		// Modify Y Transform
		//-------------------------------------------
		this.setYTransform(new YCoordinatesTransform(this, 0, regionsNumber));
		
	}
	
	/**
	 * Resizing moves the grid, so note ellipses are rebuilt from linked data to match the new
	 * pitch positions.
	 */
	@Override
	public void setShapeInMM(Shape s){
		super.setShapeInMM(s);
		updateAreas();
		if(data != null)
			dataChanged();
	}

	
	
	/**
	 * Counts an instance that is being loaded rather than constructed, keeping later "/StaffN"
	 * addresses distinct.
	 */
	@Override
	public void preload() {
		pCount++;
	}

	/**
	 * updateAreas must run before the strip listeners are added, since it creates SymbolArea when
	 * missing; the final submitUpdate pushes the current notes to the player and OSC side.
	 */
	@Override
	public void initLive() {
		super.initLive();
		updateAreas();
		addPStrokeEventListener(this);
		addPEventListener(this);
		addPMotionEventListener(this);
		addPHoldEventListener(this);
		SymbolArea.addPEventListener(this);
		SymbolArea.addPStrokeEventListener(this);
		submitUpdate();
	}
	
	
	/**
	 * The player always receives the notes with the X range; the OSC side gets them either from
	 * the linked data object or, without data, as a "clear" message with the range followed by one
	 * "addnote" message per note.
	 */
	@Override
	public void submitUpdate(){
		//-------------------------------------------
		// It sends the sequence to the player
		//-------------------------------------------
		Player.sendSequence(
			this.getNotes(),
			(int)xTransform.getReferenceValue(),
			(int)xTransform.getMaximumValue()
		);
		if(data != null){
			//-------------------------------------------
			// If some data is linked to this substrate,
			// the data itself submits the update
			//-------------------------------------------
			data.submitUpdate(
				getOSCAddress(),
				xTransform.getReferenceValue(),
				xTransform.getMaximumValue()
			);	
		}
		else{
			// Old way
			OSCMessage mess = new OSCMessage();
			mess.setAddress(getOSCAddress());
			mess.addArgument("clear"); // Erase current sequence
			mess.addArgument((float)xTransform.getReferenceValue()); //Send Interval
			mess.addArgument((float)xTransform.getMaximumValue());

			CommunicationManager.sendMessage(mess);
			if(getNotes() != null){
				for(PHandwrittenNote note : getNotes()){
					mess = new OSCMessage();
					mess.setAddress(getOSCAddress());
					mess.addArgument("addnote"); 
					mess.addArgument(note.getPitch());
					mess.addArgument(note.getOnset());
					mess.addArgument(note.getDuration());
					CommunicationManager.sendMessage(mess);
				}
			}
		}
	}
	

	public static String getDescription() {
		return DESCRIPTION ;
	}

	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}
	
	/**
	 * Draws both clef images in the symbol strip, then the horizontal staff lines across from the
	 * strip's left edge to the staff's right edge.
	 */
	@Override
	protected void drawScale(Graphics2D g2) {
		
		
		// Images load lazily on first draw; if either fails to load, clefs are skipped but lines
		// are still drawn.
		if(sol == null || fa == null){
			loadImgs();
		}
		if(sol != null && fa != null){
			Rectangle2D bounds = SymbolArea.getBoundsInPixels();
			
			// Each clef is half the strip's width; the upper clef spans 16 half-lines and the
			// lower one 9, both centred on the Y position of their reference pitch.
			double width = bounds.getWidth() * 0.5;
			double h = half_line *  16;
			
			Rectangle2D b_sol = new Rectangle2D.Double(
				bounds.getCenterX() - width / 2, 
				UnitConverter.fromMMToPixels(getCenterPositionFromPitchInMMs(PNoteComponent.SOL)) - h / 2,
				width,
				h
			);
			
			
			g2.drawImage(sol, 
					(int) b_sol.getMinX(), 
					(int) b_sol.getMinY(), 
					(int) b_sol.getMaxX(),
					(int) b_sol.getMaxY(),
					0,0,
					sol.getWidth(),
					sol.getHeight(), null);
		
			width = bounds.getWidth() * 0.5;
			h = half_line *  9;
			
			b_sol = new Rectangle2D.Double(
				bounds.getCenterX() - width / 2, 
				UnitConverter.fromMMToPixels(getCenterPositionFromPitchInMMs(PNoteComponent.FA)) - h / 2,
				width,
				h
			);
			
			g2.drawImage(fa, 
					(int) b_sol.getMinX(), 
					(int) b_sol.getMinY(), 
					(int) b_sol.getMaxX(),
					(int) b_sol.getMaxY(),
					0,0,
					fa.getWidth(),
					fa.getHeight(), null);
		}
		
		
		int x_min = SymbolArea.getXInPixels();
		int x_max = this.getWidthInPixels() + this.getXInPixels();
		int y_min = (int) this.getBoundsInPixels().getMinY();
		
		// Lines are at even half-line indices 2 to 30, fifteen in all; the ten inside the clef
		// ranges use the scale colour, the remaining five are light grey.
		g2.setStroke(new BasicStroke(0.5f));
		
		// Staff lines of the G and F clefs are drawn with the scale color, the others in light grey
		for(int i=2; i < regionsNumber; i+=2){
			g2.setColor(new Color(210, 210, 220));
			if((i >= F_START  && i <= F_END) || (i >= G_START && i <= G_END))
				g2.setColor(  colorManager.SCALE_COLOR) ;
			
			int y = half_line * i + y_min ;
			g2.drawLine(x_min, y, x_max, y);
		}
		
	}

	



	/**
	 * Reads both clef images from paths relative to the working directory; a failure prints the
	 * stack trace and leaves the missing image null, so drawScale tries again on the next paint.
	 */
	private void loadImgs() {
		
		try {
			sol =  ImageIO.read(new File("fonts/sol.jpg"));
			fa =  ImageIO.read(new File("fonts/fa.jpg"));
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}








	/**
	 * Snaps a Y position to the nearest pitch level: distance from the top edge in half-lines,
	 * rounded and clamped to 0..32, indexes the pitches table from the top.
	 */
	private int getPitchFromCenterPosition(double y_pitch_mm) {
		
		double mod_mm = UnitConverter.fromPixelsToMM(half_line);
		y_pitch_mm -= this.getBoundsInMM().getMinY();
		
		// For example, with a half-line of 2 mm, a point 5 mm below the top gives 2.5, rounded to
		// 3, which returns pitches[29], 8600.
		int index = (int)Math.round( y_pitch_mm / mod_mm);
		if(index > regionsNumber)
			index = regionsNumber;
		if(index < 0)
			index = 0;
		return pitches[regionsNumber - index];
		
		
	}
	
	/**
	 * Inverse of getPitchFromCenterPosition for exact table pitches only; the result is raised by
	 * three quarters of a half-line (integer pixels, 7 for a half-line of 10).
	 */
	public double getCenterPositionFromPitchInMMs(int pitch){
		for(int i=0; i < pitches.length; i++){
			if(pitches[i] == pitch){
				return UnitConverter.fromPixelsToMM((regionsNumber - i) * half_line + (int)this.getBoundsInPixels().getMinY() - (3 * half_line) / 4);
			}
		}
		// A pitch absent from the table yields -1 instead of a position.
		return -1;
	}









	@Override
	public void penDown(PEvent e) {
		
	}









	/**
	 * Every pen lift clears the selection highlight that findClosestShape puts on notes.
	 */
	@Override
	public void penUp(PEvent e) {
		for(PHandwrittenNote note : notes)
			note.setSelectedShape(false);
	}









	/**
	 * The play message goes to getAddress(), while sequence updates in submitUpdate use
	 * getOSCAddress().
	 */
	@Override
	public void penTapped(PEvent e) {
		if(SymbolArea.getBoundsInMM().contains(e.getPositionInMM())){
			OSCMessage mess = new OSCMessage();
			mess.setAddress(this.getAddress());
			mess.addArgument("play");
			CommunicationManager.sendMessage(mess);
			Player.playSequence();
		}
			
	}









	/**
	 * Strips the symbol modifier from the note under the point; the data is rebuilt and resent
	 * even when no note is found.
	 */
	@Override
	public void penDoubleTapped(PEvent e) {
		PHandwrittenNote note = getFirstPointContainer(e.getPositionInMM());
		if(note != null){
			note.removeSymbolModifier();
		}
		editData();
	}









	@Override
	public void penMoved(PEvent e) {
		
	}









	@Override
	public void penEntered(PEvent e) {
		
	}









	@Override
	public void penExited(PEvent e) {
		
	}









	/**
	 * Strokes lying fully inside the clef strip skip recognition, but the sequence is still
	 * rebuilt and sent after every stroke.
	 */
	@Override
	public void strokeCreated(PStrokeEvent e) {
		
		if(!isInSymbolArea(e.getStroke())){
			processSymbolRecognition(e.getStroke());
		}
		
		editData();
	}



	/**
	 * Both corners of the stroke's bounding box must lie in the strip; a stroke that only partly
	 * overlaps it is recognized as staff input.
	 */
	private boolean isInSymbolArea(PenStroke stroke) {
		Rectangle2D b = stroke.getBoundsInMM();
		Point2D p1 = new Point2D.Double(b.getMinX(), b.getMinY());
		Point2D p2 = new Point2D.Double(b.getMaxX(), b.getMaxY());
		if(!SymbolArea.getBoundsInMM().contains(p1))
			return false;
		if(!SymbolArea.getBoundsInMM().contains(p2))
			return false;
		return true;
	}



	/**
	 * Classifies a stroke by trying, in order: first point inside a note, tall vertical bar across
	 * notes, diagonal slash over notes, nearby note symbol area, and finally a free note head; the
	 * first matching case handles the stroke and returns.
	 */
	private void processSymbolRecognition(PenStroke ps) {
		
		PComponent firstPointContainer = getFirstPointContainer(ps);
		// Cleared up front so only a newly created or edited note stays selected after this
		// stroke.
		selectedNote = null;
		// A closed note-like shape starting in a note re-positions it; anything else, such as a
		// horizontal line drawn to the right of the selected note, becomes a duration or onset
		// modifier.
		if(firstPointContainer instanceof PHandwrittenNote) { // The first point is in a note
			if(isValidStroke4Note(ps)){
				System.err.println("Update Existing Note");
				updateExistingNote((PHandwrittenNote) firstPointContainer, ps);	
				selectedNote = (PHandwrittenNote) firstPointContainer;
				
			}
			else { // The first point is in a note but the stroke is not valid for a note
				System.err.println("Duration/Onset Modifier");
				((PHandwrittenNote) firstPointContainer).setDurationOnsetModifier(ps, this.getXTransform());
			}
			
			return;
		}


		
		// A vertical bar at least four interlines tall that touches a note, or lies within one
		// interline to its right, sets an onset modifier on all such notes.
		if(ps.isVerticalLine(10) && ps.getBoundsInMM().getHeight() >= 4 * UnitConverter.fromPixelsToMM(getInterline()) && getLargeIntersectingNotes(ps).size() > 0){ //If is a vertical line large enought
			//Modify duration or onset
			System.err.println("Time Modifier");
			processTimeModifier(ps);
			return;
		}
		
		
		
		// Checked before the symbol case, so a slash that fully encloses a note erases it rather
		// than attaching to it as a symbol.
		if((ps.isVerticalLine(15, 45) || ps.isVerticalLine(15, -45))
				&& ps.getBoundsInMM().getHeight() > 1.5 * UnitConverter.fromPixelsToMM(getInterline())
				&& getContainedNotes(ps).size() > 0 ){

			System.err.println("Erasing note");
			processErase(ps);
			return;
		}

		PHandwrittenNote noteContainer = getPHandwrittenNote2Modify(ps);
		if(noteContainer != null){ // There is a note close to the symbol stroke
			
			System.err.println("Is in note container");
			if(isValidStroke4Note(ps)){
				System.err.println("Is valid for note, even in existing note area");
				
				// A valid head near an existing note still becomes a new note when it is on
				// another pitch level, or on the same level but more than one interline away from
				// the note's centre.
				if(!isSamePitch(ps.getBoundsInMM(), noteContainer.getBoundsInMM())){
					System.err.println("Is not same pitch");					
					createNote(ps);
				}
				else {
					
					if(StrokeGeometryUtils.distance( 
							new Point2D.Double( 
								noteContainer.getBoundsInMM().getCenterX(),
								noteContainer.getBoundsInMM().getCenterY()
							),
							new Point2D.Double(
								ps.getBoundsInMM().getCenterX(),
								ps.getBoundsInMM().getCenterY()							
							)
						) > UnitConverter.fromPixelsToMM(getInterline())
					){//Must be distant with the same level pitch
						System.err.println("Are distant enought event with wame pitch");
						createNote(ps);
					}
					else {
						// Too close: the stroke is applied as a symbol to the note
						System.err.println("Are too close, the symbol");
						noteContainer.processSymbolStrokeEvent(ps);
						usedStrokes.add(ps);
					}
				}
			}
			else { // Apply the stroke as a symbol for a note
				System.err.println("Apply as symbol, not valid for note..");
				noteContainer.processSymbolStrokeEvent(ps);
				usedStrokes.add(ps);
			}
		}
		else { // Not in any area for notes
			if(isValidStroke4Note(ps)){
				System.err.println("Not on a area and valid for note!");
				createNote(ps);
			}
		}
		
	}
	
	/**
	 * Notes whose whole bounding box lies inside the stroke's bounding box; partly covered notes
	 * are not returned.
	 */
	private ArrayList<PHandwrittenNote> getContainedNotes(PenStroke ps){
		ArrayList<PHandwrittenNote> notes = new ArrayList<PHandwrittenNote>();
		Rectangle2D b = ps.getBoundsInMM();
		for(PComponent comp : this.getChildren()){
			if(comp instanceof PHandwrittenNote){
				if(b.contains(((PHandwrittenNote)comp).getBoundsInMM())){
					notes.add(((PHandwrittenNote)comp));
				}
			}
		}
		
		return notes;
	}


	/**
	 * Removes each enclosed note from both the children and the notes list, then marks the stroke
	 * used so a replay does not erase again.
	 */
	private void processErase(PenStroke ps) {
		// Erases all contained notes
		for(PHandwrittenNote note : getContainedNotes(ps)){
			this.removeChild(note);
			notes.remove(note);
		}
		//Add to used strokes		
		
		usedStrokes.add(ps);
		playAudioFeedback();
	}



	/**
	 * Pitch comes from the stroke's vertical centre and onset from its right edge, the same rule
	 * createNoteFromStroke uses.
	 */
	private void updateExistingNote(PHandwrittenNote note, PenStroke ps) {
	
		double p_mm = ps.getBoundsInMM().getCenterY();
		int pitch = getPitchFromCenterPosition(p_mm);
		int onset = (int)xTransform.getValueFromPosition(ps.getBoundsInMM().getMaxX());
		note.edit(pitch, onset, ps);
	}



	private void processTimeModifier(PenStroke ps) {
		// One modifier object is shared by every note the bar reaches.
		POnsetModifier modifier = new POnsetModifier(ps, this.xTransform);
		
		for(PHandwrittenNote note : getLargeIntersectingNotes(ps)){
			note.setOnsetModifier(modifier);
		}
		
	}



	/**
	 * The stroke box is widened by one interline to the left only; its right edge is unchanged, so
	 * a bar up to one interline right of a note still reaches it.
	 */
	private ArrayList<PHandwrittenNote> getLargeIntersectingNotes(PenStroke ps) {
		ArrayList<PHandwrittenNote> notes = new ArrayList<PHandwrittenNote>();
		Rectangle2D b = ps.getBoundsInMM();
		double extent = UnitConverter.fromPixelsToMM(getInterline());
		Rectangle2D extendedBounds = new Rectangle2D.Double(
				b.getX()-extent,
				b.getMinY(), 
				b.getWidth() + extent,
				b.getHeight()
				);
		for(PComponent comp : getChildren()){

			if(comp instanceof PHandwrittenNote){
				if(((PHandwrittenNote)comp).getBoundsInMM().intersects(extendedBounds))
					notes.add(((PHandwrittenNote)comp));
			}
		}
		return notes;
	}


	/**
	 * A stroke that yields no note leaves the selection cleared and nothing added.
	 */
	private void createNote(PenStroke ps) {
		
		PHandwrittenNote note = createNoteFromStroke(ps);
		if(note != null){
			selectedNote = note;
			notes.add(note);
			addChild(note);
			// Called after the note is a child of the staff.
			note.updateUnderStrokes();				
		}

	}



	/**
	 * Compares the quantized pitch levels of the two box centres, so boxes within the same
	 * rounding band count as one pitch.
	 */
	private boolean isSamePitch(Rectangle2D b1_mm, Rectangle2D b2_mm) {
		
		if(getPitchFromCenterPosition(b1_mm.getCenterY()) == getPitchFromCenterPosition(b2_mm.getCenterY())){
			return true;
		} else 
			return false;
	}






	/**
	 * Among notes whose own symbol area accepts the stroke, the one whose centre is nearest the
	 * stroke centroid wins; findClosestShape also marks it selected.
	 */
	private PHandwrittenNote getPHandwrittenNote2Modify(PenStroke stroke) {
		ArrayList<PComponent> comps = new ArrayList<PComponent>();
		for(PComponent comp : getChildren()){
			if(comp instanceof PHandwrittenNote && ((PHandwrittenNote)comp).isInSymbolArea(stroke)){
				comps.add(comp);
			}
		}
		if(comps.size() == 0)
			return null;
		
		if(comps.size() == 1)
			return (PHandwrittenNote)comps.get(0);
		else {
			Point2D p = stroke.getCentroidinMM();
			return (PHandwrittenNote)findClosestShape(p, comps);
		}
	}
	

	/**
	 * Returns the note containing the stroke's first point, the nearest by centre if several
	 * overlap, or the selected note for a horizontal stroke starting to its right.
	 */
	private PComponent getFirstPointContainer(PenStroke stroke){
		ArrayList<PComponent> comps = new ArrayList<PComponent>();
		for(PComponent comp : this.getChildren()){
			if(comp instanceof PHandwrittenNote && comp.getBoundsInMM().contains(stroke.getFirstPoint().getPositionInMM())){
				comps.add(comp);
			}
		}
		if(comps.size() == 0){ 
			// Maybe is only horizontal (to add time on staff)
			if(selectedNote != null && stroke.isHorizontalLine(10)){
				Point2D sel = new Point2D.Double(
					selectedNote.getBoundsInMM().getMaxX(), 
					selectedNote.getBoundsInMM().getCenterY()
				);
				// The stroke must start past the note's right edge and within one interline of the
				// middle of that edge.
				if(stroke.getFirstPoint().getPositionInMM().getX() > selectedNote.getMaxXInMM()){
					double dist = StrokeGeometryUtils.distance(sel, stroke.getFirstPoint().getPositionInMM());
					if(dist  < UnitConverter.fromPixelsToMM(getInterline())){
						return selectedNote;
					}
				}
			}
				 			
			return null;
		}
		if(comps.size() == 1)
			return comps.get(0);
		else {
			return findClosestShape(stroke.getFirstPoint().getPositionInMM(), comps);
		}
	}
	
	/**
	 * Point version used by double tap and hold; it has no selected-note fallback.
	 */
	private PHandwrittenNote getFirstPointContainer(Point2D pMM) {
		ArrayList<PComponent> comps = new ArrayList<PComponent>();
		for(PComponent comp : this.getChildren()){
			if(comp instanceof PHandwrittenNote && comp.getBoundsInMM().contains(pMM)){
				comps.add(comp);
			}
		}
		if(comps.size() == 0){ 
									 			
			return null;
		}
		if(comps.size() == 1)
			return (PHandwrittenNote)comps.get(0);
		else {
			return (PHandwrittenNote)findClosestShape(pMM, comps);
		}
	}



	/**
	 * Compares squared centre distances, so no square root is needed; on equal distance the
	 * earlier component stays.
	 */
	private PComponent findClosestShape(Point2D positionInMM, ArrayList<PComponent> comps) {
		double dist = Double.MAX_VALUE;
		// Callers pass only lists of two or more, so get(0) always exists here.
		PComponent res = comps.get(0);
		for(PComponent comp : comps){
			double d2 = 
					Math.pow(positionInMM.getX() - comp.getCenterXInMM(), 2) +
					Math.pow(positionInMM.getY() - comp.getCenterYInMM(), 2);
			if(d2 < dist){
				dist = d2;
				res = comp;
			}
		}
		// Selection is a side effect of every closest-match lookup; penUp clears it.
		if(res instanceof PHandwrittenNote)
			((PHandwrittenNote)res).setSelectedShape(true);
		return res;
	}


	/**
	 * Onset is the X value at the stroke's right edge, pitch the level at its vertical centre, and
	 * duration always DEFAULT_DURATION.
	 */
	private PHandwrittenNote createNoteFromStroke(PenStroke ps) {

		double t_mm = ps.getBoundsInMM().getMaxX(); // Takes the last point as onset
		double p_mm = ps.getBoundsInMM().getCenterY();

		int time = (int)xTransform.getValueFromPosition(t_mm); //Take the most right point as time onset
		int pitch = getPitchFromCenterPosition(p_mm);
		
		// A stroke at or left of the axis origin gives a time of 0 or less and is rejected.
		if(pitch == -1 || time <= 0)
			return null;
		usedStrokes.add(ps);
		return new PHandwrittenNote(this, pitch, time, DEFAULT_DURATION, ps);
		
	}



	/**
	 * A stroke is a note head only if it is not a line, closes near its start, has both sides
	 * within a size band set by the interline, and is no more than four times longer on one side
	 * than the other.
	 */
	private boolean isValidStroke4Note(PenStroke stroke) {
		
		
		if(stroke.isLine()){
			System.err.println("is line");
			return false;
		}
		
		double mm_interline = UnitConverter.fromPixelsToMM(getInterline());
		
		// With a 4 mm interline, the end must return within 0.8 mm of the start.
		if(! stroke.comeBackNearFirstPoint(mm_interline * 0.2, mm_interline * 0.2)  ){
			System.err.println("Is not coming back to first point");
			return false;
		}
		// Accepted bounding box sizes, relative to the interline
		double max_bbox_size_mm  = mm_interline * BBOX_RATIO;
		// With a 4 mm interline, each side must be between 1 mm and 8 mm; a 6 by 1.2 mm stroke
		// passes the size band but fails the aspect test, since 6 is more than 4 times 1.2.
		double min_bbox_size_mm = mm_interline * 0.25;
		
		double height = stroke.getBoundsInMM().getHeight();
		double width = stroke.getBoundsInMM().getWidth();
		
		if(height > max_bbox_size_mm || width > max_bbox_size_mm){
			System.err.println("not correct bbox_size");
			return false;
		}
		
		if(height < min_bbox_size_mm || width < min_bbox_size_mm){			
			System.err.println("not correct bbox_size");
			return false;
		}
		
		if(height > 4 * width || height < width / 4){
			System.err.println("not correct bbox_size");
			return false;
		}
		
		
		return true;
	}
	




	/**
	 * Escaped strokes are recognized exactly like created ones.
	 */
	@Override
	public void strokeEscaped(PStrokeEvent e) {
		strokeCreated(e);
	}



	public ArrayList<PHandwrittenNote> getNotes() {
		return notes ;
	}






	/**
	 * Distance between two adjacent drawn staff lines, which are two half-lines apart.
	 */
	public int getInterline() {
		
		return 2 * half_line ;
	}








	/**
	 * Only PChordSeq data can be linked to a staff.
	 */
	public static boolean acceptPData( PData data ){
		return data instanceof PChordSeq;
	}
	
	
	public PChordSeq getSeq(){
		return (PChordSeq) data;
	}
	
	/**
	 * The listener is removed from the old data first; a rejected d leaves the current data in
	 * place and registers it again, and the note children are rebuilt either way.
	 */
	@Override
	public void setPData(PData d){
		if(data != null)
			data.RemoveDataChangeListener(this);
	
		if(acceptPData(d))
			data = d;
		
		if(data != null)
			data.AddDataChangeListener(this);
		
		dataChanged();
			
	}

	
	/**
	 * Discards all children, keeps the link zone, restores the clef strip through updateAreas,
	 * then recreates one note child per chord pitch; usedStrokes is left as it was.
	 */
	@Override
	public void dataChanged() {
		PChordSeq seq = getSeq(); 
		if(seq != null){
			children.clear();
			addChild(linkZone);
			updateAreas();
			notes = Seq2notes(seq);
		}
	}
	
	
	private ArrayList<PHandwrittenNote> Seq2notes(PChordSeq seq) {
		ArrayList<PHandwrittenNote> nts = new ArrayList<PHandwrittenNote>();
		for(PChord c : seq.getChords()){
			for(int i=0; i < c.getPitches().getList().size(); i++) {
				// Every pitch of a chord shares the chord's onset but takes its own duration from
				// the same index.
				PHandwrittenNote n = createNote(c.getPitches().get(i), c.getOnset(), c.getDurations().get(i));
				nts.add(n);
				addChild(n);
			}	
		}
		return nts;
	}
	
	/**
	 * Builds a note from numeric data by snapping the pitch to the nearest table level, the lower
	 * one on a tie, and attaching the matching symbol modifier when the pitch lies between levels.
	 */
	private PHandwrittenNote createNote(int pitch, int onset, int duration) {
		
		
		double min_dist = Double.MAX_VALUE;
		
		int index = 0;
		for(int i = 0; i < pitches.length; i++){
			if(Math.abs(pitch - pitches[i]) < min_dist){
				min_dist = (pitch - pitches[i]);
				index = i;
			}

		}
		
		int closepitch = pitches[index];
		
		int diff = pitch - closepitch;
		
		int type = MusicSymbols.NONE;
		
		// Pitches between two staff levels get a symbol modifier
		if( diff != 0 ){
			// An offset of +50 gives modifier HALF_SHARP. An offset of -50 gives SHARP_AND_HALF
			// and redraws the note one level lower, not below index 0. An offset of +100 gives
			// SHARP and -100 gives FLAT. Any other offset keeps NONE. For example, 4550 snaps to
			// 4500 with offset +50, which gives HALF_SHARP.
			switch(diff){
			case 50 : type = MusicSymbols.HALF_SHARP; pitch = closepitch; break;
			case -50 : type = MusicSymbols.SHARP_AND_HALF; 
						index--; 
						if (index <= 0)
							index = 0;
						pitch = pitches[index]; 
						break;
			case 100: type = MusicSymbols.SHARP; pitch = closepitch; break;
			case -100: type = MusicSymbols.FLAT; pitch = closepitch; break;
			default : 		
			
			}
		}
		

		// Unlike getCenterPositionFromPitchInMMs, the centre here has no three-quarter half-line
		// offset.
		double center_y = UnitConverter.fromPixelsToMM((regionsNumber - index) * half_line + (int)this.getBoundsInPixels().getMinY());
		double l = 2 * UnitConverter.fromPixelsToMM(half_line);
		// The ellipse is one interline high and 0.9 interline wide, with its right edge on the
		// onset position, matching strokes whose right edge gives the onset.
		Ellipse2D e = new Ellipse2D.Double(
			xTransform.getPositionFromValue(onset) - l * 0.9, 	
			center_y -  l/2,
			l * 0.9,
			l
		);
		
		PHandwrittenNote n;
		
		// A modifier is attached for any off-table pitch, so an offset outside the four handled
		// cases still gets a modifier of type NONE.
		if(diff != 0){
			n = new PHandwrittenNote(this, pitch, onset, duration, e, new PSymbolModifier(type));
		}
		else 
			n = new PHandwrittenNote(this, pitch, onset, duration, e, null);
	
		
		return n;
	}
	
	/**
	 * Rebuilds the chord sequence from the notes list, creating a sequence named after the label
	 * when none is linked, and sends it; the created sequence is assigned directly without
	 * setPData, so no change listener is registered on it.
	 */
	private void editData() {
		if (getSeq() != null)
			getSeq().clearChords();
		else {
			String label = this.getLabel();
			data = new PChordSeq();
			data.setId(label);
		}
		

		for(PHandwrittenNote note : notes){
			getSeq().addNote(note.getPitch(), note.getOnset(), note.getDuration());
		}
		
		submitUpdate();

	}
	
	@Override
	public void clearPData() {
		data = null;
		notes.clear();
		children.clear();
		addChild(linkZone);
		updateAreas();
	}
	
	
	/**
	 * Replays saved strokes, running recognition only on those neither listed in usedStrokes nor
	 * reported as used by any note, so reloading does not duplicate notes or symbols.
	 */
	@Override
	public void setExistingPStrokes(ArrayList<PenStroke> strokes) {
		for(PenStroke ps : strokes){
			boolean isUsed = false;
			if(usedStrokes.contains(ps))
				isUsed = true;
			else { // Maybe the stroke was not added to the usedstrokes list
				for(PHandwrittenNote note : getNotes()){
					if(note.isAlreadyUsedStroke(ps)){
						isUsed = true;
						break;
					}
				}
			}
			if(!isUsed)
				processSymbolRecognition(ps);
		}
		
	}


	/**
	 * Holding the pen on a note sends that single note and makes it the selected note for a
	 * following horizontal stroke.
	 */
	@Override
	public void PenHeld(PEvent e) {
		PHandwrittenNote note = getFirstPointContainer(e.getPositionInMM());
		if(note != null){
			note.sendNote();
			selectedNote = note;
		}
	}


	/**
	 * Lets notes register strokes they consumed, skipping strokes already listed.
	 */
	public void addToUsedStrokes(PenStroke ps) {
		if(!usedStrokes.contains(ps))
			usedStrokes.add(ps);
	}

}
