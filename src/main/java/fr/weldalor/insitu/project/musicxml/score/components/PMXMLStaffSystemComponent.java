/*
 * Places one staff inside one system and holds the measure slices of that staff within the system.
 * computeCoordinates takes x and width from the system and sets y to the system's top plus that
 * system's offset for this staff. It then rebuilds its own shape and the area below it, and
 * finally computes every staff measure. Each staff measure reads this y, so the system's
 * coordinates must already be computed.
 */
package fr.weldalor.insitu.project.musicxml.score.components;

import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.project.musicxml.MXMLScoreException;
import fr.weldalor.insitu.project.musicxml.areas.AbstractArea;
import fr.weldalor.insitu.project.musicxml.areas.BelowStaffArea;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A StaffSystem component represents a staff within a given system in the
 * score.
 * 
 */
public class PMXMLStaffSystemComponent extends PMXMLAbstractComponent
{
    /** The staff this staffSystem belongs to. */
    private PMXMLStaffComponent staff;
    /** The system this staffSystem is in. */
    private PMXMLSystemComponent system;
    /**
     * Kept in insertion order; addStaffMeasure rejects entries already present by equals.
     */
    private List<PMXMLStaffMeasureComponent> staffMeasures;
    
    /** An area which represents the space under a staff. */
    private AbstractArea belowArea;

    public PMXMLStaffSystemComponent(PMXMLStaffComponent staff,
            PMXMLSystemComponent system)
    {
        super(system.score);
	this.staff = staff;
	this.system = system;
        staffMeasures = new ArrayList<PMXMLStaffMeasureComponent>();
        // Built here because makeShape calls belowArea.makeShape, so it must exist before the
        // first computeCoordinates.
        belowArea = new BelowStaffArea(this);
    }

    @Override
    public void paintOnScreen(Graphics g)
    {
        if(this.paint)
	{
            Graphics2D g2 = (Graphics2D) g;
            // Part 0 is drawn in orange and part 1 in yellow; later parts keep whatever colour g
            // already holds.
            if(staff.getPart().getPartIndex() == 0)
                g2.setColor(Color.ORANGE);
            else if(staff.getPart().getPartIndex() == 1)
                g2.setColor(Color.YELLOW);
            g2.setStroke(new BasicStroke(2f));
            g2.draw(getShapeInPixels());
	}
    }

    /**
     * Adds a staffMeasure to the system.
     * Does nothing if the staffMeasure already exists
     * 
     * @param staffMeasure
     */
    public void addStaffMeasure(PMXMLStaffMeasureComponent staffMeasure)
    {
        if(!staffMeasures.contains(staffMeasure))
            staffMeasures.add(staffMeasure);
    }

    @Override
    public void computeCoordinates() throws MXMLScoreException
    {
        x = system.getX();
        // Example: with a system top at 300 and an offset of 80 for this staff, y becomes 380.
        y = system.getY() + system.distanceFromSystemTop(staff);
        width = system.getWidth();
        makeShape();
        // Must follow the assignments above, since each staff measure copies this object's y when
        // computing its own coordinates.
        for(PMXMLStaffMeasureComponent sm : staffMeasures)
        {
            sm.computeCoordinates();
        }
    }

    public void makeShape()
    {
        double scale = MusicXMLParser.MXML_SCALE;
        // The height is a fixed 40 units, whatever the staff's line count, scaled like x, y and
        // width.
        setShapeInMM(new Rectangle2D.Double(x * scale, y * scale, width * scale, 40.0 * scale));
        belowArea.makeShape();
    }

    public AbstractArea getBelowArea()
    {
        return belowArea;
    }
    
    public PMXMLStaffComponent getStaff()
    {
        return staff;
    }

    public PMXMLSystemComponent getSystem()
    {
        return system;
    }

    public List<PMXMLStaffMeasureComponent> getStaffMeasures()
    {
        return staffMeasures;
    }
    
    @Override
    public String toString()
    {
        return "StaffSystem from staff " + staff.getStaffIndexInSystems() + " and system " + system.getSystemIndex();
    }
}
