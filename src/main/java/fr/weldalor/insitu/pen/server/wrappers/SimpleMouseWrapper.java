/*
 * Turns Swing mouse events over one component into pen events for every registered dispatcher,
 * with the mouse standing in as a pen under a fixed source ID. Instances come only from
 * getInstance, whose private constructor hooks the wrapper in as mouse and motion listener. Adding
 * a dispatcher tells it the pen is connected, and removing one tells it the source is removed.
 * Each mouse callback converts screen coordinates to page coordinates with scaleX and scaleY,
 * using the scale, offsets and orientation given at creation, and tags the event with a new Page
 * built from pageID.
 */
package fr.weldalor.insitu.pen.server.wrappers;

import fr.weldalor.insitu.pen.input.Mouse;
import fr.weldalor.insitu.pen.input.Page;
import fr.weldalor.insitu.pen.server.dispatchers.PenEventDispatcher;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A wrapper for the mouse over a JComponent pane.</br> 
 * This is the class that asks the dispatchers to fire events
 */
public class SimpleMouseWrapper implements Wrapper, MouseListener, MouseMotionListener{

	private Vector<PenEventDispatcher> dispatchers;
	private Mouse mouse;
	private String sourceID = "Mouse_source";
	private Component vPage;
	private int pageID = 0;
	/**
	 * Multiplier applied to pixel distances from the component's corner before the offsets are
	 * added; see scaleX and scaleY.
	 */
	private float scaleFact;
	private float offset_x;
	private float offset_y;
	private boolean isPortrait = true;
	private LinkedList<Point> currentStroke;
	
	/**
	 * Can only be obtained via getInstance
	 * @param component
	 */
	private SimpleMouseWrapper(Mouse mouse, JComponent component, int pageID, float scaleFactor, float offx, float offy, boolean portrait){
		this.dispatchers = new Vector<PenEventDispatcher>();
		this.mouse = mouse;
		this.vPage = component;
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
		// Only the direct children present now are hooked; components added later or nested deeper
		// do not report to this wrapper.
		for(Component comp : component.getComponents() ){
			comp.addMouseListener(this);
			comp.addMouseMotionListener(this);
		}
		this.pageID = pageID;
		this.scaleFact = scaleFactor;
		this.offset_x = offx;
		this.offset_y = offy;
		this.isPortrait = portrait;
	}
	
	public String getSourceID(){
		return this.sourceID;
	}
	
	public static SimpleMouseWrapper getInstance(Mouse mouse, JComponent component, int pageID, float scaleFactor, float offx, float offy, boolean portrait){
		return new SimpleMouseWrapper(mouse, component, pageID, scaleFactor, offx, offy, portrait);
	}
	
	/**
	 * @param dispatcher dispatches the event to who ever is listening
	 */
	public void addDispatcher(PenEventDispatcher dispatcher){
		// The new dispatcher hears about the pen at once, before any pen event reaches it.
		this.dispatchers.addElement(dispatcher);
		dispatcher.firePenConnectedEvent(this.sourceID,this.mouse,System.currentTimeMillis());
	}
	
	public void removeDispatcher(PenEventDispatcher dispatcher){
		if(dispatcher==null)
			return;
		// The dispatcher is told before it is dropped; a null argument does nothing.
		dispatcher.fireSourceRemovedEvent(this.sourceID, System.currentTimeMillis());
		this.dispatchers.removeElement(dispatcher);
	}
	
	public void removeDispatchers() {
		for(PenEventDispatcher dispatcher : this.dispatchers)
			dispatcher.fireSourceRemovedEvent(this.sourceID, System.currentTimeMillis());
		this.dispatchers.removeAllElements();
	}
	
	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		for(PenEventDispatcher dispatcher : dispatchers)
			dispatcher.firePenEnteredProximity(sourceID, this.mouse, e.getWhen(), new Page(pageID), scaleX(e), scaleY(e), 0);
	}

	public void mouseExited(MouseEvent e) {
		for(PenEventDispatcher dispatcher : dispatchers)
			dispatcher.firePenExitedProximity(sourceID, this.mouse, e.getWhen(), new Page(pageID),scaleX(e), scaleY(e), 0);
	}

	public void mousePressed(MouseEvent e) {
		for(PenEventDispatcher dispatcher : dispatchers)
			dispatcher.firePenDown(sourceID,this.mouse, e.getWhen(),new Page(pageID), scaleX(e), scaleY(e), 0, 1);
	}

	public void mouseReleased(MouseEvent e) {
		// A copy: the pen up may end Mouse Mode (a reload), which takes the dispatcher away.
		for(PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers))
			dispatcher.firePenUp(sourceID,this.mouse, e.getWhen(),new Page(pageID), scaleX(e), scaleY(e), 0, 1);
	}

	public void mouseDragged(MouseEvent e) {
		for(PenEventDispatcher dispatcher : dispatchers)
			dispatcher.firePenMoved(sourceID, this.mouse, e.getWhen(),new Page(pageID), scaleX(e), scaleY(e), 0, 1);
	}

	public void mouseMoved(MouseEvent e) {
		for(PenEventDispatcher dispatcher : dispatchers)
			dispatcher.firePenHovered(sourceID, this.mouse, e.getWhen(),new Page(pageID), scaleX(e), scaleY(e), 0);
	}

	public void close() {
		@SuppressWarnings("unchecked")
		Vector<PenEventDispatcher> dispatchersCopy = (Vector<PenEventDispatcher>) this.dispatchers.clone();
		for(PenEventDispatcher dispatcher : dispatchersCopy)
			dispatcher.firePenDisconnectedEvent(this.sourceID, this.mouse, System.currentTimeMillis());
	}
	
	/**
	 * Portrait uses the horizontal pixel distance from the component's left edge; landscape
	 * rotates the page, using the component height minus the vertical distance. E.g. scale 2,
	 * offset_x 10, component at screen (100,50) with height 400: a portrait click at screen x 130
	 * gives 2*30+10 = 70; a landscape click at screen y 150 gives 2*(400-100)+10 = 610.
	 */
	public double scaleX(MouseEvent e){
		if(isPortrait)
			return scaleFact*((e.getXOnScreen()-this.vPage.getLocationOnScreen().getX()))+offset_x;
		else
			return scaleFact*(vPage.getHeight()-(e.getYOnScreen()-this.vPage.getLocationOnScreen().getY()))+offset_x;
	}
	
	/**
	 * In landscape the page y comes from the horizontal distance, completing the rotation begun in
	 * scaleX; with the same numbers, a click at screen x 130 gives 2*30 plus offset_y.
	 */
	public double scaleY(MouseEvent e){
		if(isPortrait)
			return scaleFact*(e.getYOnScreen()-this.vPage.getLocationOnScreen().getY())+offset_y;
		else
			return scaleFact*(e.getXOnScreen()-this.vPage.getLocationOnScreen().getX())+offset_y;
	}
	
	

}
