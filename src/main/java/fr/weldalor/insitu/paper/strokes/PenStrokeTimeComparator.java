/*
 * Orders strokes by their first point's timestamp from getOnset, earliest first; empty strokes
 * count as onset 0.
 */
package fr.weldalor.insitu.paper.strokes;

import java.util.Comparator;

public class PenStrokeTimeComparator implements Comparator<PenStroke>
{

    @Override
    public int compare(PenStroke s1, PenStroke s2)
    {
        if(s1.getOnset()==s2.getOnset())
            return 0;
        else if(s1.getOnset()<=s2.getOnset())
            return -1;
        else
            return 1;
    }

}
