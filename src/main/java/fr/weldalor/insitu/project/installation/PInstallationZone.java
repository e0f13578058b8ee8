/*
 * A paper zone that listens to its own stroke events and turns them into per-mode intensities sent
 * over OSC. For each stroke created or escaped while the globally selected mode is not VENT, it
 * stores the stroke under that mode and passes it to its IntensityCalculator. It then sends the
 * mode's name, "intensite" and the current intensity to the address of the parent landscape
 * followed by this zone's ID. submitUpdate resends every mode, and initLive starts a fresh
 * calculator.
 */
package fr.weldalor.insitu.project.installation;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.project.installation.substrates.PPaysage;
import fr.weldalor.insitu.project.installation.substrates.PaysagesModeSelector;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;

public class PInstallationZone extends PComponent implements
		PStrokeEventListener {

	/**
	 * Strokes per mode, guarded by synchronized(traces); the IntensityCalculator keeps its own
	 * counts and hulls.
	 */
	private HashMap<Integer, ArrayList<PenStroke>> traces = new HashMap<Integer, ArrayList<PenStroke>>();
	private IntensityCalculator calculator;
	private static boolean DEBUG = false;

	public PInstallationZone(PComponent parent) {
		super(parent);
		setPaint(true);
		acceptEvents(true);
		calculator =  new IntensityCalculator(this);
	}

	@Override
	public void initLive() {
		super.initLive();
		addPStrokeEventListener(this);
		// Replacing the calculator here resets every intensity, count and hull to zero when the
		// zone goes live.
		calculator =  new IntensityCalculator(this);
	}

	@Override
	public void paintOnScreen(Graphics g) {
		if (DEBUG) {
			super.paintOnScreen(g);
			Graphics2D g2 = (Graphics2D) g;
			g2.drawString(getID(),
					(int) UnitConverter.fromMMToPixels(getCenterXInMM()),
					(int) UnitConverter.fromMMToPixels(getCenterYInMM()));
		}
	}

	@Override
	public void strokeCreated(PStrokeEvent e) {
		// The mode is read from a static field, so one selection applies to every zone at once.
		int mode = PaysagesModeSelector.MODE;
		if (mode != DrawingMode.VENT) {

			synchronized (traces) {
				if (traces.get(mode) == null) {
					ArrayList<PenStroke> strokes = new ArrayList<PenStroke>();
					strokes.add(e.getStroke());
					traces.put(mode, strokes);
				} else {
					traces.get(mode).add(e.getStroke());
				}
			}
			// The calculator update runs outside the traces lock.
			calculator.update(e.getStroke(), mode);
			updateForMode(mode);
		}
	}

	private void updateForMode(int mode) {
		if (calculator != null) {
			OSCMessage mess = new OSCMessage();
			mess.setAddress(getOSCAddress());
			mess.addArgument(DrawingMode.getNameFromMode(mode));
			mess.addArgument("intensite");
			mess.addArgument(calculator.getIntensities(mode));
			CommunicationManager.sendMessage(mess);
		}
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		strokeCreated(e);
	}

	@Override
	public String getOSCAddress() {
		// Requires the parent to be a PPaysage, otherwise the cast throws ClassCastException.
		return ((PPaysage) parent).getOSCAddress() + "/" + getID();
	}

	public void submitUpdate() {
		// Sends five messages, one per mode including VENT, each with its current intensity.
		for (int i = 0; i <= DrawingMode.getMaxMode(); i++) {
			updateForMode(i);
		}
	}
}
