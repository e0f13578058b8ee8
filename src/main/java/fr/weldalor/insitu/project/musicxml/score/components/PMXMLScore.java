package fr.weldalor.insitu.project.musicxml.score.components;

import org.audiveris.proxymusic.Notations;
import org.audiveris.proxymusic.Note;
import org.audiveris.proxymusic.PageMargins;
import org.audiveris.proxymusic.ScorePartwise;
import org.audiveris.proxymusic.Slur;
import org.audiveris.proxymusic.StartStopContinue;

import fr.weldalor.insitu.project.musicxml.MXMLScoreException;
import fr.weldalor.insitu.project.musicxml.interfaces.IPageLayout;
import fr.weldalor.insitu.project.musicxml.interfaces.ISystemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object which represents a score to display within Paper components.
 * 
 */
public class PMXMLScore implements IPageLayout, ISystemLayout
{
    /** The left margin of the systems in the score. */
    private double systemLeftMargin;
    /** The right margin of the systems in the score. */
    private double systemRightMargin;
    /** The distance between systems in the score. */
    private double systemDistance;
    /** The distance between the top margin and the first system in the score. */
    private double topSystemDistance;
    
    /** A single distance between staffs. */
    private double staffDistance;
    /** The distances between staffs, by staff index. */
    private Map<Integer, Double> staffDistances;

    /** The number of staffs per system in the score. */
    private int staffNumber;
    /** The score represented by this object. */
    private ScorePartwise xmlScore;

    /** The page margins of pages visualized even pages */
    private PageMargins evenPageMargins;
    /** The page margins of pages visualized odd pages */
    private PageMargins oddPageMargins;

    /** The list of Paper page components which are part of the score. */
    private List<PMXMLPageComponent> pages;
    /** The list of the parts in the score */
    private List<PMXMLPartComponent> parts;

    public PMXMLScore(ScorePartwise xmlScore)
    {
        systemLeftMargin = 0;
        systemRightMargin = 0;
        systemDistance = 0;
        topSystemDistance = 0;
        this.xmlScore = xmlScore;
        pages = new ArrayList<PMXMLPageComponent>();
        parts = new ArrayList<PMXMLPartComponent>();
        staffNumber = 0;
        staffDistances = new HashMap<>();
    }

    /**
     * Compute and set the x and y attributes for all Paper components which are
     * under this one.
     */
    public void computeCoordinates() throws MXMLScoreException
    {
        // Pages are computed in list order; each page handles the components below it.
        for(PMXMLPageComponent p : pages)
        {
            p.computeCoordinates();
        }
    }

    /**
     * Adds a page to the score.
     * If it does not exists yet.
     * 
     * @param page: the PMXMLPageComponent representing the page to add.
     */
    public void addPage(PMXMLPageComponent page)
    {
        // Duplicates are detected with equals.
        if(!pages.contains(page))
            pages.add(page);
    }

    /**
     * Adds a part to the score.
     * If it does not exists yet.
     * 
     * @param part
     */
    public void addPart(PMXMLPartComponent part)
    {
        // Duplicates are detected with equals.
        if(!parts.contains(part))
            parts.add(part);
    }

    /**
     * Get the staff located at position index from the top in systems.
     * If there is no component matching the index, returns null.
     * @param index
     * @return the matching staff, or null
     */
    public PMXMLStaffComponent getStaff(int index)
    {
        // Searches every staff of every registered part; the first staff whose index across
        // systems matches is returned.
        for(PMXMLPartComponent part : parts)
        {
            for(PMXMLStaffComponent staff : part.getStaffs())
            {
                if(staff.getStaffIndexInSystems() == index)
                    return staff;
            }
        }
        return null;
    }

    /**
     * Finds the smallest slur number from 1 to 6 which is not in the list.
     * 
     * @param numbers the slur numbers in use
     * @return the free number, or -1 if there is none
     */
    private static int findFreeNumber(List<Integer> numbers)
    {
        // we assume there won't be more than 6 slurs at the same time
        for(int i = 1; i <= 6; i++)
	{
            // Returns the smallest unused number from 1 to 6. For example, with [1, 2, 4] in use
            // this returns 3; with all six in use it returns -1.
            if(!numbers.contains(i))
                return i;
	}
        System.out.println("No free number (for slur)");
        return -1;
    }

