/*
 * Feeds tablet samples from the JPen library into pen events and into strokes drawn on a
 * VirtualPage. The constructor builds a PenManager on the page and listens to its pen. Each level
 * event reads touch state, pressure, position and rotation. It then compares touch with the
 * remembered penDown flag to emit a down, up, hover or move to every dispatcher, always tagged as
 * Page 1. Strokes are recorded and repainted whether or not any dispatcher is registered.
 */
package fr.weldalor.insitu.pen.server.wrappers;

import fr.weldalor.insitu.pen.input.Page;
import fr.weldalor.insitu.pen.input.WacomPen;
import fr.weldalor.insitu.pen.server.dispatchers.PenEventDispatcher;
import fr.weldalor.insitu.pen.server.ui.VirtualPage;

import java.awt.Point;
import java.util.LinkedList;
import java.util.Vector;

import jpen.PButton;
import jpen.PLevel;
import jpen.PLevelEvent;
import jpen.PenManager;
import jpen.event.PenAdapter;

/**
 * A wrapper for a Wacom tablet.</br> This is the class that asks the
 * dispatchers to fire events
 */
public class WacomWrapper extends PenAdapter implements Wrapper {

	private Vector<PenEventDispatcher> dispatchers;
	private WacomPen wacom;
	private String sourceID = "Wacom_source";
	private VirtualPage vPage;
	private LinkedList<Point> currentStroke;

	/**
	 * Can only be obtained via getInstance
	 * 
	 * @param component
	 */
	private WacomWrapper(VirtualPage component) {
		this.dispatchers = new Vector<PenEventDispatcher>();
		this.wacom = new WacomPen("Wacom_Pen",sourceID);
		final PenManager pm = new PenManager(component);
		pm.pen.addListener(this);
		vPage = component;
	}

	public String getSourceID() {
		return this.sourceID;
	}

	public static Wrapper getInstance(VirtualPage component) {
			return new WacomWrapper(component);
	}

	/**
	 * @param dispatcher
	 *            dispatches the event to who ever is listening
	 */
	public void addDispatcher(PenEventDispatcher dispatcher) {
		this.dispatchers.addElement(dispatcher);
		dispatcher.firePenConnectedEvent(sourceID, wacom, System
				.currentTimeMillis());
	}

	public void removeDispatcher(PenEventDispatcher dispatcher) {
		if (dispatcher == null)
			return;
		dispatcher.fireSourceRemovedEvent(this.sourceID, System
				.currentTimeMillis());
		this.dispatchers.removeElement(dispatcher);
	}

	public void removeDispatchers() {
		// One timestamp serves every removal notice in this call.
		long time = System.currentTimeMillis();
		for (PenEventDispatcher dispatcher : this.dispatchers)
			dispatcher.fireSourceRemovedEvent(this.sourceID, time);
		this.dispatchers.removeAllElements();
	}

	/**
	 * True between a touching sample and the next non-touching one; the four branches below cover
	 * each pairing of this flag with the current touch state.
	 */
	private boolean penDown = false;
	public void penLevelEvent(PLevelEvent e) {
		boolean touches = e.pen.getButtonValue(PButton.Type.ON_PRESSURE);
		// The pressure level is scaled by 1000 and truncated, so 0.4237 becomes 423.
		int pressure = (int) (1000 * e.pen.getLevelValue(PLevel.Type.PRESSURE));
		int x = (int) e.pen.getLevelValue(PLevel.Type.X);
		int y = (int) e.pen.getLevelValue(PLevel.Type.Y);
		float angle = e.pen.getLevelValue(PLevel.Type.ROTATION);
		
		
		// Touch begins: a new stroke is started on the virtual page, drawn whether or not a
		// dispatcher is registered.
		if (touches && !penDown) {
			currentStroke = new LinkedList<Point>();
			vPage.addStroke(currentStroke);
			currentStroke.add(new Point(x,y));
			vPage.repaint();
			// A copy is iterated so a dispatcher may detach while handling the event.
			for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers)) {
				dispatcher.firePenDown(sourceID,this.wacom, e.getTime(),
						new Page(1), x, y, angle, pressure);
			}
			penDown = true;
			return;
		} else if (!touches && penDown) {
			// currentStroke is set here because penDown only became true after the touch branch
			// created it; the lifting sample closes the stroke.
			currentStroke.add(new Point(x,y));
			vPage.repaint();
			for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers)) {
				dispatcher.firePenUp(sourceID,this.wacom, e.getTime(),
						new Page(1), x, y, angle, pressure);
			}
			penDown = false;
			return;
		} else if (!touches && !penDown) {
			for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers))
				dispatcher.firePenHovered(sourceID,this.wacom, e.getTime(),
						new Page(1), x, y, angle);
			return;
		} else if (touches && penDown) {
			currentStroke.add(new Point(x,y));
			vPage.repaint();
			for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers)){
				dispatcher.firePenMoved(sourceID,this.wacom, e.getTime(),
						new Page(1), x, y, angle, pressure);
			}
			return;
		}
	}

	public void close() {
		
	}

}
