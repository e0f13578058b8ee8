/*
 * Holds one sample with a position, a timestamp and an integer force, and can return its position
 * as a Point2D.Double.
 */
package fr.weldalor.insitu.paper.data.subtypes;

import java.awt.geom.Point2D;

public class PPoint extends PObject{
	private double x;
	private double y;
	private long time;
	private int force;
	
	/**
	 * time comes from "when".
	 */
	public PPoint(long when, double x, double y, int force) {
		this.x=x;
		this.y=y;
		this.time=when;
		this.force=force;
	}
	
	public double getX() {
		return x;
	}
	public double getY() {
		return y;
	}
	public long getTime() {
		return time;
	}
	public int getForce() {
		return force;
	}
	public Point2D toPoint() {
		return new Point2D.Double(x, y);
	}

}
