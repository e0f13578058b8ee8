package fr.weldalor.insitu.paper.util;

import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.print.attribute.standard.MediaSize;

/**
 * Converts between inches, millimetres, screen pixels and paper coordinates. Pixel results depend
 * on the screen resolution read when the class loads.
 */
public class UnitConverter {
	
	private static final double INCH_TO_MM = 25.4f;  
	private final static double TRANSFORM_OFFSET_X = -36;
	private final static double TRANSFORM_OFFSET_Y = -136;
	/**
	 * Paper units per millimetre. For example, fromMMToPaperCoords(10, 10) gives x = -36 + 273.4
	 * and y = -136 + 273.4, which round to (237, 137).
	 */
	private static final double TRANSFORM_SCALE = 27.34f;
	public static double JAVA2DUNITS = 0.03527777724795871;
	
	/**
	 * Read once, when the class loads, so later display changes are not seen. In a headless JVM
	 * this call throws HeadlessException and the class fails to initialise.
	 */
	private static int virtualScreenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
	
	/**
	 * 
	 * @param l : a length
	 * @return the length in pixels
	 */
	public static double fromInchesToPixels(double l){		
		// At 96 dpi, 2 inches gives 192 pixels.
		return l*virtualScreenResolution;
	}
	
	/**
	 * 
	 * @param l : a length
	 * @return the length in pixels
	 */
	public static double fromMMToPixels(double l){	
		// At 96 dpi, 25.4 mm gives 96 pixels.
		return l*virtualScreenResolution / INCH_TO_MM;
	}
	
	/**
	 * 
	 * @param l : a length
	 * @return the length in inches
	 */
	public static double fromMMToInches(double l){
		return l / INCH_TO_MM;
	}
	
	/**
	 * 
	 * @param l : a length
	 * @return the length in mm
	 */
	public static double fromInchesToMM(double l){
		return l * INCH_TO_MM;
	}
	
	/**
	 * 
	 * @param l : a length
	 * @return the length in mm
	 */
	public static double fromPixelsToMM(int l){
		// At 96 dpi, 96 pixels gives 25.4 mm.
		return (INCH_TO_MM*l / virtualScreenResolution);
	}
	
	/**
	 * 
	 * @return the scale for paper coordinates
	 */
	public static double getMMToPaperCoordScale() {
		return TRANSFORM_SCALE;
	}
	
	/**
	 * 
	 * @return the scale between pixel and mm coordinates
	 */
	public static double getMMToPixelCoordScale() {
		// This returns millimetres per pixel, about 0.2646 at 96 dpi. It is the same factor
		// fromPixelsToMM(Shape) uses.
		return INCH_TO_MM / virtualScreenResolution;
	}
	
	/**
	 * 
	 * @param p : a point 
	 * @return the point in paper coordinates
	 */
	public static Point fromMMToPaperCoords(Point2D p) {
		double x,y;
		x = TRANSFORM_OFFSET_X + p.getX() * TRANSFORM_SCALE;
		y = TRANSFORM_OFFSET_Y + p.getY() * TRANSFORM_SCALE;
		// Rounds to the nearest int, so a round trip through fromPaperCoordsToMM can be off by up
		// to half a unit.
		return new Point((int)Math.round(x),(int)Math.round(y));
	}
	
	/**
	 * 
	 * @param distance : a distance
	 * @return the distance in paper coordinates
	 */
	public static Point fromMMToPaperCoordsDistance(Point2D.Double distance) {
		double x,y;
		x = distance.x * TRANSFORM_SCALE;
		y = distance.y * TRANSFORM_SCALE;
		// No offsets are applied, because a distance is not a position.
		return new Point((int)Math.round(x),(int)Math.round(y));

	}

	/**
	 * 
	 * @param p : a point
	 * @return the point in landscape paper coordinates
	 */
	public static Point2D getLandscapePaperCoordinates(Point2D p) {
		MediaSize pageSize = MediaSize.ISO.A4;
		// Swaps the axes: the new x is 100 + y, and the new y is -172 + 27.34 * 210 - x, which is
		// 5569.4 - x. A4 width is always used, whatever the document size.
		return new Point2D.Double(100+ p.getY(),- 172+TRANSFORM_SCALE*pageSize.getX(MediaSize.MM) - p.getX());
	}

	/**
	 * 
	 * @param p : a point
	 * @return the point in mm
	 */
	public static Point2D fromPaperCoordsToMM(Point2D p) {
		// This undoes fromMMToPaperCoords without its rounding. For example, (237, 137) gives
		// about (9.985, 9.985).
		double x = (p.getX() - TRANSFORM_OFFSET_X) / TRANSFORM_SCALE;
		double y = (p.getY() - TRANSFORM_OFFSET_Y) / TRANSFORM_SCALE;
		return new Point2D.Double(x,y);
	}
	
	/**
	 * 
	 * @param positionInMM : a point
	 * @return the point in pixels
	 */
	public static Point2D fromMMToPixels(Point2D positionInMM) {
		return new Point2D.Double(fromMMToPixels(positionInMM.getX()),fromMMToPixels(positionInMM.getY()));
	}
	
