/*
 * Holds the Java-side state of one pen: its type, tip, pid, pen info, colour, up or down state and
 * last sampled position. AnotoPenManager creates one device per pen serial and updates it from
 * native callbacks before handing it to listeners, so a listener reads state that already includes
 * the event it is handling. The position object is created on first use and then reused.
 */
package fr.weldalor.insitu.janoto;

import fr.weldalor.insitu.janoto.data.AnotoPoint;
import fr.weldalor.insitu.janoto.data.AnotoTypes;
import fr.weldalor.insitu.janoto.data.PenInfo;

import java.awt.Color;

/**
 * A Java representation of an Anoto pen.
 */
public class AnotoDevice {
	private AnotoTypes.PenType type;
	private AnotoTypes.PenTipType tipType = AnotoTypes.PenTipType.UNKNOWN;
	private short pid;
	protected AnotoPoint lastPosition = null;
	protected PenInfo info = null;
	private boolean isDown = false;
	private Color color = Color.BLACK;
	
	/**
	 * The PenInfo is seeded from deviceId, reportVersion and pid, with empty strings and zeros in
	 * its other fields; a later penInfo event from the manager overwrites those fields in place.
	 */
	public AnotoDevice(String deviceId, AnotoTypes.PenType anotoPenType, AnotoTypes.PenTipType anotoTipType, 
   		String reportVersion, short pid) {
		type = anotoPenType;
		tipType = anotoTipType;
		this.pid = pid;
		// Initialize the pen info object with default values
		info = new PenInfo(deviceId, deviceId, reportVersion, "", "", "", "",
				(short) 0, pid, (byte) 0);
	}
	
	void setLastPosition(int x, int y, int force, String page) {
		// Allocates the point once and then mutates it, so a reference obtained earlier from
		// lastPosition() changes with each new coordinate rather than staying a snapshot; it is
		// null until the first coordinate arrives.
		if (lastPosition == null)
			lastPosition = new AnotoPoint(x, y, force, page);
		else {
			lastPosition.x = x;
			lastPosition.y = y;
			lastPosition.force = force;
			lastPosition.page = page;
		}				
	}
	
	public AnotoPoint lastPosition() {
		return lastPosition;
	}
	
	public String getPenSerial() {
		return info.getPenSerial();
	}
	
	public AnotoTypes.PenType getType() {
		return type;
	}
	
	public AnotoTypes.PenTipType getTipType() {
		return tipType;
	}
	
	public void setTipType(AnotoTypes.PenTipType tipType) {
		this.tipType = tipType;
	}
	
	public String getProductName() {
		return info.getpProductName();
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setColor(Color color) {
		this.color = color;
	}
	
	public boolean isDown() {
		return isDown;
	}
	
	public void down() {
		isDown = true;
	}
	
	public void up() {
		isDown = false;
	}

	public short getPid() {
		return pid;
	}

	public PenInfo getPenInfo() {
		return info;
	}
}
