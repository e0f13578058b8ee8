/*
 * Models one Tonnetz edge that sounds the notes of the nodes it links when the pen is on it. The
 * endpoints are shifted by the parent's pixel origin, and the pen-sensitive shape is a rotated
 * rectangle centered on that line. Nodes register themselves through addNode when PNode.addEdge is
 * called. play and stop send noteOn and noteOff on channel 1 to every linked node and track
 * whether the pen is on the edge. The pen handlers skip any point outside the parent bounds or
 * inside a linked node, which PNode handles itself.
 */
package fr.weldalor.insitu.paper.pui.components.tonnetz;

import Main.Edge;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetz;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * The tonnetz edges.
 * When the pen enters one, the notes of its neighbor nodes are played.
 */
public class PEdge extends PComponent implements PMotionEventListener,PEventListener{
	
	private Line2D line;
	/**
	 * Width in pixels of the sensitive band around the line; the constructor replaces the default
	 * before computeSurroundingRectangle reads it.
	 */
	private transient int BBOX = 20; //Just hint to ease intersection detection
	private transient ArrayList<PNode> node_neighboor = new ArrayList<PNode>();
	/**
	 * True from play until stop; penMoved and penUp use it so noteOff follows only a matching
	 * noteOn.
	 */
	private transient boolean inside = false;
	
	public PEdge(PComponent parent,Point2D start, Point2D end) {
		super(parent);
		acceptEvents(true);
		node_neighboor = new ArrayList<PNode>();
		this.parent = parent;
		// start and end are relative to the parent: with parent min (100, 50), a start of (10, 0)
		// becomes (110, 50).
		double minx = this.parent.getBoundsInPixels().getMinX();
		double miny = this.getParent().getBoundsInPixels().getMinY();
		Point2D.Double pa = new Point2D.Double(start.getX()+minx,start.getY()+miny);
		Point2D.Double pb = new Point2D.Double(end.getX()+minx,end.getY()+miny); 
		line = new Line2D.Double(pa,pb);
		//Width of the sensitive area is 20% of the edge length
		BBOX =(int) (0.2*Distance(line.getP1(),line.getP2()));
		shape = UnitConverter.fromPixelsToMM(this.computeSurroundingRectangle(line));
		updateShapeToStayInParentBounds();
	}
	
	public PEdge(PComponent parent, Edge edge) {
		this(parent, edge.getP0(), edge.getP1());
	}
	

	/**
	 * The rectangle starts at P1, BBOX wide and as tall as the line, so its long side points along
	 * +y; rotating it by theta - PI/2 about P1 lays that side along the line, e.g. theta 0 turns
	 * it to run along +x.
	 */
	private Shape computeSurroundingRectangle(Line2D line2){
		Rectangle2D.Double rect = new Rectangle2D.Double(line2.getX1(), line2.getY1(), BBOX, Distance(line2.getP1(), line2.getP2()));
		AffineTransform at = new AffineTransform();
		double theta = Math.atan2(line2.getY2() - line2.getY1(), line2.getX2() - line2.getX1());
		at.rotate(theta-Math.PI/2, line2.getX1(), line2.getY1());
		if(Math.abs(theta) == Math.PI/2){
			// The translate applies in the rotated frame, so shifting by half the width centers
			// the band on the line.
			at.translate(-BBOX/2, 0);
		}else{
			at.translate(-BBOX/2, 0);
		}
		return at.createTransformedShape(rect); 
	}
	
	/**
	 * Registers the edge as its own event and motion listener, so the pen handlers below run once
	 * this is called.
	 */
	public void initLive() {
		this.addPEventListener(this);
		this.addPMotionEventListener(this);
		
	}

	
	public void paintOnScreen(Graphics g){
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.BLACK);
		g2.draw(UnitConverter.fromMMToPixels(getShapeInMM()));
	}
	
	public void penDown(PEvent e) {
		// In compose mode the pen does not sound edges.
		if(!((PTonnetz)parent).isCompose()){
			if (!parent.getBoundsOnPaper().contains(e.getPoint())) {
				return;
			}
			// A point inside a linked node is left to that node, so the edge and the node do not
			// both start notes.
			for (PNode node : node_neighboor) {
				if (node.getShapeOnPaper().contains(e.getPoint())) {
					//Do nothing, pen is inside a node
					return;
				}
			}
			play();
		}
	}

	public void penUp(PEvent e) {
		if(!((PTonnetz)parent).isCompose()){
			if(inside){
				stop();
			}
		}
	}
	public void penTapped(PEvent e) {
	}
	
	public void penDoubleTapped(PEvent e) {
	}

	/**
	 * While sounding, leaving the parent or entering a linked node stops the notes; while silent,
	 * reaching a point in the parent but outside every node starts them.
	 */
	public void penMoved(PEvent e) {
		if(inside){
			if (!parent.getBoundsOnPaper().contains(e.getPoint())) {
				stop();
				return;
			}
			for (PNode node : node_neighboor) {
				if (node.getShapeOnPaper().contains(e.getPoint())) {
					stop();
					return;
				}
			}
		}else{

			if (!parent.getBoundsOnPaper().contains(e.getPoint())) {
				return;
			}
			for (PNode node : node_neighboor) {
				if (node.getShapeOnPaper().contains(e.getPoint())) {
					return;
				}
			}
			play();
		}
	}

	public void penEntered(PEvent e) {
		this.penDown(e);
	}

	public void penExited(PEvent e) {
		this.penUp(e);
	}
	
	/**
	 * Uses the fixed channel 1, not a per-pen channel as PNode does.
	 */
	public void play(){
		inside = true;
		for(PNode node:this.getNode_neighboor()){
			node.noteOn(1);
		}
	}
	public void stop(){
		inside = false;
		for(PNode node:this.getNode_neighboor()){
			node.noteOff(1);
		}
	}
	
	/**
	 * Duplicates are ignored, so a node linked twice is played only once per play.
	 */
	public void addNode(PNode pNode) {
		if(!node_neighboor.contains(pNode)){
			this.node_neighboor.add(pNode);
		}
	}

	public ArrayList<PNode> getNode_neighboor() {
		return node_neighboor;
	}
	/**
	 * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
	 */
	public static double Distance(Point2D p1, Point2D p2) {
		return Math.sqrt(
				Math.pow(p2.getY()-p1.getY(), 2) +
				Math.pow(p2.getX()-p1.getX(), 2)
				);
	}


	/**
	 * The stored line is in pixels and already offset by the parent origin.
	 */
	public Line2D getLineInMM() {
		return UnitConverter.fromPixelsToMM(this.line);
	}

}
