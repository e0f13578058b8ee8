package fr.weldalor.insitu.paper.pui.components.link;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.geom.Point2D;

/**
 * One end of a link between two substrates. Each end lives in a PLinkZone whose parent is the
 * linked substrate.
 */
public class PLink extends PBoundedStroke {
	// the couple of lines that make a link have the same time offset when
	// linking a substrate and a score
	private PLink sibling;

	// the 2D touch point (for example of the score, relatively to the start of
	// the stroke representing the line)
	private Point2D touchPoint;

	public PLink(PComponent parent, PenStroke stroke, Point2D touchPoint) {
		super(parent, stroke);
		acceptEvents(true);
		this.touchPoint = touchPoint;
	}

	@Override
	public void initLive() {
		super.initLive();
		// Also run by the PStroke constructor and again on going live, since listener lists are
		// transient. The parent must be a PLinkZone; any other parent fails this cast.
		addPMotionEventListener((PLinkZone) parent);
	}

	public void setSibling(PLink link) {
		sibling = link;
	}

	public PLink getSibling() {
		return sibling;
	}

	public Point2D getTouchPoint() {
		return touchPoint;
	}

	public PSubstrate getLinkedWidget() {
		// The zone's parent is the substrate this end touches.
		return (PSubstrate) parent.getParent();
	}

	@Override
	public void delete() {
		// Unregisters from the zone first, so the zone is no longer notified about a deleted link.
		removePMotionEventListener((PLinkZone) parent);
		super.delete();
	}

	/**
	 * Return the time-offset between the two substrate that are part of a link.
	 * If it's the substrate that implements the attachable-substrate interface,
	 * then the offset shows the time-delay between the substrate's linked
	 * substrate, and the substrate. If it's not the substrate implementing the
	 * attachable-substrate interface, then the offset is the one obtained with
	 * the sibling link.
	 * 
	 * @return the offset in millimeters, 0 if the link has no sibling
	 */
	public double getOffsetXinMM() {
		if (sibling == null)
			return 0;
		// Only the end on the attachable substrate computes the offset; the other end asks its
		// sibling.
		if (parent.getParent() instanceof PAttachableSubstrate) {
			PLink master = sibling;

			// Touch positions are taken relative to each substrate's left edge. Example: sibling
			// touch 50 on a substrate starting at 20 gives 30; own touch 15 on a substrate
			// starting at 10 gives 5; offset 25.
			double offset = (master.getTouchPoint().getX() - master.parent
					.getParent().getMinXInMM())
					- (this.getTouchPoint().getX() - this.parent.getParent()
							.getMinXInMM());
			return offset;
		} else {
			return sibling.getOffsetXinMM();
		}
	}

	public double getOffsetYinMM() {
		if (sibling == null)
			return 0;
		if (parent.getParent() instanceof PAttachableSubstrate) {
			PLink master = sibling;

			double offset = (master.getTouchPoint().getY() - master.parent
					.getParent().getMinYInMM())
					- (this.getTouchPoint().getY() - this.parent.getParent()
							.getMinYInMM());
			return offset;
		} else {
			return sibling.getOffsetYinMM();
		}
	}

}