	/**
	 * 
	 * @param pInPixels : a point
	 * @return the point in MM
	 */
	public static Point2D fromPixelsToMM(Point2D pInPixels) {
		// The casts drop the fractional pixels before converting.
		return new Point2D.Double(fromPixelsToMM((int)pInPixels.getX()), fromPixelsToMM((int)pInPixels.getY()));
	}
	
	/**
	 * 
	 * @param s : a shape
	 * @return the shape in mm coordinates
	 */
	public static Shape fromPixelsToMM(Shape s) {
		return transform(s,INCH_TO_MM/virtualScreenResolution,0,0);
	}
	
	/**
	 * 
	 * @param line
	 * @return the line in mm
	 */
	public static Line2D fromPixelsToMM(Line2D line) {
		return new Line2D.Double(fromPixelsToMM(line.getP1()),fromPixelsToMM(line.getP2()));
	}
	
	/**
	 * 
	 * @param line
	 * @return the line in pixels
	 */
	public static Line2D fromMMToPixels(Line2D line) {
		return new Line2D.Double(fromMMToPixels(line.getP1()),fromMMToPixels(line.getP2()));
	}
	
	
	/**
	 * 
	 * @param s : a shape
	 * @return the shape in pixel coordinates
	 */
	public static Shape fromMMToPixels(Shape s) {
		return transform(s,virtualScreenResolution/INCH_TO_MM,0,0);
	}

	/**
	 * 
	 * @param s : a shape
	 * @return the shape in paper coordinates
	 */
	public static Shape fromMMToPaperCoords(Shape s) {		
		return transform(s,TRANSFORM_SCALE,TRANSFORM_OFFSET_X,TRANSFORM_OFFSET_Y);
	}

	/**
	 * 
	 * @param s : a shape
	 * @return the shape in mm coordinates
	 */
	public static Shape fromPaperCoordsToMM(Shape s) {		
		// Maps q to q / scale - offset / scale, which is (q - offset) / scale. That is the inverse
		// of fromMMToPaperCoords(Shape).
		return transform(s,1.0/TRANSFORM_SCALE,-TRANSFORM_OFFSET_X/TRANSFORM_SCALE,-TRANSFORM_OFFSET_Y/TRANSFORM_SCALE);
	}
	
	/**
	 * Translates by the offsets, then scales the shape.
	 * 
	 * @param s
	 * @param scale
	 * @param offx
	 * @param offy
	 */
	private static Shape transform(Shape s, double scale, double offx, double offy) {
		AffineTransform tr = new AffineTransform();
		// With this call order, each point is scaled first and the offset is added afterwards: p'
		// = scale * p + off. Swapping the two calls would multiply the offsets by scale.
		tr.translate(offx,offy);
		tr.scale(scale,scale);
		return tr.createTransformedShape(s);
	}

	/**
	 * 
	 * @param shape
	 * @param parentBounds
	 * @return the shape translated to absolute coordinates
	 */
	public static Shape fromRelativeToAbsolute(Shape shape, Rectangle2D parentBounds) {
		// Only the origin of parentBounds is used; its size is ignored.
		AffineTransform at = AffineTransform.getTranslateInstance(parentBounds.getMinX(),parentBounds.getMinY());
		return at.createTransformedShape(shape);
	}
	
	/**
	 * 
	 * @param shape
	 * @param parentBounds
	 * @return the shape translated to the area coordinates
	 */
	public static Shape fromAbsoluteToRelative(Shape shape, Rectangle2D parentBounds) {
		AffineTransform at = AffineTransform.getTranslateInstance(-parentBounds.getMinX(),-parentBounds.getMinY());
		return at.createTransformedShape(shape);
	}

	/**
	 * 
	 * @return the x offset used for transformation
	 */
	public static double getTransformOffsetX() {
		return TRANSFORM_OFFSET_X;
	}
	
	/**
	 * 
	 * @return the y offset used for transformation
	 */
	public static double getTransformOffsetY() {
		return TRANSFORM_OFFSET_Y;
	}



	/**
	 * 
	 * @param shape
	 * @param parentBounds
	 * @return the shape translated to relative coordinates (0,0,1,1)
	 */
	public static Shape fromAbsoluteToScalable(Shape shape, Rectangle2D parentBounds) {
		AffineTransform at = AffineTransform.getTranslateInstance(-parentBounds.getMinX(),-parentBounds.getMinY());
		// Maps p to (p - min) / size. With bounds (100, 50, 200, 100), the point (200, 100)
		// becomes (0.5, 0.5). A zero width or height gives an infinite scale factor.
		at.preConcatenate(AffineTransform.getScaleInstance(1.0/parentBounds.getWidth(), 1.0/parentBounds.getHeight()));
		return at.createTransformedShape(shape);
	}
	
	/**
	 * 
	 * @param scalableShape
	 * @param parentBounds
	 * @return the shape translated to absolute coordinates
	 */
	public static Shape fromScalableToAbsolute(Shape scalableShape, Rectangle2D parentBounds) {
		AffineTransform at = AffineTransform.getTranslateInstance(parentBounds.getMinX(),parentBounds.getMinY());
		// Maps p to p * size + min, the inverse of fromAbsoluteToScalable.
		at.concatenate(AffineTransform.getScaleInstance(parentBounds.getWidth(),parentBounds.getHeight()));
		return at.createTransformedShape(scalableShape);
	}
	
	
	public static int getVirtualScreenResolution(){
		return virtualScreenResolution;
	}
}
