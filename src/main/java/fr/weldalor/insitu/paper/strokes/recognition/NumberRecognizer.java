/*
 * Matches a multi-stroke gesture against the point cloud library set by NumberApp. It returns the
 * number that labels the best template, or -1 when the result is null or "no match". Callers go
 * through getInstance, which supplies an empty library if none was set.
 */
package fr.weldalor.insitu.paper.strokes.recognition;

import dollar.p.PointCloud;
import dollar.p.PointCloudLibrary;
import dollar.p.PointCloudMatchResult;
import dollar.p.PointCloudPoint;

import fr.weldalor.insitu.paper.strokes.MultiStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokePoint;

import java.util.ArrayList;

public class NumberRecognizer  {




	private final static String NUMBER_DEFINITION = "/gesture/numbers.gestures";
	private static NumberRecognizer singleton = null;
	
	private static PointCloudLibrary lib;
	private NumberRecognizer(){
		
		initTemplates();

	}
	
	// singleton pattern
	public static NumberRecognizer getInstance(){
		if(singleton==null) singleton = new NumberRecognizer();
		if(lib == null) lib = new PointCloudLibrary();
		return singleton;
	}
	
	public int process(MultiStroke ms){
		PointCloudMatchResult res = lib.originalRecognize(new PointCloud("input_gesture" , MultiStroke2PointCloudPoints(ms)));
		if(res != null) System.out.println(res.getName() + " " + res.getScore());
		
		if(res != null && ! res.getName().equalsIgnoreCase("no match") )
			return Integer.parseInt(res.getName());
		else 
			return -1;
	}

	/**
	 * Stroke ids start at 1 and grow per stroke, so two strokes of three and two points give ids
	 * 1,1,1,2,2. Positions are taken in millimetres.
	 */
	public static ArrayList<PointCloudPoint> MultiStroke2PointCloudPoints(MultiStroke ms) {

		ArrayList<PointCloudPoint> pts = new ArrayList<PointCloudPoint>();
		int id = 1;
		for(PenStroke ps : ms.getStrokes()){
			for (StrokePoint sp : ps.getStrokePoints()){
				pts.add(new PointCloudPoint(sp.getPositionInMM().getX(), sp.getPositionInMM().getY(), id));
			}
			id++;
		}
				
		return pts;
	}

	private void initTemplates(){
	}
	
	public static void setLib(PointCloudLibrary library){
		lib = library;
	}



}