    /**
     * Walks the start note's part in document order. Slurs started before lastNote count as in
     * use, and only slurs that stop before startNote is reached free their number again. Returns
     * -1 if lastNote is not in this part or no number is free.
     */
    public int findFreeSlursNumber(PMXMLNoteComponent startNote,
            PMXMLNoteComponent lastNote)
    {
        boolean parsingNotesIncludedInSlur = false;
        List<Integer> usedSlurNumbers = new ArrayList<Integer>();
        for(ScorePartwise.Part.Measure measure : startNote.getStaffMeasure().getStaffSystem()
                .getStaff().getPart().getXmlPart().getMeasure())
        {
            for(Object o : measure.getNoteOrBackupOrForward())
	    {
                if(o instanceof Note)
                {
                    Note currNote = (Note) o;
                    // Notes are matched by identity, not equals, so the same ProxyMusic object
                    // must be shared.
                    if(currNote == startNote.getXmlNote())
                        parsingNotesIncludedInSlur = true;
                    for(Notations notations : currNote.getNotations())
                    {
                        for(Object o2 : notations.getTiedOrSlurOrTuplet())
			{
                            if(o2 instanceof Slur)
                            {
                                Slur slur = (Slur) o2;
                                // A number started twice is added twice, and each earlier stop
                                // removes only one occurrence. The Integer cast selects
                                // remove(Object), removing a value rather than the element at that
                                // index.
                                if(slur.getType() == StartStopContinue.START)
                                    usedSlurNumbers.add(slur.getNumber());
                                else if(slur.getType() == StartStopContinue.STOP)
				{
                                    // this is the end of a slur that started
                                    // before the portion of the score we want to
                                    // edit
                                    if(!parsingNotesIncludedInSlur)
                                        usedSlurNumbers.remove((Integer) slur
                                                .getNumber());
                                }
                            }
			}
                    }
                    // Checked after this note's notations are read, so a slur starting on lastNote
                    // counts as in use.
                    if(currNote == lastNote.getXmlNote())
                        return findFreeNumber(usedSlurNumbers);
                }
            }
        }
        System.out.println("Last note not found in findFreeSlursNumbers");
        return -1;
    }

    public ScorePartwise getXmlScore()
    {
        return xmlScore;
    }

    public List<PMXMLPartComponent> getParts()
    {
        return parts;
    }

    public int getStaffNumber()
    {
        return staffNumber;
    }

    public List<PMXMLPageComponent> getPages()
    {
        return pages;
    }

    public void setPages(List<PMXMLPageComponent> pages)
    {
        this.pages = pages;
    }

    public double getSystemLeftMargin()
    {
        return systemLeftMargin;
    }

    public void setSystemLeftMargin(double systemLeftMargin)
    {
        this.systemLeftMargin = systemLeftMargin;
    }

    public double getSystemRightMargin()
    {
        return systemRightMargin;
    }

    public void setSystemRightMargin(double systemRightMargin)
    {
        this.systemRightMargin = systemRightMargin;
    }

    public void setPageMargins(PageMargins pageMargins)
    {
        // An ODD or EVEN type sets only that side. A null type or any other type sets both sides
        // to the same margins.
        if(pageMargins.getType() != null)
	{
            switch(pageMargins.getType())
            {
                case ODD:
                    oddPageMargins = pageMargins;
                    return;
                case EVEN:
                    evenPageMargins = pageMargins;
                    return;
                default:
                    break;
            }
	}
        // default
        evenPageMargins = pageMargins;
        oddPageMargins = pageMargins;
    }

    public PageMargins getEvenPageMargins()
    {
        return evenPageMargins;
    }

    public PageMargins getOddPageMargins()
    {
        return oddPageMargins;
    }

    public double getSystemDistance()
    {
        return systemDistance;
    }

    public void setSystemDistance(double systemDistance)
    {
        this.systemDistance = systemDistance;
    }

    public double getTopSystemDistance()
    {
        return topSystemDistance;
    }

    public void setTopSystemDistance(double topSystemDistance)
    {
        this.topSystemDistance = topSystemDistance;
    }

    public double getStaffDistance()
    {
        return staffDistance;
    }

    public void setStaffDistance(double staffDistance)
    {
        this.staffDistance = staffDistance;
    }

    @Override
    public Map<Integer, Double> getStaffDistances()
    {
        return staffDistances;
    }

    @Override
    public void setStaffDistance(double staffDistance, int staffNumber)
    {
        // Keyed by staff number; a later call for the same staff replaces the earlier distance.
        this.staffDistances.put(staffNumber, staffDistance);
    }
}
