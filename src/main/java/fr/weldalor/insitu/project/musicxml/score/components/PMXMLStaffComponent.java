package fr.weldalor.insitu.project.musicxml.score.components;

import org.audiveris.proxymusic.Clef;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a staff. This component itself is no more than a virtual staff.
 * Substrate which display is managed by PMXMLStaffSystemComponent objects.
 * 
 */
public class PMXMLStaffComponent
{
    /** The height of this staff. */
    private double height;
    /** The index of this staff into the part that contains it. */
    private int staffIndexInPart;
    /** The index of this staff into the whole systems (please change the term, 
     * we do have a conflict here (system <-> Xyz interface)), i.e. it counts 
     * all the staffs of all the parts! */
    private int staffIndexInSystems;
    /** The clef currently applied to this staff. */
    private Clef clef;
    /**
     * The number of lines in this staff. Height is derived from it in setStaffLineNumber, and
     * rests treat a value of 1 specially.
     */
    private int staffLineNumber;
    /** The staffSystems that belongs to this staff. */
    private List<PMXMLStaffSystemComponent> staffSystems;
    /** The part that contains this staff. */
    private PMXMLPartComponent part;
    
    /**
     * Build and initialize the staff
     * 
     * @param part
     * @param index
     */
    public PMXMLStaffComponent(PMXMLPartComponent part, int index)
    {
        // Height of a five-line staff: 4 gaps of 10
        staffLineNumber = 5;
        // Equal to what setStaffLineNumber(5) gives: (5 - 1) * 10 = 40.
        height = 30 + 10; 
	// part must be set before computeIndexInSystems runs, because that method reaches the score
	// through it.
	this.part = part;
	this.staffIndexInPart = index;
	// there is a problem here, it needs to know the total number of staffs
	// in the score… and we do not know it..
	computeIndexInSystems();
	staffSystems = new ArrayList<PMXMLStaffSystemComponent>();
    }
    
    /**
     * Adds a staffSystem to this part.
     * Does not add it if it already exists.
     * 
     * @param staffSystem
     */
    public void addStaffSystem(PMXMLStaffSystemComponent staffSystem)
    {
        if(!staffSystems.contains(staffSystem))
            staffSystems.add(staffSystem);
    }
    
    /**
     * Counts the staffs of every part already registered with the score, plus the index within
     * this part. It runs once, in the constructor, so it depends on registration order at that
     * moment. For example, with parts holding 2 and 1 staffs and index 0, the result is 3.
     */
    private void computeIndexInSystems()
    {
        for(PMXMLPartComponent p : part.getScore().getParts())
        {
            staffIndexInSystems += p.getStaffs().size();
        }
        staffIndexInSystems += staffIndexInPart;
    }
    
    public int getStaffIndexInPart()
    {
        return staffIndexInPart;
    }
    
    public int getStaffIndexInSystems()
    {
        return staffIndexInSystems;
    }
    
    public Clef getClef()
    {
        return clef;
    }
    
    public void setClef(Clef clef)
    {
        this.clef = clef;
    }
    
    public List<PMXMLStaffSystemComponent> getStaffSystems()
    {
        return staffSystems;
    }
    
    public PMXMLPartComponent getPart()
    {
        return part;
    }
    
    public void setPart(PMXMLPartComponent part)
    {
        this.part = part;
    }
    
    public int getStaffLineNumber()
    {
        return staffLineNumber;
    }
    
    public void setStaffLineNumber(int staffLineNumber)
    {
        this.staffLineNumber = staffLineNumber;
        // One gap of 10 per pair of adjacent lines: 5 lines give 40 and 1 line gives 0; zero or
        // negative counts also give 0.
        if(staffLineNumber > 0)
            height = (staffLineNumber - 1) * 10;
        else 
            height = 0;
    }

    public double getHeight()
    {
        return height;
    }
}
