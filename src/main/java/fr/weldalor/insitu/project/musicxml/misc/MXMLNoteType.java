package fr.weldalor.insitu.project.musicxml.misc;

import fr.weldalor.insitu.project.musicxml.MXMLScoreException;

/**
 * This class lists all the values defined in the MusicXML library for the note
 * type. A static method is available to know the MusicXML name in function of
 * the value.
 * 
 */
public class MXMLNoteType {
	/**
	 * Codes run from 1 to 11, longest to shortest. The switch below matches literal values, not
	 * these fields, so the two must agree.
	 */
	public static int NT_LONG = 1;
	public static int NT_BREVE = 2;
	public static int NT_WHOLE = 3;
	public static int NT_HALF = 4;
	public static int NT_QUARTER = 5;
	public static int NT_EIGHTH = 6;
	public static int NT_16TH = 7;
	public static int NT_32ND = 8;
	public static int NT_64TH = 9;
	public static int NT_128TH = 10;
	public static int NT_256TH = 11;

	/**
	 * Return the MusicXML name for the note type
	 * 
	 * @param noteType
	 * @return
	 * @throws MXMLScoreException
	 */
	public static String getXmlNoteType(int noteType) throws MXMLScoreException {
		switch (noteType) {
		case 1:
			return "long";
		case 2:
			return "breve";
		case 3:
			return "whole";
		case 4:
			return "half";
		case 5:
			return "quarter";
		case 6:
			return "eighth";
		case 7:
			return "16th";
		case 8:
			return "32nd";
		case 9:
			return "64th";
		case 10:
			return "128th";
		case 11:
			return "256th";
		}
		throw new MXMLScoreException("Wrong note type value " + noteType);
	}

	/**
	 * Returns the duration as a fraction of a whole note, halving at each step, e.g. quarter gives
	 * 0.25 and 16th gives 0.0625. The names match those from getXmlNoteType; "long", "breve" and
	 * any other name throw.
	 */
	public static double noteDurationFromType(String noteType)
			throws MXMLScoreException {

		double duration = 0;

		if ("whole".equals(noteType)) {
			duration = 1;
		} else if ("half".equals(noteType)) {
			duration = 0.5;
		} else if ("quarter".equals(noteType)) {
			duration = 0.25;
		} else if ("eighth".equals(noteType)) {
			duration = 0.125;
		} else if ("16th".equals(noteType)) {
			duration = 0.0625;
		} else if ("32nd".equals(noteType)) {
			duration = 0.03125;
		} else if ("64th".equals(noteType)) {
			duration = 0.015625;
		} else if ("128th".equals(noteType)) {
			duration = 0.0078125;
		} else if ("256th".equals(noteType)) {
			duration = 0.00390625;
		} else {
			throw new MXMLScoreException("Unknown note type");
		}

		return duration;
	}
}
