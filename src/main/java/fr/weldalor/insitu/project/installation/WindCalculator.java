/*
 * Accumulates a wind intensity from strokes and caps it at 1 when it is read.
 */
package fr.weldalor.insitu.project.installation;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.geom.Point2D;

public class WindCalculator {
	
	private float intensity = 0;
	
	public WindCalculator(PComponent zone){
	}
	
	
	public void updateWind(PenStroke ps){
		//compute wind course
		Point2D p = ps.getFirstPoint().getPosition();
		Point2D p2 = ps.getLastPoint().getPosition();
		
		Point2D courseDir = new Point2D.Double(p2.getX()-p.getX(),p2.getY()-p.getY());
		
		//increase intensity by wind course length 
		intensity = (float) (intensity + 0.02 + ps.getLengthInMM()/800.0);
		
		
	}
	
	
	public float getIntensity(){
		// The clamped value is stored, so strokes added after a read build on 1 rather than on the
		// larger sum.
		if (intensity > 1) intensity = 1;
		return intensity;
	}
	
}
