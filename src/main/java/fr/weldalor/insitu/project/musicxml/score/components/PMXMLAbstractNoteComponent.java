package fr.weldalor.insitu.project.musicxml.score.components;

import org.audiveris.proxymusic.Note;

import fr.weldalor.insitu.project.musicxml.MXMLScoreException;

public abstract class PMXMLAbstractNoteComponent extends
		PMXMLAbstractComponent implements
		Comparable<PMXMLAbstractNoteComponent> {

	protected Note xmlNote;
	protected PMXMLStaffMeasureComponent staffMeasure;

	/**
	 * True if the note was created by an user stroke
	 */
	protected boolean createdByUser;

	/**
	 * The constructor of the abstract note
	 * 
	 * @param _staffMeasure
	 *            The measure to which the note belongs
	 * @param _xmlNote
	 *            The note (object MusicXML)
	 */
	public PMXMLAbstractNoteComponent(PMXMLStaffMeasureComponent _staffMeasure,
			Note _xmlNote) {
		super(_staffMeasure.score);

		staffMeasure = _staffMeasure;
		xmlNote = _xmlNote;
	}

	/**
	 * The position is the staff measure origin plus the note's default-x when present, and the
	 * subclass ordinate. The shape is built last so that it uses the new x and y.
	 */
	@Override
	public void computeCoordinates() throws MXMLScoreException {
		x = staffMeasure.getX();

		if (xmlNote.getDefaultX() != null)
			x += xmlNote.getDefaultX().doubleValue();

		y = staffMeasure.getY() + noteOrdinate();

		makeShape();
	}

	/**
	 * Orders notes left to right by x, with equal x comparing as 0. Coordinates must be computed
	 * before sorting.
	 */
	@Override
	public int compareTo(PMXMLAbstractNoteComponent arg) {
		if (x < arg.x)
			return -1;

		if (x == arg.x)
			return 0;

		return 1;
	}

	/**
	 * Returns true if the element was created by an user stroke
	 * 
	 * @return true if the element was created by an user stroke
	 */
	public boolean isCreatedByUser() {
		return createdByUser;
	}

	/**
	 * Compute and make the shape of the note
	 */
	public abstract void makeShape();

	/**
	 * Return the ordinate of the note, relative to the staff measure
	 */
	public abstract double noteOrdinate() throws MXMLScoreException;

	public Note getXmlNote() {
		return xmlNote;
	}

	public PMXMLStaffMeasureComponent getStaffMeasure() {
		return staffMeasure;
	}
}
