package fr.weldalor.insitu.project.musicxml.score.components;

import org.audiveris.proxymusic.AccidentalValue;
import org.audiveris.proxymusic.Clef;
import org.audiveris.proxymusic.ScorePartwise;
import org.audiveris.proxymusic.YesNo;

import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.project.musicxml.MXMLScoreException;
import fr.weldalor.insitu.project.musicxml.areas.AlterationArea;
import fr.weldalor.insitu.project.musicxml.areas.StaffArea;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a staff existing within a measure.
 * 
 */
public class PMXMLStaffMeasureComponent extends PMXMLAbstractComponent
{
    /** The measure in where this staff is located. */
    private PMXMLMeasureComponent measure;
    /** The staffSystem that contains this staff. */
    private PMXMLStaffSystemComponent staffSystem;
    /** The staffArea of this staffMeasure, which is on top */
    private StaffArea staffArea;
    /** The list of notes which are in this staff */
    private List<PMXMLAbstractNoteComponent> notes;
    /** The clef displayed in this staff. */
    private Clef clef;

    /** the number of beats per MEASURE */
    private int beats;
    /** the note type which gets the beats (i.e. 32 for 1/32) */
    private int beatType;
    
    private ScorePartwise.Part.Measure xmlMeasure;
    
    /**
     * Builds and initializes a StaffMeasure
     * 
     * @param staffSystem
     * @param measure
     */
    public PMXMLStaffMeasureComponent(PMXMLStaffSystemComponent staffSystem,
            PMXMLMeasureComponent measure, ScorePartwise.Part.Measure xmlMeasure)
    {
        // Clef, beats and beat type are copied from the staff and part at construction time, so
        // they must be set before this staff measure is built.
        super(staffSystem.score);
        this.staffSystem = staffSystem;
        this.measure = measure;
        staffArea = new StaffArea(this);
        notes = new ArrayList<PMXMLAbstractNoteComponent>();
        this.clef = staffSystem.getStaff().getClef();
        this.xmlMeasure = xmlMeasure;
        this.beats = staffSystem.getStaff().getPart().getBeats();
        this.beatType = staffSystem.getStaff().getPart().getBeatType();
        // The width is optional in MusicXML; without it the measure keeps its width.
        if(xmlMeasure != null && xmlMeasure.getWidth() != null)
            measure.setWidth(xmlMeasure.getWidth().doubleValue());
        // The measure number must parse as an int, otherwise Integer.parseInt throws
        // NumberFormatException.
        if(xmlMeasure != null && xmlMeasure.getNumber() != null)
            measure.setMeasureIndex(Integer.parseInt(xmlMeasure.getNumber()));
    }

    /**
     * The duration of this measure, in divisions.
     * @return the duration (in divisions) of the measure containing this staff
     */
    public double getMeasureDuration()
    {
        // divisions are per quarter note, hence the factor 4
        return getStaffSystem().getStaff().getPart().getDivisions() * 4.0 * beats / beatType; 
    }
    
    /**
     * Plain sum of the XML durations of every note in this staff measure, in divisions.
     */
    private double notesDuration()
    {
        double res = 0;
        for(PMXMLAbstractNoteComponent note : notes)
        {
            res += note.getXmlNote().getDuration().doubleValue();
        }
        return res;
    }
    
    /**
     * Create a "virtual" free space of the given duration in the measure.
     * If there is not enough free space for the given duration, we try to create 
     * one, by removing a whole-measure rest which was not created by the user.
     * @param duration
     * @return always true
     */
    public boolean createAvailableDuration(double duration)
    {
        // For example, 2 divisions in 3/4 give a measure of 2 * 4 * 3 / 4 = 6; notes lasting 4
        // leave 2 free.
        double freeDuration = getMeasureDuration() - notesDuration();
        if(freeDuration >= duration)
           return true;
        else
        {
            // Only the first whole-measure rest not created by the user is removed. Returning
            // right after the removal avoids further iteration over a list that has just been
            // changed.
            for(PMXMLAbstractNoteComponent note : notes)
            {
                // not sure a user-created rest can have rest.measure == YES
                // yet
                if(note instanceof PMXMLRestComponent && !note.isCreatedByUser() 
                        && note.getXmlNote().getRest().getMeasure() == YesNo.YES)
                {
                    System.out.println("Deleting measure rest");
                    // Removed from both the XML measure and the component list so the two stay
                    // consistent.
                    xmlMeasure.getNoteOrBackupOrForward().remove(note.getXmlNote());
                    notes.remove(note);
                    return true;
                }
            }
        }
        // we can't succeed anyway
        return true;
    }
    
