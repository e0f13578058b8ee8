/*
 * Recognizes a ">" hairpin drawn as two line strokes sharing their right end and records it as a
 * diminuendo start plus a stop. The constructor starts the wedge at the later-starting left end
 * and ends it at the middle of the right ends. process measures the spread at the start x, where
 * the wedge is open, then the base class places both directions. makeShape draws two lines that
 * close on the end point.
 */
package fr.weldalor.insitu.project.musicxml.score.symbols;

import org.audiveris.proxymusic.Direction;
import org.audiveris.proxymusic.WedgeType;

import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.paper.strokes.PointUtilities;
import fr.weldalor.insitu.project.musicxml.areas.BelowStaffArea;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

public class DiminuendoSymbol extends AbstractCrescendoDiminuendoSymbol{
	
	/**
	 * Y of the shared right point, where the drawn lines meet.
	 */
	private double endY;

	
	public DiminuendoSymbol(BelowStaffArea relatedArea){
		super(relatedArea);
		
		this.topPoint = this.upStroke.getLeftPointinMM();
		this.bottomPoint = this.downStroke.getLeftPointinMM();
		this.middlePoint = PointUtilities.getMiddle(this.upStroke.getRightPointinMM(), this.downStroke.getRightPointinMM());
		
		// max starts the wedge where both strokes are present.
		this.startX=Math.max(this.topPoint.getX(), this.bottomPoint.getX());
		this.endX=this.middlePoint.getX();
		this.endY=this.middlePoint.getY();
		
		this.setPaint(true);//we set the default color (black) for the symbol components
	}
	
	@Override
	public void makeShape(){

		double scale=MusicXMLParser.MXML_SCALE;
		
		GeneralPath path=new GeneralPath();
		// The open side at startX is spread converted back to mm, split evenly around endY.
		path.append(new Line2D.Double(this.startX,this.endY+spread*scale/2.,this.endX,this.endY), false);
		path.append(new Line2D.Double(this.startX,this.endY-spread*scale/2.,this.endX,this.endY), false);
		
		this.setShapeInMM(path);
	}
	
	@Override
	public boolean recognize() {
		System.out.println("[Diminuendo recognition beginning");
		boolean result = false;

		// Same tests as the crescendo, mirrored: the right ends must meet, and the left ends must
		// be close in x but apart in y.
		if (PointUtilities.isNear(this.downStroke.getRightPointinMM(),this.upStroke.getRightPointinMM())
				&& PointUtilities.isNearInX(this.topPoint,this.bottomPoint,10)
				&& !PointUtilities.isNearInY(this.topPoint,this.bottomPoint,2)) {		//the two lines end at the same point
			//and both strokes are lines
			if(this.downStroke.isLine() && this.upStroke.isLine() && this.upStroke.getBoundsInMM().getWidth()>10 && this.downStroke.getBoundsInMM().getWidth()>10){
				result = true;
			}
		}

		return result;
	}

	@Override
	public void process() {
		// The spread goes on the DIMINUENDO wedge truncated to an int. With false, the stop wedge
		// gets no spread.
		this.spread=this.spreadValue(this.startX);
		
		
		Direction d1 = this.makeDirection(WedgeType.DIMINUENDO, false);
		Direction d2 = this.makeDirection(WedgeType.STOP, false);
		
		this.processWithDirections(d1, d2);
				
		System.err.println("NEW DIMUNENDO ADDED");
	}
	
	public static boolean recognizeAndProcess(BelowStaffArea relatedArea){
		
		if(relatedArea.getLast()!=null && relatedArea.getBeforeLast()!=null ){
			DiminuendoSymbol diminuendo = new DiminuendoSymbol(relatedArea);
			if(diminuendo.recognize()){
				System.out.println("Diminuendo detected");
				diminuendo.process();
				return true;
			}
		}
		return false;
	}

}
