/*
 * Holds a note's pitch, onset and duration as a child component. The three values are fixed at
 * construction, and the Graphics2D paint method draws nothing.
 */
package fr.weldalor.insitu.paper.pui.components.music;

import fr.weldalor.insitu.paper.pui.PComponent;

import java.awt.Graphics2D;

public class PNote extends PComponent {

	private int pitch;

	private int onset;

	private int duration;

	public PNote(PComponent parent, int pitch, int onset, int duration) {
		super(parent);
		this.pitch = pitch;
		this.onset = onset;
		this.duration = duration;
		this.parent = parent;
	}

	public void paintOnScreen(Graphics2D g2) {
	}

	public int getPitch() {
		return pitch;
	}

	public int getOnset() {
		return onset;
	}

	public int getDuration() {
		return duration;
	}

}
