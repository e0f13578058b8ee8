/*
 * Checked exception for score errors; its message prefixes the given text.
 */
package fr.weldalor.insitu.project.musicxml;

public class MXMLScoreException extends Exception {
	
	public MXMLScoreException(String msg) {
		super("MXML score exception caused by : "+msg);
	}

}
