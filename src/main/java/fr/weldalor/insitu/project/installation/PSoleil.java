/*
 * An attachable sun marker, 40 by 40 mm, that keeps every stroke drawn on it and reports to
 * "/paysages" OSC receivers. Each new or escaping stroke triggers an intensity message and a full
 * resend of the drawing. submitUpdate also sends an hour message and the marker's position on the
 * linked substrate. Every sender does nothing until getLinkedSubstrate returns a substrate, so no
 * message leaves before the marker is attached. initLive must run for strokes to be collected,
 * since it registers the stroke listener.
 */
package fr.weldalor.insitu.project.installation;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * Attachable sun substrate: strokes drawn on it set the sun intensity and are
 * sent, along with its position, as OSC messages.
 */
@SuppressWarnings("serial")
public class PSoleil extends PAttachableSubstrate implements
		PStrokeEventListener {

	private static final String ICON_FILENAME = "res/icons/soleil-icon.png";
	private static final String DESCRIPTION = "Soleil";

	/**
	 * Marker size in millimetres: init uses these values unconverted, unlike the click position.
	 */
	private static final int DEFAULT_HEIGHT = 40;
	private static final int DEFAULT_WIDTH = 40;

	/**
	 * Numbering counter shared by all instances; the constructor and preload both advance it, and
	 * finalize may step it back.
	 */
	private static int pCount = 0;

	/**
	 * Strokes drawn on the marker, in arrival order; all of them feed the intensity, and each one
	 * is resent in every drawing update.
	 */
	private ArrayList<PenStroke> strokes = new ArrayList<PenStroke>();

	/** Constructor for the dynamic build */
	public PSoleil() {
		// Each new instance takes the next number, so the third one built gets the address
		// "/graph:3".
		pCount++;
		pinstance = pCount;
		address = "/graph:" + String.valueOf(pCount);

		// Local values run from 0 to 100 across the marker on both axes; sendIntensite converts
		// stroke lengths through the X transform.
		setXTransform(new XCoordinatesTransform(this, 0, 100));
		setYTransform(new YCoordinatesTransform(this, 0, 100));

		// bidouille provisoire...
		isSynchro_x_axis();
		isSynchro_y_axis();

		colorManager.setFillColor(new Color(255, 255, 100), 1.0f);
	}

	@Override
	public void submitMove() {
		super.submitMove();
	}

	@Override
	public void preload() {
		// Advances the counter without building an instance, so the next constructed instance
		// numbers one higher.
		pCount++;
	}

	@Override
	public void init(int x, int y) {
		// Centres the marker on the click: a click that converts to (100, 60) mm gives a rectangle
		// from (80, 40) to (120, 80).
		shape = new Rectangle2D.Double(UnitConverter.fromPixelsToMM(x)
				- DEFAULT_WIDTH / 2, UnitConverter.fromPixelsToMM(y)
				- DEFAULT_HEIGHT / 2, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	@Override
	public void initLive() {
		// Makes sure the list exists before the listener is registered, because strokeCreated adds
		// to it without a check.
		if (strokes == null)
			strokes = new ArrayList<PenStroke>();
		super.initLive();
		addPStrokeEventListener(this);
	}

	public static String getDescription() {
		return DESCRIPTION;
	}

	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}

	@Override
	public void submitUpdate() {
		// Messages go out in this order: intensity, hour, position, then the clear followed by
		// every stroke; each one is skipped while the marker is unlinked.
		sendIntensite();
		sendTime();
		sendPosition();
		sendDessin();
	}

	private void sendTime() {
		if (getLinkedSubstrate() != null) {
			PSubstrate master = getLinkedSubstrate();
			double x = master.getMinXInMM() + master.getOffsetXinMM(this);
			double y = master.getMinYInMM() + master.getOffsetYinMM(this);

			double angle = 0;
			double h = 0;
			double min = 0;

			OSCMessage mess = new OSCMessage();
			mess.setAddress("/paysages");
			mess.addArgument("soleil");
			mess.addArgument("heure");
			mess.addArgument(h);
			mess.addArgument(min);

			CommunicationManager.sendMessage(mess);
		}
	}

	private void sendPosition() {
		if (getLinkedSubstrate() != null) {
			// compute position on the linked substrate
			PSubstrate master = getLinkedSubstrate();
			// The position is the linked substrate's minimum plus this marker's offset on it,
			// mapped through the linked substrate's transforms, so the values are in that
			// substrate's units rather than the marker's.
			double x = master.getMinXInMM() + master.getOffsetXinMM(this);
			double y = master.getMinYInMM() + master.getOffsetYinMM(this);

			OSCMessage mess = new OSCMessage();
			mess.setAddress("/paysages");
			mess.addArgument("soleil");
			mess.addArgument("position");
			mess.addArgument(master.getXTransform().getValueFromPosition(x));
			mess.addArgument(master.getYTransform().getValueFromPosition(y));

			CommunicationManager.sendMessage(mess);
		}
	}

	@Override
	public void finalize() {
		// Only the most recently numbered instance hands its number back; finalizing an older one
		// leaves the counter alone.
		if (pinstance == pCount) pCount--;
	}

	@Override
	public void strokeCreated(PStrokeEvent e) {
		// A new stroke changes both the summed intensity and the drawing, so both are resent at
		// once.
		strokes.add(e.getStroke());
		sendIntensite();
		sendDessin();
	}

	private void sendIntensite() {
		if (getLinkedSubstrate() != null) {
			double intensite = 0;
			double factor = 0.005;
			System.out.println("_______");
			for (PenStroke ps : strokes) {
				// Each stroke adds 0.005 times its length in the marker's X units; strokes worth
				// 60, 80 and 100 units give 0.3 + 0.4 + 0.5 = 1.2.
				intensite += factor
						* getXTransform().getDeltaValueFromDistance(
								ps.getLengthInMM());
			}

			// Caps the sum, so the example above is sent as 1.0.
			if (intensite > 1)
				intensite = 1;

			OSCMessage mess = new OSCMessage();
			mess.setAddress("/paysages");
			mess.addArgument("soleil");
			mess.addArgument("intensite");
			mess.addArgument(intensite);

			CommunicationManager.sendMessage(mess);
		}
	}

	private void sendDessin() {
		if (getLinkedSubstrate() != null) {
			OSCMessage mess = new OSCMessage();
			mess.setAddress("/paysages");
			mess.addArgument("soleil");
			mess.addArgument("dessin");
			// Receivers clear first and then get every stroke again, so the drawing is replaced
			// rather than appended.
			mess.addArgument("clear");
			CommunicationManager.sendMessage(mess);

			long ref = 0;
			// Times are measured from the first stored stroke's onset so that all strokes share
			// one origin; with no strokes, only the clear message goes out.
			if (strokes != null && strokes.size() > 0)
				ref = strokes.get(0).getOnset();
			for (PenStroke stroke : strokes) {
				mess = new OSCMessage();
				mess.setAddress("/paysages");
				mess.addArgument("soleil");
				mess.addArgument("dessin");
				// Each point adds four arguments: x and y in the linked substrate's units, the
				// time since the reference cast to int, and the force.
				for (StrokePoint sp : stroke.getStrokePoints()) {
					mess.addArgument(getLinkedSubstrate().getXTransform()
							.getValueFromPosition(sp.getPositionInMM().getX()));
					mess.addArgument(getLinkedSubstrate().getYTransform()
							.getValueFromPosition(sp.getPositionInMM().getY()));
					mess.addArgument((int) (sp.getTime() - ref));
					mess.addArgument(sp.getForce());
				}

				CommunicationManager.sendMessage(mess);
			}
		}
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		// A stroke that leaves the marker is kept and sent like one that ended on it.
		strokeCreated(e);
	}

}
