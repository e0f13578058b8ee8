/*
 * Abstract checked base exception whose messages start with "JAnoto": "x" becomes "JAnoto: x", and
 * no argument gives just "JAnoto".
 */
package fr.weldalor.insitu.janoto.exceptions;

/**
 * Root of the JAnoto exceptions.
 *
 */
public abstract class JAnotoException extends Exception {

	private static final long serialVersionUID = -8760224269809631214L;
	
	private static final String JANOTO_MESSAGE = "JAnoto";
	
	public JAnotoException() {
		super(JANOTO_MESSAGE);
	}	
	
	public JAnotoException(String message) {		
		super(JANOTO_MESSAGE + ": " + message );
	}

}
