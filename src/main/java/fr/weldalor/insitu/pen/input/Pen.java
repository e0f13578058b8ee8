package fr.weldalor.insitu.pen.input;

/**
 * Base pen: subclasses override getType to return one of the short codes.
 */
public class Pen {

	public static final short GENERIC_PEN = 1;
	public static final short MOUSE = 2;
	public static final short TABLET = 3;
	
	protected String id = null;
	protected String sourceID = null;
	
	/**
	 * Neither ID is checked, so either may be null.
	 */
	public Pen(String id, String sourceID){
		this.id = id;
		this.sourceID = sourceID;
	}

	/**
	 * Set the ID of the pen.
	 */
	public void setID(String id){
		this.id = id;
	}
	
	
	public String getSourceID(){
		return sourceID;
	}
	
	public void setSourceID(String sourceID){
		this.sourceID = sourceID;
	}
	
	/**
	 * See setID for more information about this ID.
	 * 
	 * @return the ID of the pen
	 */
	public String getID(){
		return id;
	}
	
	public short getType(){
		return GENERIC_PEN;
	}
}
