/*
 * Wraps a single int that starts at 0.
 */
package fr.weldalor.insitu.paper.data.subtypes;

public class PInteger extends PObject{

	private int i;
	
	public PInteger(){
		super();
		i = 0;
	}

}
