package fr.weldalor.insitu.paper.strokes;

import java.util.ArrayList;
import java.util.Collection;

import signalprocesser.voronoi.VPoint;
import signalprocesser.voronoi.representation.RepresentationInterface;
import signalprocesser.voronoi.statusstructure.VLinkedNode;

/**
 * This wrapper conforms to the decoration pattern. It adds functionnality to a
 * simpler voronoi representation.
 */
public class RepresentationWrapper implements RepresentationInterface
{
	// Fields declared in the decorator design pattern :
	/** Actually draws the voronoi diagram */
	private RepresentationInterface innerrepresentation = null;

	// Added fields :
	private final ArrayList<VPoint> circleevents = new ArrayList<VPoint>();

	// The methods called during the execution of the algorithm :

	/**
	 * At the beginning we clear all stuff and propagate this call to the inner
	 * representation.
	 */
	@Override
	public void beginAlgorithm(Collection<VPoint> points)
	{
		// Cleared on each run, so the list holds only the current run's circle events.
		this.circleevents.clear();

		// The inner representation may be null; the wrapper then only records circle events.
		if (this.getInnerrepresentation() != null)
		{
			this.getInnerrepresentation().beginAlgorithm(points);
		}
	}

	/**
	 * Some site event happens, it is propagated to the inner representation.
	 */
	@Override
	public void siteEvent(VLinkedNode n1, VLinkedNode n2, VLinkedNode n3)
	{
		if (this.getInnerrepresentation() != null)
		{
			this.getInnerrepresentation().siteEvent(n1, n2, n3);
		}
	}

	/**
	 * Some circle event happens : store it and propagate it to the inner
	 * representation.
	 */
	@Override
	public void circleEvent(VLinkedNode n1, VLinkedNode n2, VLinkedNode n3, int circle_x, int circle_y)
	{
		// The circle centre is stored before forwarding, even when there is no inner
		// representation.
		this.circleevents.add(new VPoint(circle_x, circle_y));

		if (this.getInnerrepresentation() != null)
		{
			this.getInnerrepresentation().circleEvent(n1, n2, n3, circle_x, circle_y);
		}
	}

	/**
	 * At the end of the algorithm, forward the call to the inner
	 * representation.
	 */
	@Override
	public void endAlgorithm(Collection<VPoint> points, int lastsweeplineposition, VLinkedNode headnode)
	{
		if (this.getInnerrepresentation() != null)
		{
			this.getInnerrepresentation().endAlgorithm(points, lastsweeplineposition, headnode);
		}
	}

	// Inner representation modifiers.

	public RepresentationInterface getInnerrepresentation()
	{
		return this.innerrepresentation;
	}

	/**
	 * Can be replaced at any time; null turns off forwarding but not recording.
	 */
	public void setInnerrepresentation(RepresentationInterface innerrepresentation)
	{
		this.innerrepresentation = innerrepresentation;
	}

}
