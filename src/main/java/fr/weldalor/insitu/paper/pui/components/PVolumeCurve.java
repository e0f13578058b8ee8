package fr.weldalor.insitu.paper.pui.components;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokePoint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Component used to display a volume curve. Extends PStorke to be able to
 * modify the underlying stroke.
 */


public class PVolumeCurve extends PStroke {
	boolean gravity = false;

	/**
	 * Creates a component containing the specified stroke in paramater without gravity, this stroke should have
	 * its point in pixel coordinate. 
	 * 
	 */
	public PVolumeCurve(PComponent parent, PenStroke stroke) {
		this(parent, stroke, false);
	}
	
	/**
	 * Creates a component containing the specified stoke without gravity, this stroke should have
	 * its point in pixel coordinate. Points are translated by offx,offy.
	 */
	public PVolumeCurve(PComponent parent, PenStroke stroke, float offx, float offy) {
		super(parent, stroke);
		// Points are translated before filtering so the filter sees their final positions.
		translateStroke(offx,offy);
		filterStroke();
	}
	
	/**
	 * Create a component containing the specified stroke with or without graviy, this stroke should have
	 * its point in pixel coordinate. 
	 */
	public PVolumeCurve(PComponent parent, PenStroke stroke, boolean gravity) {
		super(parent, stroke);
		this.gravity = gravity;
		filterStroke();
	}
	
	private void translateStroke(float offx, float offy) {
		for(StrokePoint strokePoint : stroke.getStrokePoints()){
			strokePoint.translate(offx, offy);
		}
	}

	/**
	 * This methods adds point to the strokes, after that, the stoke is filterd to avoid redundency.
	 */
	public void addStroke(PenStroke stroke){
		// The result keeps one point per x, in increasing x. The stroke passed in should already
		// be ordered by x, because mergeWith treats its first and last points as its x range.
		filterStroke();
		mergeWith(stroke);
		filterStroke();
	}

	@Override
	public void paintOnScreen(Graphics g) {

		Graphics2D g2 = (Graphics2D)g;
		//we clip because a line may connect the volume
		//curve to the first point, and part of the line needs to be cliped.
		Shape clip = g2.getClip();
		// The previous clip is saved here and restored after drawing.
		g2.setClip(parent.getBoundsInPixels());
		ArrayList<Point2D> points = stroke.getPointsInPixel();
		// A stroke with fewer than two points draws nothing.
		for(int i=0;i<points.size()-1;i++){
			g2.drawLine((int)points.get(i).getX(), (int)points.get(i).getY(), (int)points.get(i+1).getX(), (int)points.get(i+1).getY());
		}
		g2.setClip(clip);
	}

	/*
	 * This method merge the current stroke of the PVolume curve and the one in 
	 * parameter, it assumes that all points
	 * of strokes respect what we need in a volume curve, i.e. the stroke is 
	 * filtered.
	 * WARNING stroke must be projected before by using filter stroke ;)
	 * 
	 * Points of the specified stroke replace the current points within its x range.
	 * */
	private void mergeWith(PenStroke stroke){
		//if nothing to merge return
		if(this.stroke.getStrokePoints().size()<1){
			// An empty current curve simply takes the given stroke, filtered.
			this.stroke=stroke;
			filterStroke();
			return;
		}
		ArrayList<StrokePoint> strokePoints_new = new ArrayList<StrokePoint>();
		ArrayList<StrokePoint> strokePoints1 = this.stroke.getStrokePoints();
		ArrayList<StrokePoint> strokePoints2 = stroke.getStrokePoints();
		// The first and last points give each x range, which is valid only because both strokes
		// are ordered by increasing x.
		double x1a = strokePoints1.get(0).getPosition().getX();
		double x1b = strokePoints1.get(strokePoints1.size()-1).getPosition().getX();
		double x2a = strokePoints2.get(0).getPosition().getX();
		double x2b = strokePoints2.get(strokePoints2.size()-1).getPosition().getX();
		int i1 = 0;
		// With the current curve at x 0 to 100 and the new stroke at x 30 to 60, the result holds
		// current points with x < 30, then all new points, then current points with x > 60.
		if(x1a < x2a){
			while(i1 < strokePoints1.size()){
				StrokePoint strokePoint = strokePoints1.get(i1);
				if(strokePoint.getPosition().getX() < x2a){
					strokePoints_new.add(strokePoint);
				}else{
					break;
				}
				i1++;
			}
		}
		for(StrokePoint strokePoint : strokePoints2){
			strokePoints_new.add(strokePoint);
			
		}
		if(x2b < x1b){
			// The scan resumes at i1, where the leading copy stopped, and skips every current
			// point up to x2b.
			while(i1 < strokePoints1.size()){
				StrokePoint strokePoint = strokePoints1.get(i1);
				if(strokePoint.getPosition().getX()>x2b){
					strokePoints_new.add(strokePoint);
				}
				i1++;
			}
		}
		this.stroke.setPoints(strokePoints_new);
	}
	
	/*
	 * Rearanges the point of the stroke so as to have only 1 point per x position
	 * And order them together
	 */
	public void filterStroke(){
		ArrayList<StrokePoint> strokePoints = stroke.getStrokePoints();
		
		ArrayList<StrokePoint> strokePoints_new = new ArrayList<StrokePoint>();
		//if nothing to filter
		if(strokePoints.size()>0){
			//double x position of the previous point
			double x = Double.NEGATIVE_INFINITY;
			//the stoke in pixel increases on the x in normal cases (left to right) 
			if(strokePoints.get(0).getPosition().getX() < strokePoints.get(strokePoints.size()-1).getPosition().getX()){
				for(StrokePoint strokePoint : strokePoints){
					double x_temp = strokePoint.getPosition().getX();
					//any point with x value <= to the previous is removed
					if(x_temp>x){
						x=x_temp;
						strokePoints_new.add(strokePoint);
					}
				}
			}else{
				//in the reverse case (right to left) we iterate from the end
				for(int i = strokePoints.size()-1 ; i >= 0 ;i--){
					StrokePoint strokePoint = strokePoints.get(i);
					double x_temp = strokePoint.getPosition().getX();
					
					if(x_temp>x){
						x=x_temp;
						strokePoints_new.add(strokePoint);
					}
				}
			}
		}
		// An empty stroke stays empty.
		stroke.setPoints(strokePoints_new);
	}

}
