/*
 * Recognizes a "<" hairpin drawn as two line strokes sharing their left end and records it as a
 * crescendo start plus a stop. The constructor takes the middle of the two left ends as the start
 * and the nearer right end as the end. process measures the spread at the end x, builds both
 * directions and lets the base class place them. makeShape draws two lines that open from the
 * start point.
 */
package fr.weldalor.insitu.project.musicxml.score.symbols;

import org.audiveris.proxymusic.Direction;
import org.audiveris.proxymusic.WedgeType;

import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.paper.strokes.PointUtilities;
import fr.weldalor.insitu.project.musicxml.areas.BelowStaffArea;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

public class CrescendoSymbol extends AbstractCrescendoDiminuendoSymbol{
	
	/**
	 * Y of the shared left point, the apex of the drawn shape.
	 */
	private double startY;

	
	public CrescendoSymbol(BelowStaffArea relatedArea){
		super(relatedArea);
		
		this.topPoint = this.upStroke.getRightPointinMM();
		this.middlePoint = PointUtilities.getMiddle(this.upStroke.getLeftPointinMM(), this.downStroke.getLeftPointinMM());
		this.bottomPoint = this.downStroke.getRightPointinMM();
		
		this.startY=this.middlePoint.getY();
		this.startX=this.middlePoint.getX();
		// min ends the wedge where the shorter stroke stops.
		this.endX=Math.min(this.topPoint.getX(), this.bottomPoint.getX());
		
		this.setPaint(true);//default color for stroke;
	}
	
	@Override
	public void makeShape(){
		double scale=MusicXMLParser.MXML_SCALE;
		
		GeneralPath path=new GeneralPath();
		// spread is in MusicXML units, so multiplying by the scale gives mm again, split half
		// below and half above the apex.
		path.append(new Line2D.Double(this.startX,this.startY,this.endX,this.startY+spread*scale/2.), false);
		path.append(new Line2D.Double(this.startX,this.startY,this.endX,this.startY-spread*scale/2.), false);
		
		this.setShapeInMM(path);
	}

	@Override
	public boolean recognize() {
		System.out.println("[Crescendo recognition beginning");
		boolean result = false;

		// Accepted when the left ends are near each other, the right ends are within 10 in x but
		// more than 2 apart in y, and both strokes are lines wider than 10 mm.
		if (PointUtilities.isNear(this.downStroke.getLeftPointinMM(),this.upStroke.getLeftPointinMM())
				&& PointUtilities.isNearInX(this.topPoint,this.bottomPoint,10)
				&& !PointUtilities.isNearInY(this.topPoint,this.bottomPoint,2)) {		//the two lines start at the same point
			//and both strokes are lines
			if(this.downStroke.isLine() && this.upStroke.isLine() && this.upStroke.getBoundsInMM().getWidth()>10 && this.downStroke.getBoundsInMM().getWidth()>10){
				result = true;
			}
		}

		return result;
	}

	@Override
	public void process() {
		//We can safely implement this code here because recognize check that both strokes are lines
		this.spread=this.spreadValue(this.endX);
		
		Direction d1 = this.makeDirection(WedgeType.CRESCENDO, true);
		Direction d2 = this.makeDirection(WedgeType.STOP, true);
		
		this.processWithDirections(d1,d2);
		
		System.err.println("NEW CRESCENDO ADDED");

	}
	
	public static boolean recognizeAndProcess(BelowStaffArea relatedArea){
		
		// The constructor reads both strokes, so two are required before one is built.
		if(relatedArea.getLast()!=null && relatedArea.getBeforeLast()!=null ){
			CrescendoSymbol crescendo = new CrescendoSymbol(relatedArea);
			if(crescendo.recognize()){
				System.out.println("Crescendo detected");
				crescendo.process();
				return true;
			}
		}
		return false;
	}

}
