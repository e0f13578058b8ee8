/*
 * Covers a substrate's bounds, or those bounds plus a 10 mm margin when extended, with a zone that
 * turns pen strokes into links between two substrates. A stroke escaping a zone creates a PLink
 * that becomes the single static pending link. A stroke entering another zone completes it when
 * exactly one of the two substrates is attachable: that one is attached, a sibling PLink is
 * created here, both are stored, and the link is submitted to the update manager. The zone also
 * tracks pen motion on links, and a later stroke overlapping the last touched link deletes both
 * sides.
 */
package fr.weldalor.insitu.paper.pui.components.link;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.SubstrateUpdateManager2;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class PLinkZone extends PComponent implements PStrokeEventListener,
		PMotionEventListener {
	// the current link line being drawn (static because only one link line can
	// be drawn at a time)
	protected static PLink link = null;

	// color for the zone (used to show it to the user)
	private static final Color ZONE_COLOR = new Color(100, 140, 100);

	// width in millimeters of the "extended" selectable zone (the margin
	// around the widget)
	protected static final int MARGIN = 10;

	// the last link touched by user
	protected PLink touchedLink = null;

	/**
	 * Selects either the plain bounds of the parent substrate or those bounds enlarged by MARGIN
	 * on each side, for both hit testing and drawing.
	 */
	private boolean extended = false;

	public PLinkZone(PSubstrate parent, boolean extended) {
		super(parent);
		acceptEvents(true);
		this.extended = extended;
		setPaint(true);
		updateZoneShape();
	}

	/**
	 * The shape is rebuilt from the parent's current bounds on every paint and on going live, so
	 * it follows the substrate. Example: a 100 x 40 mm parent at (20, 30) with extended true gives
	 * a 120 x 60 mm shape at (10, 20).
	 */
	private void updateZoneShape() {

		Rectangle2D rect = parent.getBoundsInMM();
		if (extended) {
			shape = new Rectangle2D.Float((float) rect.getX() - MARGIN,
					(float) rect.getY() - MARGIN,
					(float) rect.getWidth() + 2 * MARGIN,
					(float) rect.getHeight() + 2 * MARGIN);

		} else
			shape = rect;
	}

	@Override
	public void initLive() {
		super.initLive();
		updateZoneShape();
		acceptEvents(true);
		addPStrokeEventListener(this);
	}

	private void paintGuides(Graphics2D g2, Rectangle2D parentBounds,
			Rectangle2D bounds) {
		// Each guide runs vertically at the parent's left or right x, from 60 percent of the
		// margin outside its top or bottom edge out to the zone's edge.
		int val = (int) (UnitConverter.fromMMToPixels(MARGIN) * 0.6);
		g2.drawLine((int) parentBounds.getMinX(), (int) parentBounds.getMinY()
				- val, (int) parentBounds.getMinX(), (int) bounds.getMinY());

		g2.drawLine((int) parentBounds.getMaxX(), (int) parentBounds.getMinY()
				- val, (int) parentBounds.getMaxX(), (int) bounds.getMinY());

		g2.drawLine((int) parentBounds.getMinX(), (int) parentBounds.getMaxY()
				+ val, (int) parentBounds.getMinX(), (int) bounds.getMaxY());

		g2.drawLine((int) parentBounds.getMaxX(), (int) parentBounds.getMaxY()
				+ val, (int) parentBounds.getMaxX(), (int) bounds.getMaxY());

	}

	@Override
	public void paintOnScreen(Graphics g) {
		updateZoneShape();
		// Only extended zones are drawn, and the previous colour is restored so later painting is
		// unaffected.
		if (extended) {
			Graphics2D g2 = (Graphics2D) g;
			Color previousColor = g2.getColor();
			g2.setColor(ZONE_COLOR);
			g2.draw(getBoundsInPixels());
			paintGuides(g2, parent.getBoundsInPixels(), getBoundsInPixels());
			g2.setColor(previousColor);
		}
	}

	@Override
	public void strokeCreated(PStrokeEvent e) {
		// A new stroke whose bounds overlap the last touched link acts as an erase gesture. This
		// check runs before the event id is examined, so it takes priority over completing a link.
		if (touchedLink != null
				&& touchedLink.getBoundsInMM().intersects(
						e.getStroke().getBoundsInMM())) {
			// if the stroke created has a bounds that interesect the
			// bounds of a link, then the link is removed
			removeLink(touchedLink);
			touchedLink = null;
			System.err.println("byebye PLink");
			return;
		}
		if (e.getID() == PStrokeEvent.STROKE_ENTERED) {

			PLink activelink = getActiveLink();
			if (activelink == null) {
				return;
			}
			// A stroke that leaves a zone and comes back into the same zone drops the pending link
			// without connecting anything.
			if (activelink != null && this == activelink.getParent()) {
				endLink();
				return;
			}
			PSubstrate widget1 = activelink.getLinkedWidget();
			PSubstrate widget2 = (PSubstrate) getParent();

			// A link is made only between one attachable and one non-attachable substrate. If both
			// or neither are attachable, neither branch runs and endLink just drops the pending
			// link.
			if (widget1 instanceof PAttachableSubstrate
					&& !(widget2 instanceof PAttachableSubstrate)) {

				// widget1 is attachable and gets attached to widget2
				boolean relink = ((PAttachableSubstrate) widget1)
						.getLinkedSubstrate() == widget2;

				// relink is true when the attachable substrate was already attached to this same
				// target. The entering stroke's first point becomes the touch point on this side.
				Point2D firstPoint = e.getStroke().getPointsInMM()
						.get(0);

				((PAttachableSubstrate) widget1).attachToSubstrate(widget2);
				// The pending link is added to its own zone only here, once the link is completed.
				activelink.getParent().addChild(activelink);

				PLink link2 = new PLink(this, e.getStroke(), firstPoint);
				this.addChild(link2);

				link2.addPMotionEventListener(this);
				((PAttachableSubstrate) widget1).setActiveLink(link2);

				// The siblings point at each other so offsets can be computed from either side and
				// removeLink can delete both.
				link2.setSibling(activelink);
				activelink.setSibling(link2);

				SessionStorageManager.getInstance().storeStroke(activelink);
				SessionStorageManager.getInstance().storeStroke(link2);

				SubstrateUpdateManager2.getInstance().submitLink(widget2,
						(PAttachableSubstrate) widget1, relink);
			} else if (widget2 instanceof PAttachableSubstrate
					&& !(widget1 instanceof PAttachableSubstrate)) {
				// widget2 is attachable and gets linked to widget1

				boolean relink = ((PAttachableSubstrate) widget2)
						.getLinkedSubstrate() == widget1;

				Point2D firstPoint = e.getStroke().getPointsInMM()
						.get(0);

				((PAttachableSubstrate) widget2).attachToSubstrate(widget1);
				activelink.getParent().addChild(activelink);

				PLink link2 = new PLink(this, e.getStroke(), firstPoint);
				this.addChild(link2);
				((PAttachableSubstrate) widget2).setActiveLink(link2);

				link2.setSibling(activelink);
				activelink.setSibling(link2);

				SessionStorageManager.getInstance().storeStroke(activelink);
				SessionStorageManager.getInstance().storeStroke(link2);

				SubstrateUpdateManager2.getInstance().submitLink(widget1,
						(PAttachableSubstrate) widget2, relink);
			}
			// Clears the shared pending link whether or not a link was made.
			endLink();

		}
	}

	/**
	 * Deletes the link and its sibling, then detaches whichever of the two substrates is
	 * attachable. A link without a sibling is deleted alone and nothing is detached.
	 */
	private void removeLink(PLink link) {
		PSubstrate w1 = link.getLinkedWidget();
		link.delete();
		PLink link2 = link.getSibling();
		if (link2 != null) {
			PSubstrate w2 = link2.getLinkedWidget();
			link2.delete();
			// submit the link removal to the scores and substrates
			if (w1 instanceof PAttachableSubstrate) {
				((PAttachableSubstrate) w1).submitRemoveLink();
				((PAttachableSubstrate) w1).removeAttachment();
			} else if (w2 instanceof PAttachableSubstrate) {
				((PAttachableSubstrate) w2).submitRemoveLink();
				((PAttachableSubstrate) w2).removeAttachment();
			}
		}
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		// The escape point, which is the stroke's last point, becomes the touch point on the
		// starting substrate.
		PLink link = new PLink(this, e.getStroke(), e.getLastPointInMM());
		startLink(link);
	}

	/**
	 * One static slot is shared by every zone, so starting a link replaces any unfinished one.
	 */
	public static void startLink(PLink link) {
		PLinkZone.link = link;
	}

	public static void endLink() {
		PLinkZone.link = null;
	}

	public static PLink getActiveLink() {
		return PLinkZone.link;
	}

	@Override
	public void penMoved(PEvent e) {
		// The source is recorded as the touched link that strokeCreated checks for erase gestures.
		// Exits record it too, so the link stays armed after the pen leaves it.
		touchedLink = (PLink) e.getSource();
	}

	@Override
	public void penEntered(PEvent e) {
		touchedLink = (PLink) e.getSource();
	}

	@Override
	public void penExited(PEvent e) {
		touchedLink = (PLink) e.getSource();
	}

	public boolean isExtended() {
		return extended;
	}
}
