/*
 * Shows a PSequence of pen-stroke elements as child components and mirrors it to an OSC receiver
 * through CommunicationManager. dataChanged rebuilds the children and the x/y transforms from the
 * sequence's time and value ranges and stores the duration in length. submitInit sends that
 * duration; a tap resends it and then plays, and a double tap stops. Each new stroke either edits
 * the stroke elements that lie within 2 mm of its first point or becomes a new element, and the
 * result is exported point by point. The listeners are registered only in initLive, so pen and
 * stroke events reach this object only after that call.
 */
package fr.weldalor.insitu.paper.pui.substrates;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PSequence;
import fr.weldalor.insitu.paper.data.subtypes.PSeqElement;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.PSeqComponent;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.paper.strokes.StrokeTransformer;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.input.Pen;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class PMaquette extends PSubstrate implements PEventListener, PStrokeEventListener {
	
	// =================================================================================
	// Constants

	private static final String ICON_FILENAME = "res/icons/maquette.png";
	private static final String DESCRIPTION = "Maquette";
	private static final int DEFAULT_HEIGHT = 80;
	private static final int DEFAULT_WIDTH = 200;

	// =================================================================================
	// Class Variables
	private int length=10000;
	/**
	 * Shared by all instances: each constructor or preload call increments it, and finalize
	 * decrements it only when this instance holds the current highest number.
	 */
	private static int pCount = 0;

	// =================================================================================
	// Constructors
	public PMaquette() {
		pCount ++;
		this.pinstance = pCount;
		// Runs before the address is set; getSequence creates an empty sequence when data is null,
		// so children and transforms exist from construction.
		dataChanged();
		this.address = "/Maquette"+pinstance;
		scaleDrawer.setShowGridAndLabel(true);
	};

	public void preload() {
		pCount ++;
	}

	@Override
	public void initLive() {
		super.initLive();
		this.addPEventListener(this);
		this.addPStrokeEventListener(this);
	}


	@Override
	public void submitInit() {
		super.submitInit();	
		OSCMessage message =  new OSCMessage();
		message.setAddress(this.getAddress());
		message.addArgument("setduration");
		message.addArgument(length);
		CommunicationManager.sendMessage(message);
	}

	// =================================================================================
	// Methods
	public static String getDescription() {
		return DESCRIPTION;
	}

	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}

	public void init(int x, int y) {
		// Centers the default 200x80 pixel box on the point, then converts it to millimetres; for
		// x=300, y=100 the box starts at pixel 200,60.
		this.shape = new Rectangle2D.Double(UnitConverter.fromPixelsToMM(x-DEFAULT_WIDTH/2), UnitConverter.fromPixelsToMM(y-DEFAULT_HEIGHT/2), UnitConverter.fromPixelsToMM(DEFAULT_WIDTH), UnitConverter.fromPixelsToMM(DEFAULT_HEIGHT));
	}

	@Override
	protected void drawScale(Graphics2D g2){
		// Only keeps child shapes in step with the current transforms; this substrate paints
		// nothing of its own here.
		updateChildShapes();
	}

	public void penDown(PEvent e) {
	}

	public void penUp(PEvent e) {
	}

	public void penTapped(PEvent e) {
		// The duration goes out first so the receiver has the current length before play asks for
		// the range 0 to length.
		submitInit();
		play();
	}

	private void play() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(this.getAddress());
		mess.addArgument("play");
		mess.addArgument(0);
		mess.addArgument(length);
		CommunicationManager.sendMessage(mess);
	}

	private void stop() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(this.getAddress());
		mess.addArgument("stop");
		CommunicationManager.sendMessage(mess);		
	}

	public void penDoubleTapped(PEvent e) {
		stop();
	}

	public void finalize () {
		if (pinstance == pCount) pCount--;
	}

	public void strokeCreated(PStrokeEvent e) {
		PenStroke ps = e.getStroke();
		ArrayList<PSeqElement> validElements = getValidStrokesForGestureEdit(ps);
		String source_id = e.getPenSource().getID();
		// Every matching element is edited with the same new stroke; only when none match is a new
		// element created.
		if (validElements.size()!=0) {
			for ( PSeqElement elem : validElements) {	
				// The edited stroke replaces the element's content, and its millimetre bounding
				// box is converted through the transforms into sequence units (time on x, value on
				// y) to become the element's bounds.
				PenStroke psEdit = StrokeTransformer.createEditedGesture((PenStroke) elem.getContent(), ps);
				elem.setContent(psEdit);
				Rectangle2D bBox = psEdit.getBoundsInMM();
				float x = (float) xTransform.getValueFromPosition((float) bBox.getX());
				float y = (float) yTransform.getValueFromPosition((float) bBox.getY());
				float width = (float) xTransform.getDeltaValueFromDistance((float) bBox.getWidth());
				float height = (float) yTransform.getDeltaValueFromDistance((float) bBox.getHeight());
				elem.setBounds(new Rectangle2D.Float( x, y, width, height ));
				// Reshapes all children so the edited element's component follows its new bounds.
				updateChildShapes();
				ExportStrokeElem(elem,source_id);
			}
		} else {
			ExportStrokeElem(createNewElement(e),source_id);
		}
		
	}
	
	private ArrayList<PSeqElement> getValidStrokesForGestureEdit (PenStroke ps) {
		// Tolerance in millimetres; the comparison below is strict, so a distance of exactly 2
		// does not match.
		int delta_mm=2;
		ArrayList<PSeqElement> validElements=new ArrayList<PSeqElement>();
		for (PComponent pcomp:this.getChildren()) {
			if (pcomp instanceof PSeqComponent) {
				PSeqComponent comp = (PSeqComponent) pcomp;
				if (comp.getPSeqElement().getContent() instanceof PenStroke ) {
					// Only the new stroke's first point is tested, so where a stroke starts
					// decides whether it edits an existing one.
					double dist = ((PenStroke) comp.getPSeqElement().getContent()).getDistance2PointinMM(ps.getFirstPoint().getPositionInMM());
					if (dist<delta_mm) validElements.add(comp.getPSeqElement());
				}
			}
		}
		return validElements;
	}
	
	private PSeqElement createNewElement(PStrokeEvent e) {
		//Si pas de correspondances avec des strokes existants, crée un nouvel élément de séquence
		Rectangle2D bBox = e.getStroke().getBoundsInMM();
		double x = xTransform.getValueFromPosition(bBox.getX());
		double y = yTransform.getValueFromPosition(bBox.getY());
		double width = xTransform.getDeltaValueFromDistance(bBox.getWidth());
		double height = yTransform.getDeltaValueFromDistance(bBox.getHeight());
		PSeqElement elem = new PSeqElement(generateSeqElementName(), x, y, width, height , "stroke");
		elem.setContent(e.getStroke().clone());
		this.getSequence().addElement(elem);
		// Rebuilds every child, which adds a component for the new element.
		this.dataChanged();
		return elem;
	}
	
	private void ExportStrokeElem (PSeqElement elem, String source_id) {
		if (elem.getContent() instanceof PenStroke) {
			PenStroke ps = (PenStroke) elem.getContent();
			// Point times are sent relative to the stroke's onset; a point at onset+150 is sent as
			// 150.
			long ref = ps.getOnset();
			OSCMessage mess = new OSCMessage();
			mess.setAddress(this.getAddress());
			mess.addArgument("new_stroke");
			mess.addArgument(elem.getName());
			// Bounds are truncated to int, so fractional values are dropped, e.g. a height of 0.8
			// is sent as 0.
			mess.addArgument((int)elem.getX());
			mess.addArgument((int)elem.getY());
			mess.addArgument((int)elem.getWidth());
			mess.addArgument((int)elem.getHeight());
			CommunicationManager.sendMessage(mess);
			
			// The second message carries the points as a flat list, four values per point: x and y
			// in sequence units, relative time and force.
			mess = new OSCMessage();
			mess.setAddress(this.getAddress());
			mess.addArgument("strokepoints");
			mess.addArgument(elem.getName());
			for( StrokePoint sp : ps.getStrokePoints() ) {
				mess.addArgument((float) xTransform.getValueFromPosition(sp.getPositionInMM().getX()));	// x
				mess.addArgument((float) yTransform.getValueFromPosition(sp.getPositionInMM().getY()));	// y
				mess.addArgument((int) (sp.getTime() - ref));			// time
				mess.addArgument(sp.getForce());	// force 
			}
			CommunicationManager.sendMessage(mess);

		}
	}


	/**
	 * Kept between calls and only ever increased, so the search resumes at the last number used
	 * and names freed below it are not reused.
	 */
	private int n=0;
	private String generateSeqElementName() {
		String name = "stroke_"+String.valueOf(n);
		while (!isUniqueName(name)) {
			n++;
			name = "stroke_"+String.valueOf(n);
		};
		return name;
	}

	private boolean isUniqueName(String name) {
		if (this.getSequence()== null)  return true;
		for (PSeqElement elem : this.getSequence().getElements()) {
			if (elem.getName().equals(name)) 	return false;
		}
		return true;
	}

	public void strokeEscaped(PStrokeEvent e) {
	}


	// =============================================================
	// Data

	public static boolean acceptPData( PData data ) {
		return data instanceof PSequence;
	}


	/**
	 * Stops listening to the old data before replacing it; if d is null, dataChanged goes through
	 * getSequence, which creates a fresh empty sequence with no listener on it.
	 */
	public void setPData( PData d  ) {
		if ( data != null )
			data.RemoveDataChangeListener(this);
		this.getChildren().clear();
		data = d;
		if ( data != null )
			data.AddDataChangeListener(this);
		this.dataChanged();			
	}




	public PSequence getSequence() {
		// Creates an empty sequence on first use, so callers never get null; the cast relies on
		// data being a PSequence, which acceptPData checks.
		if ( data == null )	data = new PSequence(); 
		return ((PSequence) data);
	}


	@Override
	public void dataChanged(){
		PSequence seq = getSequence();
		if ( seq != null ) {
			// The span is truncated to int; a sequence from 0 to 10000.5 gives a length of 10000.
			length=(int)(seq.getEndTime()-seq.getStartTime());
			// Set transforms
			setXTransform( new XCoordinatesTransform(this, seq.getStartTime(), seq.getEndTime()) );
			setYTransform( new YCoordinatesTransform(this, seq.getMin_y(), seq.getMax_y()) );
			
			// Create Graphical Components from PData
			this.getChildren().clear();
			this.addChild(linkZone);
			for ( PSeqElement elem : seq.getElements() ) {
				PSeqComponent comp = new PSeqComponent(this, elem);
				this.addChild(comp);
			}
			updateChildShapes();
		}
	}

	private void updateChildShapes() {
		for ( PComponent component : this.getChildren() ) {
			if ( !(component instanceof PSeqComponent) ) continue;
			
			PSeqComponent comp = (PSeqComponent) component;

			comp.reshape(xTransform, yTransform);	
		}
	}

	public void setExistingPStrokes(ArrayList<PenStroke> strokes) {
		for (PenStroke ps:strokes) {
			// Each stroke is replayed through strokeCreated as if just drawn, so it may edit
			// stroke elements already added or create a new one, and it is exported either way.
			PStrokeEvent pe = new PStrokeEvent(this,PStrokeEvent.STROKE_CREATED,new PEvent(this,PEvent.PEN_UP,new PenEvent(new Pen("test","de"),0,0L)),ps);
			strokeCreated(pe);
		}
		
	}

}
