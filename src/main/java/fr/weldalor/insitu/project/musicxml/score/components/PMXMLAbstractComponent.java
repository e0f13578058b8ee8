package fr.weldalor.insitu.project.musicxml.score.components;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.project.musicxml.MXMLScoreException;

/**
 * Base of the score components laid out on the page. Position and size are kept in MusicXML
 * tenths; each subclass builds its shape in millimetres from them, scaled by
 * MusicXMLParser.MXML_SCALE. The components accept pen events, so pages get strokes and notes
 * get taps.
 */
public abstract class PMXMLAbstractComponent extends PComponent {

	/** The score this component belongs to. */
	protected PMXMLScore score;

	/** Position and size, in tenths. */
	protected double x;
	protected double y;
	protected double width;
	protected double height;

	public PMXMLAbstractComponent(PMXMLScore score) {
		super();
		this.score = score;
		acceptEvents(true);
	}

	/**
	 * Computes x, y, width and height from the score layout and builds the shape, then does the
	 * same for the components inside.
	 */
	public abstract void computeCoordinates() throws MXMLScoreException;

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setY(double y) {
		this.y = y;
	}
}
