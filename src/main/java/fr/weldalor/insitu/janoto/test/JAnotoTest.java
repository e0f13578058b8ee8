/*
 * Demo window that registers itself with the singleton pen manager, starts it, and logs each pen
 * event to standard output. Pen down, coordinate and pen up events are also forwarded to the
 * inherited startStroke, addPoint and endStroke, so each stroke is drawn in the panel. A
 * coordinate is only kept if a pen down for that pen came first, because addPoint drops points
 * that have no open stroke. main shows the panel in an 800 by 800 frame, and closing that frame
 * stops the manager.
 */
package fr.weldalor.insitu.janoto.test;

import fr.weldalor.insitu.janoto.AnotoDevice;
import fr.weldalor.insitu.janoto.AnotoPenManager;
import fr.weldalor.insitu.janoto.data.AnotoTypes;
import fr.weldalor.insitu.janoto.data.PenInfo;
import fr.weldalor.insitu.janoto.event.AnotoPenListener;
import fr.weldalor.insitu.janoto.exceptions.JAnotoLibraryNotLoadedException;
import fr.weldalor.insitu.janoto.exceptions.JAnotoNotImplementedException;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class JAnotoTest extends SketchPanel implements AnotoPenListener {

	private static final long serialVersionUID = -7597558445035594059L;

	/**
	 * Field initializers run before the constructor body, so pmg is already set when the
	 * constructor registers the listener.
	 */
	private AnotoPenManager pmg = AnotoPenManager.getInstance();

	public JAnotoTest() {
		pmg.addListener(this);
		// If the native library is not loaded, start throws and the error is only printed, so
		// construction still succeeds and main still opens the frame.
		try {
			pmg.start();
		} catch (JAnotoLibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finalize() {
		try {
			pmg.stop();
		} catch (JAnotoLibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the window-closing handler in main; like finalize, it only prints a failure to
	 * stop.
	 */
	public void stop() {
		try {
			pmg.stop();
		} catch (JAnotoLibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void btDisconnected(AnotoDevice pen, long time, int reason) {
		System.out.println("BT Disconnected (Java): " + pen.getPenSerial()
				+ " time: " + time + " reason: " + reason);
	}

	@Override
	public void cameraRestarted(AnotoDevice pen, long time, int cause) {
		System.out.println("Camera Restarted (Java): " + pen.getPenSerial()
				+ " time: " + time);
	}

	@Override
	public void newCoordinate(AnotoDevice pen, long time, String page, int x,
			int y, int penDownSeqNbr, int force) {
		// Page and sequence number are not passed on; the point joins whichever stroke penDown
		// last opened for this pen, or is dropped if none is open.
		addPoint(pen, x, y, force);
	}

	@Override
	public void newEraserCoordinate(AnotoDevice pen, long time, String page,
			int x, int y, int penDownSeqNbr, float xTilt, float yTilt) {
	}

	@Override
	public void penActionArea(AnotoDevice pen, long time, int gpadId, int status, short stripe) {
	}
	
	@Override
	public void penBatteryCritical(AnotoDevice pen, long time) {
		System.out.println("Pen Battery Critical (Java): " + pen.getPenSerial()
				+ " time: " + time);
	}

	@Override
	public void penBatteryWarning(AnotoDevice pen, long time) {
		System.out.println("Pen Battery Warning (Java): " + pen.getPenSerial()
				+ " time: " + time);
	}

	@Override
	public void penCongested(AnotoDevice pen, long time) {
		System.out.println("Pen Congested (Java): " + pen.getPenSerial()
				+ " time: " + time);
	}

	@Override
	public void penConnected(AnotoDevice pen, long time) {
		System.out.println("Pen Connected (Java): " + pen.getPenSerial()
				+ " time: " + time);
		// pi stays null when either exception is caught, so a failed lookup and a null result both
		// end in the NULL message below.
		PenInfo pi = null;
		try {
			pi = AnotoPenManager.getInstance().getPenInfo(pen.getPenSerial());
		} catch (JAnotoNotImplementedException e) {
			System.err.println(e.getMessage());
		} catch (JAnotoLibraryNotLoadedException e) {
			System.err.println(e.getMessage());
		}
		if (pi != null) {
			System.out.println(pi);
		} else {
			System.out.println("Received NULL PenInfo...");
		}
	}

	@Override
	public void penDecodingStatus(AnotoDevice pen, long time,
			int penDownSeqNbr, AnotoTypes.DecodingStatusType decodingStatusType) {
		System.out.println("Pen Decoding Status (Java): " + pen.getPenSerial()
				+ " time: " + time + " decodingStatusType: " + decodingStatusType.name());
	}

	@Override
	public void penDisconnected(AnotoDevice pen, long time) {
		System.out.println("Pen Disconnected (Java): " + pen.getPenSerial()
				+ " time: " + time);
	}

	@Override
	public void penDown(AnotoDevice pen, long time, int penDownSeqNbr,
			boolean isSpcdGenerated) {
		System.out.println("Pen Down (Java): " + pen.getPenSerial() + " time: "
				+ time + " penDownSeqNbr: " + penDownSeqNbr + " penTipType"
				+ pen.getTipType().name() + " isSpcdGenerated: "
				+ isSpcdGenerated);
		// Opening a stroke here replaces any stroke still current for this pen; the earlier stroke
		// stays in the drawn history.
		startStroke(pen);
	}

	@Override
	public void penError(AnotoTypes.PenErrorCode penErrorCode) {
		System.out.println("Pen Error (Java): " + penErrorCode.name());
	}

	@Override
	public void penInfo(AnotoDevice pen, long time, PenInfo penInfo) {
		System.out.println("Pen Info (Java): " + pen.getPenSerial() + " time: "
				+ time);
		System.out.println(penInfo);
	}

	@Override
	public void penStartSend(AnotoDevice pen, long time) {
		System.out.println("Pen Start Send (Java): " + pen.getPenSerial()
				+ " time: " + time);
	}

	@Override
	public void penStarted(AnotoDevice pen, long time) {
		System.out.println("Pen Started (Java): " + pen.getPenSerial()
				+ " time: " + time);
	}

	@Override
	public void penUp(AnotoDevice pen, long time, int penDownSeqNbr,
			boolean isSpcdGenerated) {
		System.out.println("Pen Up (Java): " + pen.getPenSerial() + " time: "
				+ time + " penDownSeqNbr: " + penDownSeqNbr
				+ " isSpcdGenerated: " + isSpcdGenerated);
		// After this, coordinates for this pen are ignored until the next penDown.
		endStroke(pen);
	}

	@Override
	public void reportBufferStatus(AnotoDevice pen, long time, int bufferStatus) {
		System.out.println("Report Buffer Status (Java): " + pen.getPenSerial()
				+ " time: " + time + " bufferStatus: " + bufferStatus);
	}

	public static void main(String[] args) {
		// The panel, and with it the started manager, exists before the frame is built.
		final JAnotoTest test = new JAnotoTest();

		// Set up the main frame
		JFrame frame = new JFrame("JAnotoTest");
		frame.setSize(800, 800);
		frame.add(test);

		// JFrame runs window listeners before its default close action, so windowClosing calls
		// stop before EXIT_ON_CLOSE ends the JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				test.stop();
			}
		});
		frame.setVisible(true);
	}
}
