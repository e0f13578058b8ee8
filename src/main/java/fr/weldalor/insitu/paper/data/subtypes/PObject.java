/*
 * Base class for the data subtypes; its getId always returns null.
 */
package fr.weldalor.insitu.paper.data.subtypes;

public class PObject {
	
	public Object getId() {
		return null;
	}
}
