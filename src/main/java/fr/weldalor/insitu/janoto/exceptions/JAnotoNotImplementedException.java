package fr.weldalor.insitu.janoto.exceptions;

/**
 * Thrown when methods/features that aren't implemented/available in JAnoto are
 * called.
 */
public class JAnotoNotImplementedException extends Exception {

	private static final long serialVersionUID = -2051364378841762672L;

	/**
	 * Extends Exception directly, so catching JAnotoException does not catch this one.
	 */
	public JAnotoNotImplementedException(String method) {
		super("The method " + method + " is not implemented yet. Sorry...");
	}

}
