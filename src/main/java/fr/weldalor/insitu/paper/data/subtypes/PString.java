/*
 * Defines an empty subtype of the base data object.
 */
package fr.weldalor.insitu.paper.data.subtypes;

public class PString extends PObject{
	
	public PString() {
		super();
	}

}
