/*
 * Represents a pen backed by an AnotoDevice and named by its serial with a fixed prefix. It also
 * keeps the last reported x, y, force and page so state can carry over between events.
 */
package fr.weldalor.insitu.pen.input;

import fr.weldalor.insitu.janoto.AnotoDevice;

public class AnotoPen extends Pen {

	public static final String ANOTO_PEN_PREFIX = "ANOTO_";
	public static final short ANOTO_PEN = 4;
	
	private AnotoDevice anotoPen = null;
	/**
	 * Last reported position and force; each stays 0 until its setter is called.
	 */
	private int lastX;
	private int lastY;
	private int lastForce;

	private AnotoPage lastPage = null;
	
	public AnotoPen(AnotoDevice pen, String sourceID){
		// The ID becomes the prefix plus the device serial, so a null pen throws here.
		super(ANOTO_PEN_PREFIX + pen.getPenSerial(), sourceID);
		this.anotoPen = pen;
	}
	
	public AnotoDevice getAnotoPen(){
		return anotoPen;
	}
	
	@Override
	public short getType() {
		return ANOTO_PEN;
	}

	public int getLastX() {
		return lastX;
	}

	public void setLastX(int lastX) {
		this.lastX = lastX;
	}

	public int getLastY() {
		return lastY;
	}

	public void setLastY(int lastY) {
		this.lastY = lastY;
	}

	public int getLastForce() {
		return lastForce;
	}

	public void setLastForce(int lastForce) {
		this.lastForce = lastForce;
	}

	public AnotoPage getLastPage() {
		return lastPage;
	}

	public void setLastPage(AnotoPage lastPage) {
		this.lastPage = lastPage;
	}
}
