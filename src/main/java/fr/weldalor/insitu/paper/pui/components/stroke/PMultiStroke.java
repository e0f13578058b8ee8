/*
 * Groups several PStrokes into one component whose shape and time span cover all of them. The
 * constructors and addPStroke keep three things in step: the stroke list, the combined shape in
 * mm, and onset and duration, which updateTimeInfo recomputes after every change. The remaining
 * methods query the group as a whole: a connected outline, intersection points between pairs of
 * members, all points, and the smallest distance to another pen stroke.
 */
package fr.weldalor.insitu.paper.pui.components.stroke;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokePoint;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**a PComponent component composed of several strokes (e.g. characters) -> uses  "addPStroke(PStroke)"
 * Can also be instantiated with a single pen stroke*/
public class PMultiStroke extends PComponent {

	protected ArrayList<PStroke> strokes;

	/**
	 * These defaults hold only until updateTimeInfo runs, and each constructor calls it.
	 */
	private long onset=Long.MIN_VALUE;
	private long duration=Long.MAX_VALUE;

	public PMultiStroke(PComponent parent, ArrayList<PStroke> strokes) {
		super(parent);
		this.strokes = strokes;

		// An Area union merges overlapping member regions. The single-stroke constructor and
		// addPStroke use the raw shape or a path append instead.
		Area a = new Area();
		for (PStroke pstroke : strokes) {
			a.add(new Area(pstroke.getStroke().getShapeInMM()));
		}
		shape = a;

		//updates onset and duration based on the duration of the strokes
		updateTimeInfo();
	}

	public PMultiStroke(PComponent parent, PenStroke stroke) {
		super(parent);
		strokes = new ArrayList<>();
		// The member stroke is created with this group's parent as its parent, not with the group
		// itself.
		strokes.add(new PStroke(parent, stroke));
		shape = stroke.getShapeInMM();

		//updates onset and duration based on the duration of the strokes
		updateTimeInfo();
	}

	/**
	 * Onset is the earliest member onset, and duration runs from there to the latest member end.
	 * For example, a stroke at 100 lasting 50 and one at 120 lasting 10 give min 100, max 150 and
	 * duration 50. On an empty list, onset becomes Long.MAX_VALUE and max-min wraps around to 1.
	 */
	private void updateTimeInfo() {
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		for(PStroke ps : getStrokes()) {
			if (ps.getStroke().getOnset()<min) {
				min = ps.getStroke().getOnset();
			}
			if (ps.getStroke().getOnset()+ps.getStroke().getStrokeDuration()>max) {
				max=ps.getStroke().getOnset()+ps.getStroke().getStrokeDuration(); 
			}
		}
		onset =min;
		duration = max-min; 
	}

	public long getOnset() {
		return onset;
	}

	public long getDuration() {
		return duration;
	}

	public ArrayList<PStroke> getStrokes() {
		return strokes; 
	}

	public void addPStroke(PStroke stroke) {
		strokes.add(stroke);
		// Appending with connect=false makes the new stroke a separate subpath, not a line joined
		// to the previous end.
		Path2D p = new Path2D.Double(getShapeInMM());
		p.append(stroke.getShapeInMM(), false);
		shape = p;

		//updates onset and duration based on the duration of the strokes
		updateTimeInfo();
	}

	public void addPenStroke(PenStroke ps) {
		addPStroke(new PStroke(parent, ps)); 
	}

	/**
	 * Appending with connect=true joins each stroke's start to the previous stroke's end, giving
	 * one continuous path. Returns null when there are no strokes.
	 */
	public Shape getConnectedShapeInMM(){

		Path2D p = null;
		for(PStroke ps : getStrokes()) {
			if (p==null) {
				p=new Path2D.Double(ps.getShapeInMM());
			} else {
				p.append(ps.getShapeInMM(), true);
			}
		}
		return p;
	}

	public ArrayList<Point2D> getIntersectionPoints(){
		ArrayList<Point2D> intersections = new ArrayList<>();

		// Each unordered pair is visited once because of j>i, so n strokes give n(n-1)/2 checks;
		// for example, 3 strokes check (0,1), (0,2) and (1,2).
		for(int i = 0; i<getStrokes().size()-1; i++) {
			PStroke ps = getStrokes().get(i);

			for(int j = 0; j<getStrokes().size(); j++){
				if (j>i){

					PStroke ps2 = getStrokes().get(j);
					intersections.addAll(ps.getStroke().getIntersectionPointsInMM(ps2.getStroke()));
				}
			}
		}
		return intersections;
	}

	public boolean contains(PenStroke stroke2) {
		// the list holds PStrokes, so compare their wrapped pen strokes
		for(PStroke ps : strokes) {
			// Compares by reference identity, so an equal but separate PenStroke object is not
			// found.
			if (ps.getStroke() == stroke2) {
				return true;
			}
		}
		return false; 
	}

	public ArrayList<Point2D> getPointsInMM(){
		ArrayList<Point2D> points = new ArrayList<>();
		for(PStroke ps : strokes) {
			points.addAll(ps.getStroke().getPointsInMM());
		}
		return points;
	}

	public ArrayList<StrokePoint> getStrokePoint() {
		ArrayList<StrokePoint> points = new ArrayList<>();
		for(PStroke ps : strokes) {
			points.addAll(ps.getStroke().getStrokePoints());
		}
		return points;
	}

	public double getDistanceInMMs(PenStroke ps) {
		// Returns Double.MAX_VALUE when the group has no strokes.
		double dist = Double.MAX_VALUE; 
		for (PStroke p : strokes) {
			double d = p.getStroke().getDistanceInMMs(ps); 
			if (d < dist ) {
				dist = d;
			}
		}
		return dist; 
	} 
}
