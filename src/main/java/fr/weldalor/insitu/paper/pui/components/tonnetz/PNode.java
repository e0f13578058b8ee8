/*
 * Draws a Tonnetz node and sounds its MIDI pitch under the pen. The node holds a shape in mm, a
 * text label and a pitch. Painting fills the shape with a hue taken from the label's last digit,
 * outlines it in blue and centers the label. Pen down or pen entry sends noteOn on the pen's
 * channel, except in the parent's compose mode or, in paths mode, when ink lies under the pen. Pen
 * up or exit sends noteOff. addEdge links node and edge both ways, so an edge can play this node.
 */
package fr.weldalor.insitu.paper.pui.components.tonnetz;

import Main.Node;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetz;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.util.ArrayList;

public class PNode extends PComponent implements PMotionEventListener, PEventListener{

	private String decoration;
	private final transient int velocity = 100;
	private transient ArrayList<PEdge> neighbor_edges = new ArrayList<PEdge>();
	private int pitch;
	/**
	 * The shape as passed in, kept apart from shape, which later calls replace; the label center
	 * and the fallback font size come from it.
	 */
	private Shape original ;

	/**
	 * Static, so one size is shared by all nodes; if it is 0, the first node painted sets it from
	 * its own height.
	 */
	public static int fontSize = 12;

	
	public PNode(PComponent parent,Shape s, String decoration2,int pitch) {
		super(parent);
		acceptEvents(true);
		this.decoration = decoration2;
		neighbor_edges = new ArrayList<PEdge>();
		this.shape = s;
		this.original = s;
		this.pitch = pitch;
		updateShapeToStayInParentBounds();
		setPaint(false);
	}

	public PNode(PComponent parent,  Node hexa) {
		this(parent,hexa.getShape(),hexa.getDecoration(),hexa.getPitch());
	}

	public void paintOnScreen(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// The old clip is restored at the end; the new one limits drawing to the parent shape
		// within the page.
		Shape clip = g2.getClip();
		Area a = new Area(parent.getShapeInPixels());
		a.intersect(new Area(getPage().getBoundsInPixels()));
		g2.setClip(a);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		try {
			// For "C4" the octave is 4, val 0.4 and the hue 0.4; above octave 10 val is capped at
			// 1. An empty label or a non-digit last character throws, and the fill is skipped.
			String chiffre = decoration.substring(decoration.length() - 1); //Last char is the octave of the note
			int oct = Integer.parseInt(chiffre);
			float val = ((float) 0.1*(float)oct);
			if(val>1){val = 1;}
			@SuppressWarnings("unused")
			Color col = new Color(val,1,1-val);
			// Saturation 0.35 and brightness 1 give a light tint of the octave hue.
			col =Color.getHSBColor(val, 0.35f, 1);
			g2.setPaint(col); //Hue 0-1 => Rouge à Violet
			g2.fill(UnitConverter.fromMMToPixels(shape));
		} catch (Exception e) {
			;//No octave, nothing happens.
		}
		g2.setPaint(Color.BLUE);
		g2.draw(UnitConverter.fromMMToPixels(shape));
		if (fontSize == 0) { //In case...
			fontSize = (int) this.original.getBounds().getHeight();
		}
		Font f = new Font("Helvetica", Font.PLAIN, fontSize);
		g2.setFont(f);
		// Shifting left by half the text width and down by a quarter of the font height roughly
		// centers the label on the original shape.
		float sx = (float) 0.5*g2.getFontMetrics().stringWidth(decoration);
		float sy = (float) 0.25 * g2.getFontMetrics().getHeight();
		g2.drawString(decoration, (int) UnitConverter.fromMMToPixels(original).getBounds().getCenterX() - sx, (int) UnitConverter.fromMMToPixels(original).getBounds().getCenterY() + sy);
		g.setClip(clip);
	}

	public String getDecoration() {
		return decoration;
	}


	public int getMidiNote() {
		return pitch;
	}

	public int getMidiVelocity() {
		return velocity;
	}

	public void noteOn(int channel) {
		// The pitch is passed to Player scaled by 100, e.g. 60 becomes 6000; noteOff sends the
		// same value with velocity 0.
		Player.sendNoteEvent(100*getMidiNote(), getMidiVelocity(), channel);
	}
	public void noteOff(int channel) {
		Player.sendNoteEvent(100*getMidiNote(), 0 , channel);
	}

	public void initLive() {
		super.initLive();
		this.addPEventListener(this);
		this.addPMotionEventListener(this);
	}

	public void penDown(PEvent e) {
	 // In paths mode the page's region tree is searched around the pen point, and a timed path
	 // whose stroke lies within 1 mm returns early, so drawing over ink does not sound the node.
	 if(((PTonnetz)parent).isInPathsMode()){
			RTreePRegionMemoryManager manager = RTreePRegionMemoryManager.getInstance(isPortrait);
			// The page must be set before the query so it searches the page the pen is on.
			manager.setPage(e.getSource().getSourcePageID());
			ArrayList<PRegionNode> nodes = manager.getIntersectingNodes(e.getPoint(), 20);
			for(PRegionNode node:nodes){
				if(node.getComponent() instanceof PTimedPath){
					if(((PTimedPath)node.getComponent()).getStroke().getDistance2PointinMM(e.getPositionInMM())<1){
						return;//An overlayed ink is at the pen position, do not play node
					}
				}
			}
		}
		if(!((PTonnetz)parent).isCompose()){
			// The channel comes from the pen's ID, so each pen's notes go to the channel Player
			// gives it.
			this.noteOn(Player.getChannelForPen(e.getPenSource().getID()));
		}
	}
	
	public void penUp(PEvent e) {	
			if(!((PTonnetz)parent).isCompose()){
			this.noteOff(Player.getChannelForPen(e.getPenSource().getID()));
		}
	}
	
	public void penTapped(PEvent e) {
	}
	
	public void penDoubleTapped(PEvent e) {
	}

	public void penMoved(PEvent e) {
	}


	public void penEntered(PEvent e) {
		if(!((PTonnetz)parent).isCompose()){
			this.noteOn(Player.getChannelForPen(e.getPenSource().getID()));
		}
	}

	public void penExited(PEvent e) {
		this.penUp(e);
	}
	
	/**
	 * neighbor_edges may hold duplicates, but edge.addNode ignores them.
	 */
	public void addEdge(PEdge edge){
		neighbor_edges.add(edge);
		edge.addNode(this);
	}
	
	/**
	 * Builds a regular hexagon with vertices at 0, 60 … 300 degrees around the pixel-bounds
	 * center. A 40 x 50 bound gives radius int(40 / 1.4) = 28.
	 */
	public void setToHexagonalShape(){
		java.awt.Polygon p = new java.awt.Polygon();
		int height = (int) this.getBoundsInPixels().getHeight();
		int width = (int) this.getBoundsInPixels().getWidth();
		int radius = (height>width)?width:height;
		radius = (int) (radius/1.4);//to have a radius, divide by sqrt(2)
		for(int i = 0;i<6;i++){
			p.addPoint((int)(this.getBoundsInPixels().getCenterX()+radius*Math.cos(i*2*Math.PI/6)), 
					(int)( this.getBoundsInPixels().getCenterY()+radius*Math.sin(i*2*Math.PI/6 )));
		}
		
		shape = UnitConverter.fromPixelsToMM(p);
		updateShapeToStayInParentBounds();
	}

	public void setToHexagonalShape(Shape shape) {
	}

}
