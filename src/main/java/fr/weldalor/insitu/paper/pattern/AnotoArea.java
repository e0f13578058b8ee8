package fr.weldalor.insitu.paper.pattern;

import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * 
 * The coordinates on the Anoto pattern are given as a 5500 x 7860 region. The
 * paper is also divided as a set of dots. To get the coordinates in the Anoto
 * paper coordinate system, you can first translate the "zero" origin whose x =
 * 4.5 and y = 5.0
 * 
 *
 */
public class AnotoArea {

	/**
	 * Printable page area in mm. Origin (4.5, 5.0), size 201 x 287.5.
	 */
	private static final Rectangle2D.Double FULLBOUNDS_IN_MM = 
		new Rectangle2D.Double(4.5,5.0,201,287.5);

	private static final Rectangle STREAMING_PATTERN_COORDINATE_BOUNDS = new Rectangle( 90, 5, 5500, 7860 );

	private static final Rectangle DOT_PAGE_BOUNDS = new Rectangle( 12, 1, 760, 984 );
	
	private Rectangle2D boundsInMM;

	private int sourcePage;

	/**
	 * Default margin in dots, read through getMargin when building a pattern.
	 */
	private int margin = 8;
	
	public AnotoArea(int sourcePage) {
		this.sourcePage = sourcePage;
		this.boundsInMM = FULLBOUNDS_IN_MM;
	}

	public AnotoArea(Rectangle2D boundsInMM, int sourcePage) {
		this.sourcePage = sourcePage;
		this.boundsInMM = boundsInMM;
	}

	public AnotoArea(Rectangle boundsInPixels, int sourcePage) {
		this(new Rectangle2D.Double(UnitConverter.fromPixelsToMM(boundsInPixels.x),
				UnitConverter.fromPixelsToMM(boundsInPixels.y), UnitConverter.fromPixelsToMM(boundsInPixels.width),
				UnitConverter.fromPixelsToMM(boundsInPixels.height)), sourcePage);
	}

	public int getSourcePage() {
		return sourcePage;
	}

	public void setBounds(Rectangle2D boundsInMM) {
		this.boundsInMM = boundsInMM;
	}

	/**
	 * Returns the physical bounds of the substrate, in millimeters.
	 */
	public Rectangle2D getBoundsInMM() {
		return boundsInMM;
	}

	/**
	 * Coordinates are received in mm, since this is the unit used on the paper. Here we
	 * compute the corresponding coordinate space in "anoto space".
	 */
	public Rectangle getPaperCoordinateBounds() {
		// Identity check: only the shared constant takes this shortcut. An equal copy goes through
		// the computation below.
		if (boundsInMM == FULLBOUNDS_IN_MM) return STREAMING_PATTERN_COORDINATE_BOUNDS;

		double x = boundsInMM.getX() - FULLBOUNDS_IN_MM.x;
		double y = boundsInMM.getY() - FULLBOUNDS_IN_MM.y;
		
		// Double division because the divisor is a double. factor_y = 7860 / 287.5 ≈ 27.34 and
		// factor_x = 5500 / 201 ≈ 27.36. An x of 104.5 mm gives 90 + 100 * 27.36 ≈ 2826.
		double factor_y = STREAMING_PATTERN_COORDINATE_BOUNDS.height / FULLBOUNDS_IN_MM.height;
		double factor_x = STREAMING_PATTERN_COORDINATE_BOUNDS.width / FULLBOUNDS_IN_MM.width;

		return new Rectangle(
				(int)(STREAMING_PATTERN_COORDINATE_BOUNDS.x + x * factor_x),
				(int)(STREAMING_PATTERN_COORDINATE_BOUNDS.y + y * factor_y),
				(int)(boundsInMM.getWidth() * factor_x),
				(int)(boundsInMM.getHeight() * factor_y)
		);
	}
	
	public Rectangle getAnotoDotsArea(int marginInDots, boolean portrait){
		// One factor for both axes: 984 / 287.5 ≈ 3.42 dots per mm. Portrait results are offset by
		// the page origin (12, 1).
		double factor = DOT_PAGE_BOUNDS.height / FULLBOUNDS_IN_MM.height;
		int x,y,maxx,maxy;
		
		if(portrait){
			x = (int)((boundsInMM.getX() - FULLBOUNDS_IN_MM.x) * factor) + DOT_PAGE_BOUNDS.x;
			y = (int)((boundsInMM.getY() - FULLBOUNDS_IN_MM.y) * factor) + DOT_PAGE_BOUNDS.y;
			maxx = (int)((boundsInMM.getMaxX() - FULLBOUNDS_IN_MM.x) * factor) + DOT_PAGE_BOUNDS.x;
			maxy = (int)((boundsInMM.getMaxY() - FULLBOUNDS_IN_MM.y) * factor) + DOT_PAGE_BOUNDS.y;
		}else{
			// Landscape swaps axes. The mm x offset becomes dot y, and dot x is measured back from
			// the page width using maxY, then shifted by 10.
			y = (int)((boundsInMM.getX() - FULLBOUNDS_IN_MM.x) * factor);
			x = (int)((FULLBOUNDS_IN_MM.width - boundsInMM.getMaxY() + FULLBOUNDS_IN_MM.y) * factor) +  10;
			maxy = (int)((boundsInMM.getMaxX() - FULLBOUNDS_IN_MM.x) * factor);
			maxx = (int)((FULLBOUNDS_IN_MM.width - boundsInMM.getY() + FULLBOUNDS_IN_MM.y) * factor) + 10;
		}

		// Left and top are clamped at 0. Right and bottom are capped at 772 (760 + 12) and 985
		// (984 + 1).
		return new Rectangle(Math.max(0, x - marginInDots), 
				Math.max(0,y - marginInDots),
				Math.min(DOT_PAGE_BOUNDS.width + DOT_PAGE_BOUNDS.x, maxx + marginInDots) - (x - marginInDots),
				Math.min(DOT_PAGE_BOUNDS.height + DOT_PAGE_BOUNDS.y, maxy + marginInDots) - (y - marginInDots));
	}

	public void setMargin(int newMargin){
		margin = newMargin;
	}
	
	public int getMargin(){
		return margin;
	}
}
