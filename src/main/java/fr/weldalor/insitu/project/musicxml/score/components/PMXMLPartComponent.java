package fr.weldalor.insitu.project.musicxml.score.components;

import org.audiveris.proxymusic.Attributes;
import org.audiveris.proxymusic.ScorePartwise;

import fr.weldalor.insitu.paper.pui.PComponent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A Paper component to represent a whole part in a score.
 *
 */
public class PMXMLPartComponent extends PComponent
{
    /** The index of this part in the score. */
    private int partIndex;
    /** The part represented by this component. */
    private ScorePartwise.Part xmlPart;
    /** The XML attributes for this part */
    private Attributes attributes;
    /** The number of beats in a measure */
    private int beats;
    /** The type of beat in a measure */
    private int beatType;

    /** The score this part belongs to. */
    private PMXMLScore score;
    /** List of staffs which are part of this part. */
    private List<PMXMLStaffComponent> staffs;
    
    /**
     * Builds and initializes the PartComponent
     * 
     * @param score
     * @param part
     * @param index
     */
    public PMXMLPartComponent(PMXMLScore score, ScorePartwise.Part part, int index)
    {
        // The index is stored as given; nothing here checks it against the score's part list.
        partIndex = index;
	this.xmlPart = part;
	this.score = score;
	staffs = new ArrayList<PMXMLStaffComponent>();
    }

    /**
     * Adds a staff to the part.
     * If the staff already exists, do not add it
     * 
     * @param staff
     */
    public void addStaff(PMXMLStaffComponent staff)
    {
        // Duplicates are detected with equals, so adding the same staff twice keeps one entry.
        if(!staffs.contains(staff))
            staffs.add(staff);
    }

    public ScorePartwise.Part getXmlPart()
    {
        return xmlPart;
    }

    public int getPartIndex()
    {
        return partIndex;
    }

    public PMXMLScore getScore()
    {
        return score;
    }

    public List<PMXMLStaffComponent> getStaffs()
    {
        return staffs;
    }

    /**
     * Get the staff which is at the given level (0 -> upper, 1 -> second one,
     * etc) If it does not exists yet, build a corresponding one and return it.
     * 
     * @param staffIndex the number of the staff within the part.
     * @return the corresponding staff.
     */
    public PMXMLStaffComponent getStaff(int staffIndex)
    {
        // Linear search by index within this part; the first staff with a matching index wins.
        for(PMXMLStaffComponent staff : staffs)
        {
            if(staff.getStaffIndexInPart() == staffIndex)
                return staff;
        }
        // The new staff is not put into the list here, so it is only found by later lookups after
        // addStaff is called with it.
        return new PMXMLStaffComponent(this, staffIndex);
    }

    public int getDivisions()
    {
        // 0 means no attributes have been set yet; setDivisions uses it to skip rescaling.
        if(attributes != null)
            return attributes.getDivisions().intValue();
        else
            return 0;
    }

    public void setDivisions(int divisions)
    {
        // The old value must be read before the attributes are overwritten, since durations are
        // rescaled from it. setAttributes must have been called first.
        int oldDivisions = getDivisions();
        System.out.println("Setting divisions to " + divisions + " instead of "
                + oldDivisions);
        attributes.setDivisions(BigDecimal.valueOf(divisions));
        // With no previous divisions (0), durations are left as they are, which also avoids
        // dividing by zero.
        if(oldDivisions > 0)
	    {
            // Edit durations
            System.out.println("Editing durations");
            for(PMXMLStaffComponent staff : staffs)
            {
                for(PMXMLStaffSystemComponent ss : staff.getStaffSystems())
                {
                    for(PMXMLStaffMeasureComponent sm : ss.getStaffMeasures())
                    {
                        for(PMXMLAbstractNoteComponent n : sm.getNotes())
                        {
                            // Integer arithmetic, multiplying before dividing; remainders are
                            // dropped. For example 3 at 2 divisions becomes 3 * 4 / 2 = 6 at 4
                            // divisions, but 3 at 4 divisions becomes 3 * 2 / 4 = 1 at 2
                            // divisions.
                            n.getXmlNote()
                            .setDuration(BigDecimal.valueOf((n.getXmlNote()
                                    .getDuration().intValue()
                                    * divisions / oldDivisions)));
			}
		    }
		}
	    }
        }
    }

    public void setAttributes(Attributes attributes)
    {
        this.attributes = attributes;
    }

    public int getBeats()
    {
        return beats;
    }

    public void setBeats(int beats)
    {
        this.beats = beats;
    }

    public int getBeatType()
    {
        return beatType;
    }

    public void setBeatType(int beatType)
    {
        this.beatType = beatType;
    }
}
