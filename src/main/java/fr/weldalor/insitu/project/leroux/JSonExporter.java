/*
 * Writes every element of a PMachaut widget to DEFAULT_FOLDER/neumes.json as one JSON object,
 * keyed by element index. For each shape the file holds its scalar features and its normalized pen
 * strokes, with times counted from the shape's onset. It also holds the centroid and both axes
 * mapped through the widget's X/Y coordinate transforms, and both envelopes scaled by their own
 * maximum. Two closed outlines built from the concave hull come last. Both outlines are scaled by
 * the same radius-like distance taken from the bounding box.
 */
package fr.weldalor.insitu.project.leroux;

import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.paper.strokes.StrokePointTimeComparator;
import fr.weldalor.insitu.project.leroux.substrates.PMachaut;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;


public class JSonExporter {
    
    public static void export2JSon(PMachaut machaut) {
        try {
            // This is the same path as ConfigurationLeroux.JSON_EXPORT_FILE, built again here.
            String file_name = ConfigurationLeroux.DEFAULT_FOLDER + "/neumes.json";
            System.err.println ("Exporting " + machaut + " " + file_name);
            // try-with-resources closes both writers even when write fails; any IOException only
            // prints its message, so callers cannot tell whether the export succeeded.
            try (FileWriter file = new FileWriter(file_name);
                    BufferedWriter out = new BufferedWriter(file)) {
                out.write(buildJSonText(machaut));
            }
            System.err.println("Export completed");
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    private static String buildJSonText(PMachaut machaut) {
        JSONObject container = new JSONObject(); 
        for (int i = 0; i < machaut.getElements().size(); i++) {
            // Keys are element indices, so the output keeps the order of getElements.
            container.put(i, JSonObjFromElement(machaut.getElements().get(i), machaut));
        }
        return JSONValue.toJSONString(container);
    }
    
    private static JSONObject JSonObjFromElement(PMachautShape ms, PMachaut machaut) {
        XCoordinatesTransform xTransform = machaut.getXTransform();
        YCoordinatesTransform yTransform = machaut.getYTransform();

        // Every stroke and timed-perimeter time is stored relative to this onset and cast to int.
        long ref = ms.getOnset();
        MachautShapeFeaturesExtractor feats = ms.featuresExtractor;
        JSONObject obj = new JSONObject();
        
        obj.put("type", ms.getType());
        obj.put("duration", ms.getDuration());
        obj.put("pitch", ms.getPitch());
        obj.put("area", ms.getArea());
        
        JSONObject strokes = new JSONObject();
        int i = 0;
        // Strokes are keyed 0, 1, 2… in the order getNormalizedStrokes returns them. Within each
        // stroke, the x, y, f and t arrays are parallel, one entry per point.
        for (PenStroke ps: feats.getNormalizedStrokes()) {
            JSONObject s_ = new JSONObject();
            JSONArray x_ = new JSONArray();
            JSONArray y_ = new JSONArray();
            JSONArray f_ = new JSONArray();
            JSONArray t_ = new JSONArray();
            for (StrokePoint sp: ps.getStrokePoints()) {
                x_.add(sp.getPosition().getX()); 
                y_.add(sp.getPosition().getY());
                t_.add((int)(sp.getTime()-ref));
                f_.add(sp.getForce());
            }
            s_.put("x", x_);
            s_.put("y", y_);
            s_.put("f", f_);
            s_.put("t", t_);
            strokes.put(i, s_);
            i++;
        }
        obj.put("normalized_stroke", strokes);
        
        JSONArray c = new JSONArray();
        Point2D centroid = ms.getCentroidInMM();
        // Unlike the stroke and perimeter data, the centroid and axes are converted from
        // millimetres to the widget's value space by the transforms.
        c.add(xTransform.getValueFromPosition(centroid.getX()));
        c.add(yTransform.getValueFromPosition(centroid.getY()));
        obj.put("centroid", c);

        JSONArray axis = new JSONArray();
        
        axis.add(xTransform.getValueFromPosition(feats.getCentralAxis().getX1()));
        axis.add(yTransform.getValueFromPosition(feats.getCentralAxis().getY1()));
        axis.add(xTransform.getValueFromPosition(feats.getCentralAxis().getX2()));
        axis.add(yTransform.getValueFromPosition(feats.getCentralAxis().getY2()));
        obj.put("axis", axis);

        JSONArray r_axis = new JSONArray();
        
        r_axis.add(xTransform.getValueFromPosition(feats.getOrthoAxis().getX1()));
        r_axis.add(yTransform.getValueFromPosition(feats.getOrthoAxis().getY1()));
        r_axis.add(xTransform.getValueFromPosition(feats.getOrthoAxis().getX2()));
        r_axis.add(yTransform.getValueFromPosition(feats.getOrthoAxis().getY2()));
        obj.put("relative_axis", r_axis);
        
        JSONArray env = new JSONArray();
        
        // Divides each sample by the largest one, so the biggest becomes 1.0; for example [2, 4,
        // 1] becomes [0.5, 1.0, 0.25].
        double max = Double.MIN_VALUE;
        ArrayList<Double> e = feats.getEnveloppe();
        for (double d : e) {
            if (d > max)  max = d;
        }
        for (double d : e) {
            env.add(new Double(d / max));
        }
        obj.put("enveloppe", env);

        JSONArray r_env = new JSONArray();
        
        // The relative envelope is normalized in the same way, against its own maximum.
        max = Double.MIN_VALUE;
        e = feats.getRelativeEnveloppe();
        for (double d : e) {
            if (d > max)  max = d;
        }
        for (double d : e) {
            r_env.add(new Double(d / max));
        }
        obj.put("relative_enveloppe", r_env);

        JSONObject perim = new JSONObject();
        JSONArray x_ = new JSONArray();
        JSONArray y_ = new JSONArray();
        JSONArray t_ = new JSONArray();
        
        Rectangle2D b = ms.getBoundsInMM();
        
        // This is a copy of the hull points, so the list used below is separate from the
        // extractor's own list.
        ArrayList<Point2D> pts = new ArrayList<>(feats.getConcaveHullPointsInMM()); 
        Point2D p;
        float pos_x, pos_y;
        Point2D center = feats.getCentroidInMM();
        double time;
        long dur = ms.getDuration();
        long nb = pts.size();
        double dist;
        
        time = 0;
        // scale ~= radius
        dist = b.getMaxX() - center.getX();
        // Keeps the largest distance from the centroid to any edge of the bounding box. With x
        // from 0 to 10, y from 0 to 4 and the centre at (4, 2), the four distances are 6, 4, 2 and
        // 2, so dist = 6, and the point (10, 2) becomes (1, 0).
        if (dist < center.getX() - b.getMinX()) dist = center.getX() - b.getMinX();
        if (dist < center.getY() - b.getMinY()) dist = center.getY() - b.getMinY();
        if (dist < b.getMaxY() - center.getY()) dist = b.getMaxY() - center.getY();
        
        for (i=0 ; i < pts.size(); i++) {
            p = pts.get(i);
            pos_x      =   (float) ((p.getX() - center.getX())/dist);
            pos_y      =   (float) ((p.getY() - center.getY())/dist);
            // dur / nb is long integer division. With a duration of 1000 and 3 points, each step
            // is 333, giving times 0, 333 and 666.
            time = (double) i * (dur / nb);
            x_.add(pos_x);
            y_.add(pos_y);
            t_.add((int)time);
        }
        
        // The outline is closed by repeating the first point, stamped with the full duration.
        Point2D origine = pts.get(0); 
        
        pos_x      =   (float) ((origine.getX() - center.getX())/dist);
        pos_y      =   (float) ((origine.getY() - center.getY())/dist);
        x_.add(pos_x);
        y_.add(pos_y);
        t_.add((int)ms.getDuration());

        perim.put("x",x_);
        perim.put("y",y_);
        perim.put("t",t_);
        
        obj.put("perimeter", perim);

        JSONObject t_p = new JSONObject();
        x_ = new JSONArray();
        y_ = new JSONArray();
        t_ = new JSONArray();
        StrokePoint sp;
        ArrayList<StrokePoint> pts2 = new ArrayList<>(feats.getConcaveHullPoints()); 
        // Drops the last hull entry, then orders the rest by time, so this outline is walked in
        // the order the pen drew it rather than around the hull.
        pts2.remove(pts2.size()-1);
        Collections.sort(pts2, new StrokePointTimeComparator());
        for (i=0 ; i < pts.size()-1; i++) {
            sp = pts2.get(i);
            p = sp.getPositionInMM();
            pos_x      =   (float) ((p.getX() - center.getX())/dist);
            pos_y      =   (float) ((p.getY() - center.getY())/dist);
            x_.add(pos_x);
            y_.add(pos_y);
            t_.add((int)(sp.getTime()-ref));
        }
        
        // After sorting, index 0 is the earliest point, and it closes the outline at the full
        // duration.
        origine = pts2.get(0).getPositionInMM(); 
        
        pos_x      =   (float) ((origine.getX() - center.getX())/dist);
        pos_y      =   (float) ((origine.getY() - center.getY())/dist);
        x_.add(pos_x);
        y_.add(pos_y);
        t_.add((int)ms.getDuration());

        t_p.put("x",x_);
        t_p.put("y",y_);
        t_p.put("t",t_);
        
        obj.put("timed_perimeter", t_p);
        
        return obj;
    }
    
    
}
