/*
 * Orders stroke points by ascending time; equal times compare as 0, and the <= branch is only
 * reached for strictly smaller times.
 */
package fr.weldalor.insitu.paper.strokes;

import java.util.Comparator;

/**
 * Compare two points with time parameter.
 */

public class StrokePointTimeComparator implements Comparator<StrokePoint> {
    @Override
    public int compare(StrokePoint s1, StrokePoint s2) {
        if (s1.getTime() == s2.getTime()) {
            return 0;
        } else if (s1.getTime() <= s2.getTime()) {
            return -1;
        } else {
            return 1;
        }
    }
}
