/*
 * Lays out a Tonnetz grid as playable node regions on a paper substrate, and turns pen strokes
 * across those nodes into timed paths that are stored and played. updateRegions rebuilds the
 * children from the grid frame using the zoom, angle, hexagon and octave settings. The zoom, angle
 * and tonnetz setters call it directly, while hexagon and octave changes are picked up at paint
 * time through the layout key. Pen enter and exit events from nodes collect timed regions between
 * penDown and stroke creation. strokeCreated wraps them in a PTimedPath that is stored in the
 * region memory manager, sent as music and kept for painting, and PenHeld forwards a hold to a
 * stored path near the pen.
 */
package fr.weldalor.insitu.paper.pui.substrates;

import Main.Edge;
import Main.GridFrame;
import Main.HexaChord;
import Main.Node;

import Model.Music.PlanarUnfoldedTonnetz;
import Model.Music.UnfoldedSimplicialTonnetz;

import Utils.Angle;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PEdge;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PNode;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PTimedPath;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PTimedRegion;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.parameterspanel.TonnetzParametersPanel;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class PTonnetz extends PAttachableSubstrate implements PMotionEventListener,PEventListener,PStrokeEventListener, PHoldEventListener{


	private static final String ICON_FILENAME = "res/icons/tonnetz-icon.png";
	private static final String DESCRIPTION = "Tonnetz";
	/**
	 * Shared by all instances: the constructor and preload both advance it, and each new instance
	 * takes its number from it.
	 */
	private static int pCount = 0;
	private boolean compose = false;

	protected static final int SIZE = 240;
	private PlanarUnfoldedTonnetz tonnetz;
	private Angle angle= new Angle(0f);
	private float zoom= 0.4f;
	private boolean ishexa= true;
	private boolean octave= true;
	private String text= "";
	/**
	 * Transient, so it can be null after deserialization; drawScale recreates it in that case.
	 */
	private transient ArrayList<PTimedPath> paths = new ArrayList<PTimedPath>();

	public PTonnetz(){
		super();
		pCount++;
		pinstance = pCount;
		// The first instance built gets "/Tonnetz1", the second "/Tonnetz2", and so on.
		this.address = "/Tonnetz"+String.valueOf(pCount);
		this.tonnetz= (PlanarUnfoldedTonnetz) UnfoldedSimplicialTonnetz.getZ12HexaTonnetzList().get(10);
	}

	public void init(int x, int y) {
		// Square of SIZE pixels centred on (x, y), stored in millimetres; for x = 300 the left
		// edge sits at 180 pixels before conversion.
		shape = new Rectangle2D.Double( UnitConverter.fromPixelsToMM(x -  SIZE / 2), UnitConverter.fromPixelsToMM(y - SIZE / 2), UnitConverter.fromPixelsToMM(SIZE), UnitConverter.fromPixelsToMM(SIZE));
		updateRegions();
	}

	public void setShapeInPixels(Shape shape){
		super.setShapeInPixels(shape);
	}

	
	/**
	 * Removes the current chord widgets and adds new chord regions according to
	 * the current substrate size.
	 */
	private void updateRegions() {
		// Recorded before rebuilding so that drawScale sees a matching key and does not rebuild
		// again.
		layout = getLayout();
		getChildren().clear();
		// Clearing removes the link zone too, so it is added back first.
		addChild(this.linkZone);

		GridFrame gridFrame = HexaChord.getInstance().getGridFrameFromTonnetz(tonnetz);
		// Edges exist only outside hexagon mode; computeLinks later attaches them to the nodes
		// they cross.
		if (!ishexa){
			for( Edge edge : gridFrame.getEdgeList(getWidthInPixels(),getHeightInPixels(),zoom, angle)){
				addChild(new PEdge(this,edge));
			}
		}

		//Si c'est du hexa je crée un décor hexagonal

		ArrayList<Node> nodes = gridFrame.getHexaList(getWidthInPixels(),getHeightInPixels(),zoom, angle);
		// The first grid node serves as the template tile, so the list must not be empty or get(0)
		// throws. In hexagon mode the template becomes a regular hexagon centred on its bounds,
		// with radius equal to the template height divided by 1.28.
		Node center = nodes.get(0);
		Shape s = center.getShape();
		if(this.ishexa){
			Path2D p2D = new Path2D.Double();
			p2D = new Path2D.Double();
			Rectangle2D b = s.getBounds2D();
			double radius = s.getBounds2D().getHeight()/1.28;
			// The first vertex lies at angle 0, the loop adds five more at 60 degree steps, and
			// closePath draws the sixth side.
			p2D.moveTo(b.getCenterX()+radius, b.getCenterY());
			for(int i=1;i<6;i++)
				p2D.lineTo(b.getCenterX()+radius*Math.cos(i*2*Math.PI/6), b.getCenterY()+radius*Math.sin(i*2*Math.PI/6));
			p2D.closePath();
			s= p2D;
		}

		for( Node node : gridFrame.getHexaList(getWidthInPixels(),getHeightInPixels(),zoom,angle)){

			// Each tile is the template moved by the offset between the two centres, then turned
			// by minus theta about its own centre. The tile keeps the node's position but counters
			// the grid rotation.
			double tx= node.getShape().getBounds2D().getCenterX() - s.getBounds2D().getCenterX();
			double ty= node.getShape().getBounds2D().getCenterY() - s.getBounds2D().getCenterY();
			AffineTransform at= AffineTransform.getTranslateInstance(tx,ty);
			Shape s2 = at.createTransformedShape(s);
			double anchor_x= s2.getBounds2D().getCenterX();
			double anchor_y= s2.getBounds2D().getCenterY();
			at= AffineTransform.getRotateInstance(-angle.theta,anchor_x, anchor_y);
			s2= at.createTransformedShape(s2);

			// Converted from pixels to millimetres relative to the substrate bounds, matching how
			// child shapes are placed.
			s2 =  UnitConverter.fromRelativeToAbsolute(UnitConverter.fromPixelsToMM(s2), getBoundsInMM());
			String deco = node.getDecoration();
			int pitch = node.getPitch();

			if(!octave){
				deco = node.getPCDecoration();
				// Without octaves the pitch is folded into the octave starting at 60: pitch 50
				// gives 50 % 12 = 2, so 62, and pitch 67 stays 67.
				pitch =  pitch % 12 + 60;
			}

			PNode n = new PNode(this, s2,deco, pitch);
			addChild(n);
			// These listeners feed penEntered and penExited, which build the timed region list.
			n.addPMotionEventListener(this);
			n.addPEventListener(this);
		}
		gridFrame.dispose();
		gridFrame = null;
	}

	@Override
	public void preload(){
		// Advances the shared counter without building an instance.
		pCount++;
	}

	@Override
	public void initLive() {
		Player.connect();
		super.initLive();
		updateRegions();
		// Rebuilt children are new objects, so edges must be linked to nodes again.
		if(!ishexa) computeLinks();
		for (PComponent component : getChildren()) {
			component.initLive();
			if (component instanceof PNode )
				component.addPMotionEventListener(this);
		}
		addPStrokeEventListener(this);
		addPHoldEventListener(this);
		// Starts the live session with no pending regions or drawn paths.
		timedRegions = new ArrayList<PTimedRegion>();	
		paths = new ArrayList<PTimedPath>();
	}
	
	private void computeLinks(){
		// Each node receives every edge whose line crosses its millimetre bounds, so the work
		// grows with nodes times edges.
		for (PComponent component : getChildren()) {
			if (component instanceof PNode )
				for (PEdge edge : getNeighboors((PNode)component) ){
					((PNode)component).addEdge(edge);
				}
		}
	}
	
	private ArrayList<PEdge> getNeighboors(PNode node){
		ArrayList<PEdge> edges = new ArrayList<PEdge>();
		for (PComponent component : getChildren()) {
			if(component instanceof PEdge){
				if (node.getBoundsInMM().intersectsLine(((PEdge)component).getLineInMM()))edges.add((PEdge)component);
			}
		}
		return edges;
	}

	@Override
	public void submitUpdate() {

	}


	public static String getDescription() {
		return DESCRIPTION;
	}

	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}

	protected void drawScale(Graphics2D g2) {
		g2.setColor(colorManager.SCALE_COLOR);
		Font f = new Font("Helvetica",0,14);
		g2.setFont(f);
		// Label of the tonnetz plus the user text, drawn 10 pixels above the top-left corner.
		g2.drawString(this.tonnetz.toString() + " " + this.text, (int)this.getBoundsInPixels().getMinX(), (int)this.getBoundsInPixels().getMinY()-10);

		Shape clip = g2.getClip();
		// Painting is clipped to where the substrate overlaps its page, and the previous clip is
		// restored at the end.
		Area a = new Area(getShapeInPixels());
		a.intersect(new Area(getPage().getBoundsInPixels()));
		g2.setClip(a);

		// Rebuilds only when bounds or mode flags changed since the last layout, so live nodes
		// keep their listeners otherwise.
		if(!getLayout().equals(layout)) updateRegions();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		PNode.fontSize = 0;

		if(paths== null) paths = new ArrayList<PTimedPath>();
		// Iterates a shallow clone, so paths added by strokeCreated during the loop do not alter
		// the list being walked.
		ArrayList<PTimedPath> pathsCopy = (ArrayList<PTimedPath>) this.paths.clone();
		for(PTimedPath tp : pathsCopy)tp.paintOnScreen(g2);

		g2.setClip(clip);
	}

	public boolean enableParamFrame() {
		return true;
	}

	@Override
	public JComponent getParametersPanel() {
		return new TonnetzParametersPanel(this);
	}

	public void setZoom(float zoom_value) {
		this.zoom=zoom_value;
		updateRegions();
	}

	public void setAngle(Angle newAngle) {
		this.angle=newAngle;
		updateRegions();
	}

	public void setTonnetz(PlanarUnfoldedTonnetz newTonnetz) {
		this.tonnetz=newTonnetz;
		updateRegions();
	}

	public int getAngle() {
		// Radians rounded to whole degrees; theta = PI/6 gives 30.
		return (int) Math.round(Math.toDegrees(this.angle.theta));
	}

	public PlanarUnfoldedTonnetz getTonnetz() {
		return tonnetz;
	}

	public int getZoom() {
		// Truncated percentage: the default 0.4 gives 40.
		return ((int) (this.zoom*100));
	}

	public String getText(){
		return this.text;
	}

	private String getLayout() {
		// Key combining pixel bounds and both mode flags; any change makes drawScale lay out the
		// children again.
		return getBoundsInPixels() + " " + ishexa + " " + octave;
	}

	public void setText(String newText){
		this.text = newText;
	}

	public void setHexagonMode(boolean isHexa){
		// Does not rebuild here; the next paint notices the changed layout key.
		this.ishexa=isHexa;
	}


	private transient ArrayList<PTimedRegion> timedRegions = new ArrayList <PTimedRegion>();
	private transient PTimedRegion tr = null;
	/**
	 * The size and modes the children were last laid out for: painting lays them out again only
	 * when these change, so the live nodes keep their listeners.
	 */
	private transient String layout;
	private boolean pathsMode =true;

	public void penMoved(PEvent e) {}

	public void penEntered(PEvent e) {
		if(timedRegions == null) timedRegions = new ArrayList<PTimedRegion>();
		// An entry arriving while the last region is still open (exit time 0) means an exit was
		// missed, so the collected list is discarded.
		if(tr!= null &&  tr.getT_out()==0) timedRegions = new ArrayList<PTimedRegion>();
		// Opens a region on the node that sent the event, timed from the event.
		tr = new PTimedRegion(e.getSource(), e.getWhen());
	}

	public void penExited(PEvent e) {
		// Closes the open region with the exit time and appends it; nothing happens once a stroke
		// has consumed the list.
		if(timedRegions != null && tr != null){
			tr.setT_out(e.getWhen());
			timedRegions.add(tr);
			tr= null;
		}
	}

	public void penDown(PEvent e) {
		// A new pen contact always starts a fresh list, dropping anything left from before.
		timedRegions = new ArrayList<PTimedRegion>();
		tr = new PTimedRegion(e.getSource(), e.getWhen());
	}

	public void penUp(PEvent e) {}

	public void penTapped(PEvent e) {}

	public void penDoubleTapped(PEvent e) {}

	@Override
	public void strokeCreated(PStrokeEvent e) {
		// A null list means the regions were already consumed, so a second stroke event does
		// nothing.
		if(timedRegions == null) return;
		if(tr!= null){
			// Closes a region the pen is still inside when the stroke ends.
			tr.setT_out(e.getWhen());
			timedRegions.add(tr);
			tr= null;
		}
		// Only a stroke that crossed at least one node becomes a path. It is indexed in the R-tree
		// for its page, played on the channel of the pen that drew it, and kept for painting.
		if(timedRegions.size() >0){
			PTimedPath tp = new PTimedPath(this,e.getStroke(), timedRegions);
			RTreePRegionMemoryManager regionManager = RTreePRegionMemoryManager.getInstance(this.isPortrait());
			regionManager.createPage(getSourcePageID());
			PRegionNode node = new PRegionNode(tp);
			regionManager.storeNode(node);
			tp.sendMusicSequence(Player.getChannelForPen(e.getPenSource().getID()));
			paths.add(tp);
		}
		// Cleared so later stroke events are ignored until penDown or penEntered start a new list.
		timedRegions= null;
	}

	@Override
	public void strokeEscaped(PStrokeEvent e){
		// An escaped stroke is handled exactly like a completed one.
		this.strokeCreated(e);
	}

	public void clearRegionList(){
		timedRegions= new ArrayList<PTimedRegion>();
	}

	public boolean isCompose() {
		return compose;
	}

	public void setCompose(boolean compose) {
		this.compose = compose;
	}

	public boolean isHexa() {
		return ishexa;
	}


	public ArrayList<PTimedPath> getPaths() {
		return paths;
	}

	@Override
	public void PenHeld(PEvent e) {
		RTreePRegionMemoryManager manager = RTreePRegionMemoryManager.getInstance(isPortrait);
		manager.setPage(e.getSource().getSourcePageID());
		// Searches stored regions within 20 of the point. The first timed path whose stroke lies
		// within 0.8 mm of the pen takes the hold, and the search stops there.
		for(PRegionNode node : manager.getIntersectingNodes(e.getPoint(), 20)){
			if(node.getComponent() instanceof PTimedPath){
				PTimedPath path = (PTimedPath) node.getComponent();
				if(path.getStroke().getDistance2PointinMM(e.getPositionInMM())<0.8){
					path.processPenHeld(e);
					return;
				}
			}
		}
	}

	public void setOctave(boolean octave){
		this.octave=octave;
	}

	public boolean getOctave(){
		return this.octave;
	}

	@Override
	public void copySpecificParameters(PSubstrate pwidget) {
		// Copies view and mode settings from another Tonnetz substrate and ignores any other type;
		// only hexagon and octave changes trigger a later rebuild through the layout key.
		if(pwidget instanceof PTonnetz){
			PTonnetz tonn = (PTonnetz) pwidget;
			this.octave = tonn.getOctave();
			this.ishexa = tonn.ishexa;
			this.tonnetz = tonn.getTonnetz();
			this.angle = tonn.angle;
			this.zoom = tonn.zoom;
			this.text = tonn.text;
		}
	}

	public void setInteractivePathsMode(boolean selected){
		this.pathsMode = selected;
	}

	public boolean isInPathsMode(){
		return this.pathsMode;
	}
}
