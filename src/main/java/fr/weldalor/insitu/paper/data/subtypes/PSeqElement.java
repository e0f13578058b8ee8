package fr.weldalor.insitu.paper.data.subtypes;

import java.awt.geom.Rectangle2D;

/**
 * An element of a sequence: a named box in the sequence's units (x the time,
 * width the duration, y and height on the vertical scale), of a given type
 * (e.g. "stroke", or the id of the device that sent it), with an optional
 * content such as the PenStroke it was drawn with.
 */
public class PSeqElement extends PObject {
	private String name;
	private double x;
	private double y;
	private double width;
	private double height;
	private String type;
	private Object content;

	public PSeqElement(String name, double x, double y, double width, double height, String type) {
		super();
		this.name = name;
		this.type = type;
		edit(x, y, width, height);
	}

	/**
	 * Moves and resizes the element.
	 */
	public void edit(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setBounds(Rectangle2D r) {
		edit(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	public String getName() {
		return name;
	}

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

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