    @Override
    public void computeCoordinates() throws MXMLScoreException
    {
        // staffSystem's y must already be computed; PMXMLStaffSystemComponent sets it before
        // calling this method.
        x = measure.getX();
        y = staffSystem.getY();
        makeShape();
        // Notes are positioned only after this staff measure's x, y and shape are set.
        for(PMXMLAbstractNoteComponent n : notes)
        {
            n.computeCoordinates();
        }
    }

    /**
     * Adds a note to the notes list.
     * It not already existing.
     * 
     * @param note
     */
    public void addNote(PMXMLAbstractNoteComponent note)
    {
        // Duplicates are detected with equals. After the sort, updateAlterations relies on the
        // list being in display order.
        if(!notes.contains(note))
        {
            notes.add(note);
            // TODO a full sort is not necessary, a faster way needs to be 
            // invented knowing the note has only been added, not removed
            Collections.sort(notes);
            updateAlterations();
        }
    }

    /**
     * Applies the alterations displayed in the note list to the notes that follow
     * them: a displayed alteration applies to the following notes with the same
     * pitch description until another alteration is displayed.
     */
    public void updateAlterations()
    {
        // A fresh map on each call, so alterations never carry over from another staff measure.
        // Entries are keyed by pitch description.
        Map<String, AccidentalValue> alterations = new HashMap<String, AccidentalValue>();
        for(PMXMLAbstractNoteComponent aNote : notes)
        {
            if(aNote instanceof PMXMLNoteComponent)
	    {
                PMXMLNoteComponent note = (PMXMLNoteComponent) aNote;
                // we're parsing the notes in displaying order, from left to right
                if(note.getXmlNote().getAccidental() != null)
                {
                    // A note with its own accidental records it first and then receives it in the
                    // lookup that follows.
                    alterations.put(note.getPitchDescription(), note
                            .getXmlNote().getAccidental().getValue());
                }
                AccidentalValue av = alterations.get(note.getPitchDescription());
                // Notes whose pitch has no earlier accidental are left untouched.
                if(av != null)
                {
                    note.applyAlteration(AlterationArea.alterationValueFromAccidental(av));
                }
	    }
	}
    }
    
    public void makeShape()
    {
        double scale = MusicXMLParser.MXML_SCALE;
        // Height is 10 per gap, so a five-line staff is 40 units before scaling to millimetres.
        setShapeInMM(new Rectangle2D.Double(x * scale, y * scale, measure
                .getWidth()
                * scale, 10 * (staffSystem.getStaff().getStaffLineNumber() - 1) * scale));
        // The staff area is built from this component, so its shape is refreshed each time this
        // one is.
        staffArea.makeShape();
    }
    
    public ScorePartwise.Part.Measure getXmlMeasure()
    {
        return xmlMeasure;
    }
    
    public Clef getClef()
    {
        return clef;
    }
    
    public void setClef(Clef clef)
    {
        // Also updates the staff's current clef, which staff measures created later copy in their
        // constructor.
        this.clef = clef;
        staffSystem.getStaff().setClef(clef);
    }
    
    public PMXMLMeasureComponent getMeasure()
    {
        return measure;
    }
    
    public void setMeasure(PMXMLMeasureComponent measure)
    {
        this.measure = measure;
    }
    
    public PMXMLStaffSystemComponent getStaffSystem()
    {
        return staffSystem;
    }
    
    public List<PMXMLAbstractNoteComponent> getNotes()
    {
        return notes;
    }
    
    public void setNotes(List<PMXMLAbstractNoteComponent> notes)
    {
        this.notes = notes;
    }

    public int getBeats()
    {
        return beats;
    }

    public void setBeats(int beats)
    {
        this.beats = beats;
        // Propagated to the part so that staff measures created later start with these beats.
        staffSystem.getStaff().getPart().setBeats(beats);
    }
    
    public int getBeatType()
    {
        return beatType;
    }
    
    public void setBeatType(int beatType)
    {
        this.beatType = beatType;
        // Propagated to the part so that staff measures created later start with this beat type.
        staffSystem.getStaff().getPart().setBeatType(beatType);
    }

    public StaffArea getStaffArea()
    {
        return staffArea;
    }
    
    @Override
    public String toString()
    {
        return "StaffMeasure from staff " + staffSystem.getStaff().getStaffIndexInSystems() + " and measure " + measure.getMeasureIndex();
    }
}
