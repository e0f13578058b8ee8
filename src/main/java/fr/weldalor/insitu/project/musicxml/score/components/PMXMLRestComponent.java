/*
 * Models a rest note: it keeps the rest taken from the given MusicXML note and positions it as the
 * base note component does. A whole-measure rest is then moved right by half the measure width.
 * The rest is drawn as a small 3 by 1 rectangle centred on its x.
 */
package fr.weldalor.insitu.project.musicxml.score.components;

import org.audiveris.proxymusic.Note;
import org.audiveris.proxymusic.Rest;
import org.audiveris.proxymusic.YesNo;

import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.project.musicxml.MXMLScoreException;
import fr.weldalor.insitu.project.musicxml.PXMLScoreSubstrate;

import java.awt.geom.Rectangle2D;

/**
 * Note component representing a rest.
 *
 */
public class PMXMLRestComponent extends PMXMLAbstractNoteComponent
{
    /**
     * the Rest object corresponding to this component
     */
    private Rest rest;
    

    public PMXMLRestComponent(PMXMLStaffMeasureComponent staffMeasure,
            Note note, boolean createdByUser)
    {
        super(staffMeasure, note);
        // createAvailableDuration checks this flag before deleting a whole-measure rest.
        this.createdByUser = createdByUser;
	// Must be set here because computeCoordinates dereferences it to test for a whole-measure
	// rest.
	rest = note.getRest();
        if(PXMLScoreSubstrate.debug)
            setPaint(true);
    }

    @Override
    public void computeCoordinates() throws MXMLScoreException
    {
        super.computeCoordinates();
        if(rest.getMeasure() == YesNo.YES)
        {
            // Example: a whole-measure rest at x 100 in a measure 200 wide is moved to 200.
            x = x + staffMeasure.getMeasure().getWidth() / 2;
        }
        makeShape();
    }

    @Override
    public void makeShape()
    {
        double scale = MusicXMLParser.MXML_SCALE;
        // The rectangle starts 1.5 left of the scaled x and is 3 wide, so it is centred
        // horizontally on the rest's position.
        setShapeInMM(new Rectangle2D.Double(x * scale - 1.5, y * scale, 3, 1));
    }

    @Override
    public double noteOrdinate()
    {
        // A one-line staff puts the rest at ordinate 0; any other line count gives 10.
        if(staffMeasure.getStaffSystem().getStaff().getStaffLineNumber() == 1)
        {
	    return 0;
	}
        return 5 * 2;
    }

    @Override
    public boolean isCreatedByUser()
    {
        return createdByUser;
    }
}
