/*
 * Binds a page to a pattern area whose source page defaults to the page number minus one, and
 * gives that area's bounds in millimetres or in rounded pixels. setNumber rebuilds the area after
 * the parent accepts the number, so the source page follows it.
 */
package fr.weldalor.insitu.paper.pui;

import fr.weldalor.insitu.paper.pattern.AnotoArea;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.print.attribute.standard.MediaSize;

/**
 * A page bound to an Anoto pattern area.
 */
public class PPatternedPage extends PPage {

	private AnotoArea anotoArea;

	public PPatternedPage(PDocument document, int num, boolean isPortrait, MediaSize pageSize) {

		// Page 3, for example, is bound to source page 2.
		this(document, num, num - 1, isPortrait, pageSize);

	}

	public PPatternedPage(PDocument document, int num, int anotoSourcePage, boolean isPortrait, MediaSize pageSize) {
		super(document, num, isPortrait, pageSize);

		this.anotoArea = new AnotoArea(anotoSourcePage);

	}

	public Rectangle2D getPatternBoundsInMillimeters() {
		return this.anotoArea.getBoundsInMM();
	}

	public AnotoArea getAnotoArea() {
		return this.anotoArea;
	}

	@Override
	public int getSourcePageID() {
		if (this.anotoArea != null)
			return this.anotoArea.getSourcePage();
		else
			return -1;
	}

	public Rectangle getPatternBoundsInPixels() {

		Rectangle2D bounds = this.anotoArea.getBoundsInMM();
		// Each millimetre value is converted and rounded on its own, so width is not derived from
		// rounded edges.
		return new Rectangle((int) Math.round(UnitConverter.fromMMToPixels((float) bounds.getX())),
				(int) Math.round(UnitConverter.fromMMToPixels((float) bounds.getY())),
				(int) Math.round(UnitConverter.fromMMToPixels((float) bounds.getWidth())),
				(int) Math.round(UnitConverter.fromMMToPixels((float) bounds.getHeight())));

	}

	public void setNumber(int number) {
		super.setNumber(number);
		// Runs only if super.setNumber accepted 1 to 20, and replaces any source page given to the
		// five-argument constructor.
		this.anotoArea = new AnotoArea(number - 1);
	}
}
