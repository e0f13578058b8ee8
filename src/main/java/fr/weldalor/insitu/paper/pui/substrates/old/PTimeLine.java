/*
 * Draws a horizontal time line across the middle of the substrate and links sound-selector curves
 * to points on it. Strokes created on the parent reach strokeCreated. A stroke that crosses the
 * line is matched against the PSelectorCurve children of every PSoundSelector on the page and
 * becomes a PSelectionLink child, with an onset read from the crossing point. A stroke that misses
 * the line erases any link it crosses. submitUpdate then sends each link's onset and its curve's
 * two times in one OSC message.
 */
package fr.weldalor.insitu.paper.pui.substrates.old;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.components.selector.PSelectionLink;
import fr.weldalor.insitu.paper.pui.components.selector.PSelectorCurve;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.ShapeUtilities;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * A pen substrate that specifies reference to time and to time sequence.
 */
public class PTimeLine extends PSubstrate implements PStrokeEventListener, PEventListener, PMotionEventListener 
{
	private static final String ICON_FILENAME = "res/icons/timeline-icon.png";
	private static final String DESCRIPTION = "TimeLine";
	private static final int DELTA = 10;
	private static int pCount = 0;
	private int pInstance;
	private Line2D timeline;

	public PTimeLine()
	{
		super();
		pCount++;
		pInstance = pCount;
		address = "timeline:" + String.valueOf(pCount);
		// The x axis spans 0 to 60 units, and each link's onset is read through this transform.
		setXTransform(new XCoordinatesTransform(this, 0, 60)); 
		setYTransform(new YCoordinatesTransform(this, 0.0, 1.0)); 

		label = "TimeLine:" + pInstance;

		// The line must exist before any stroke arrives; drawScale recomputes it because the
		// bounds can change.
		this.updateLine();

		scaleDrawer.setShowLabelX(true);
		scaleDrawer.setShowX(true);
	}

	/**
	 * Recomputes the time line geometry from the current bounds.
	 */
	private void updateLine()
	{
		timeline = new Line2D.Double(getMinXInMM(), getCenterYInMM(), getMaxXInMM(), getCenterYInMM());
	}

	@Override
	public void preload()
	{
		pCount++;
	}

	@Override
	public void initLive()
	{
		super.initLive();
		// Registered on the parent rather than on this substrate, so the strokes tested against
		// the line are those created on the parent.
		this.parent.addPStrokeEventListener(this);
	}

	public static String getDescription()
	{
		return DESCRIPTION;
	}

	public static ImageIcon getThumbIcon()
	{
		return new ImageIcon(ICON_FILENAME);
	}

	@Override 
	public void submitUpdate()
	{
		OSCMessage mess = new OSCMessage();
		mess.setAddress(this.getAddress());
		// Adds one triple per link, in child order: the onset, then the curve's first and second
		// time. With no links, the message carries only its address.
		for(PComponent comp : this.getChildren())
		{
			if(comp instanceof PSelectionLink)
			{
				PSelectionLink l = (PSelectionLink) comp;
				mess.addArgument((float)l.getTimeLineOnset());
				mess.addArgument(l.getSelectorCurve().getTimes()[0]);
				mess.addArgument(l.getSelectorCurve().getTimes()[1]);
			}
		}
		CommunicationManager.sendMessage(mess);
	}

	@Override
	public void drawScale(Graphics2D g2)
	{
		this.updateLine();
		// Color and stroke are saved and restored so the thicker line does not affect later
		// drawing on g2.
		Color c = g2.getColor();
		Stroke st = g2.getStroke();
		g2.setColor(Color.getHSBColor(0.45f, 1, 0.3f));
		g2.setStroke(new BasicStroke(2));
		g2.draw(UnitConverter.fromMMToPixels(timeline));
		g2.setColor(c);
		g2.setStroke(st);
	}


	@Override
	public void penDown(PEvent e) {// Do nothing
	}

	@Override
	public void penUp(PEvent e) {		// Do nothing
	}

	@Override
	public void penTapped(PEvent e) {
	}

	@Override
	public void penDoubleTapped(PEvent e) {
	}

	@Override
	public void strokeCreated(PStrokeEvent e) {
		// Both shapes are in mm, so the intersection points share the timeline's coordinates.
		ArrayList<Point2D> pts = ShapeUtilities.getIntersections(e.getStroke().getShapeInMM(), timeline);
		if(pts.size() > 0){ // Intersect the timeline !	
			ArrayList<PSelectorCurve> curves = new ArrayList<PSelectorCurve>();
			PPage page = this.getPage();
			for(PComponent c : page.getChildren())
			{
				if(c instanceof PSoundSelector)
				{
					PSoundSelector sndSelector = (PSoundSelector)c;
					curves.addAll(sndSelector.findIntersectingSelections(e.getStroke()));
				}
			}
			// When no selection is crossed, no link is made and no OSC update is sent.
			if(curves.size() == 0)
				return;
			else if(curves.size() == 1)
			{
				// The onset is the x of the last intersection point returned, converted to a time
				// value through the x transform.
				double onset = this.getXTransform().getValueFromPosition(pts.get(pts.size()-1).getX());
				PSelectionLink link = new PSelectionLink(this, e.getStroke(), curves.get(0), onset);
				addChild(link);
			}
			else 
			{ // Use the closest from first point
				// With several candidates, the curve nearest the stroke's first point is linked;
				// on a tie the earlier curve is kept.
				double d = Double.MAX_VALUE;
				PSelectorCurve closerCurve = curves.get(0);
				for(PSelectorCurve psc : curves)
				{
					double distance = psc.getStroke().getDistance2PointinMM(e.getStroke().getFirstPoint().getPositionInMM());
					if(distance < d){
						d = distance;
						closerCurve = psc;
					}
				}
				double onset = this.getXTransform().getValueFromPosition(pts.get(pts.size()-1).getX());
				PSelectionLink link = new PSelectionLink(this, e.getStroke(), closerCurve,onset );
				addChild(link);
			}
		}
		else 
		{ // Verify if existing link can be scratched.
			// Iterates over a copy because removeChild changes the child list during the loop.
			ArrayList<PComponent> childs = new ArrayList<PComponent>(this.getChildren());
			for(PComponent comp : childs)
			{
				if(comp instanceof PSelectionLink)
				{
					PSelectionLink link = (PSelectionLink)comp;
					if(ShapeUtilities.getIntersections(link.getShapeInMM(), e.getStroke().getShapeInMM()).size()> 0)
					{
						this.removeChild(link);
						link = null;
					}
				}
			}
		}
		submitUpdate();
	}
	
	@Override
	public void strokeEscaped(PStrokeEvent e) {
		// An escaped stroke is handled exactly like a created one.
		this.strokeCreated(e);
	}

	@Override
	public void penMoved(PEvent e) {// Do nothing
	}

	@Override
	public void penEntered(PEvent e) {// Do nothing
	}

	@Override
	public void penExited(PEvent e) {// Do nothing
	}
}
