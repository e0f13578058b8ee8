package fr.weldalor.insitu.project.phonotonic;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.pen.input.Pen;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

/**
 * Implements the PPhonoBiSlider for the GetPhono specialization of PUI
 * This slider is used to control two parameters
 * for the instruments. Tapping a drawn stroke replays it.
 */
public class PPhonoBiSlider extends PSubstrate implements
PEventListener, PMotionEventListener, PStrokeEventListener {

	/////////////
	//Resources//
	private static final String ICON_FILENAME = "res/icons/slider-icon-2.png";
	private static final String DESCRIPTION = "Slider";
	private static final int DELTA = 10;
	/////////////
	
	//Necessary to manage the different instances of the slider.
	private static int pCount=0;
	private int pInstance;
	
	//Pen stroke being replayed.
	private PenStroke _pen;
	
	public PPhonoBiSlider() {
		super();
		pCount++;
		pInstance=pCount;
		// The first instance gets "/slider1". This default is replaced whenever setAddress is
		// called, as PHonoDoc does for every slider.
		address = "/slider"+String.valueOf(pCount);

		setXTransform(new XCoordinatesTransform(this,0,1));
		setYTransform(new YCoordinatesTransform(this,0,1));
		
		scaleDrawer.setShowX(true);
		scaleDrawer.setShowY(true);
		scaleDrawer.setShowGridAndLabel(true);
	}
	@Override
	public void preload(){
		// Preloading advances the shared counter, so later instances get the next number.
		pCount++;
	}

	@Override
	public void initLive() {
		super.initLive();

		addPEventListener(this);
		addPMotionEventListener(this);
		addPStrokeEventListener(this);
	}

	public static String getDescription() {
		return DESCRIPTION;
	}
	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}
	
	@Override
	public void penDown(PEvent e) {
		// Any new pen contact stops a running replay. The interrupt wakes the sleeping thread, and
		// run=false makes it return before sending.
		if (t!=null) {run=false;t.interrupt();};
		sendValue(e);
	}

	@Override
	public void penUp(PEvent e) {
	}

	@Override
	public void penTapped(PEvent e) {
		if (t!=null) {run=false;t.interrupt();};
		if (e.getSource() instanceof PStroke){
			PenStroke pens = ((PStroke)e.getSource()).getStroke();
			// Only a tap within 3 mm of the drawn stroke replays it.
			if (pens.getDistance2PointinMM(e.getPositionInMM())<3)
				replayStroke(pens);
		}
	}

	@Override
	public void penDoubleTapped(PEvent e) {
	}

	@Override
	public void penMoved(PEvent e) {
		if (t!=null) {run=false;t.interrupt();};
		sendValue(e);
	}


	private void sendValue(PEvent e){
		sendValue(e.getPositionInMM(),e.getPenSource());
	}
	
	/**
	 * Send a message with the current coordinates to the instrument for the slider parameters.
	 * @param ptMM
	 * @param pen
	 */
	private void sendValue(Point2D ptMM, Pen pen) {
		OSCMessage message = new OSCMessage();
		// Message layout is the string "param" followed by the x and y values as floats.
		message.setAddress(PhonoAddress.prependAddress(pen, getAddress()));
		message.addArgument("param");
		message.addArgument((float)xTransform.getValueFromPosition(ptMM.getX()));
		message.addArgument((float)yTransform.getValueFromPosition(ptMM.getY()));
		CommunicationManager.sendMessage(message);
	}

	@Override
	public void penEntered(PEvent e) {
	}
	@Override
	public void penExited(PEvent e) {
	}

	@Override
	public void strokeCreated(PStrokeEvent e) {		
		PStroke ps = new PStroke(this,e.getStroke());
		addChild(ps);
		// Regional structures should be notified
		RTreePRegionMemoryManager.getInstance(isPortrait).storeNode(new PRegionNode(ps));
		ps.addPEventListener(this);
	}
	
	@Override
	public void strokeEscaped(PStrokeEvent e) {
		// An escaped stroke is kept exactly like a created one.
		strokeCreated(e);
	}
	
	
	/////////////
	//Animation//
	
	//Thread used to animate the temporal replay of a pen stroke
	volatile boolean run=true;
	private volatile Thread t;
	
	/**
	 * Replay the pen stroke by sending a set of messages following the pen stroke trajectory and timing.
	 * @param penStroke
	 */
	public void replayStroke(PenStroke penStroke) {
		_pen = penStroke;
		final PenStroke pen = penStroke;
		t = new Thread(new Runnable() {
			@Override
			public void run(){
				// Reset here because stopping a previous replay leaves run false.
				run=true;
				long t0 = pen.getOnset();
				for (StrokePoint sp:pen.getStrokePoints()){
					try {
						// Sleeps the gap since the previous point, with the first point measured
						// from the onset. With onset 1000 and points at 1000 and 1040 ms, it
						// sleeps 0 and then 40 ms.
						Thread.sleep(sp.getTime()-t0); 
					} catch (InterruptedException e){
					}
					// An interrupt only shortens the sleep, so this check is what actually ends
					// the replay.
					if (!run || t!=Thread.currentThread()) return;
					sendValue(sp.getPositionInMM(), pen.getPen());
					t0=sp.getTime();
				}
			}
		});
		t.start();
	}
}
