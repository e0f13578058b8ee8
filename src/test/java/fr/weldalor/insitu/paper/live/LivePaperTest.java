/*
 * Exercises the standalone LivePaper runtime. One test saves a document in a temporary folder the
 * way the composer does, loads that folder, taps a button and waits for the trigger sent to port
 * 1234. The other tests check that the document file filter accepts folders and that
 * ActivityLogger writes as soon as a pen event arrives.
 */
package fr.weldalor.insitu.paper.live;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.thoughtworks.xstream.XStream;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.substrates.PButton;
import fr.weldalor.insitu.paper.util.PDocumentFileFilter;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.papercomposer.ui.PaperComposer;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.input.Pen;

/**
 * The standalone live runtime: documents saved by the composer, opened from a folder, receive
 * the pen and send their OSC to the client apps (127.0.0.1:1234).
 */
public class LivePaperTest {

	/**
	 * Gives each test a fresh folder, which is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedDocumentInFolderReceivesPen() throws Exception {
		PDocument doc = new PDocument();
		String address = LivePen.place(doc.loadPage(1), new PButton(), 30, 100, 40, 25).getAddress();
		XStream xstream = new XStream();
		PaperComposer.setAliases(xstream);
		// The XML text goes through ObjectOutputStream, so the file holds one serialised String.
		// Try-with-resources closes the file before it is loaded.
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp.newFile("live.pdoc"))))) {
			out.writeObject(xstream.toXML(doc));
		}

		// With no class rule here, the prefix expected by the assert is set by hand.
		OSCManager.setOSCPrefix("/paperserver");
		try (OSCCapture apps = new OSCCapture(1234)) {
			new LivePaper().loadDocuments(tmp.getRoot());
			// The point (50, 112) lies inside the button's 30..70 by 100..125 mm area.
			LivePen.tap(50, 112);
			assertNotNull(apps.next("/paperserver" + address + " trigger", 5000));
		}
	}

	@Test
	public void fileChooserShowsFolders() {
		assertTrue(new PDocumentFileFilter().accept(tmp.getRoot()));
	}

	@Test
	public void activityLogIsWrittenAsEventsArrive() throws Exception {
		File log = tmp.newFile("activity.log");
		ActivityLogger.getInstance().setFile(log);
		Point2D p = UnitConverter.fromMMToPaperCoords(new Point2D.Double(10, 10));
		PenEvent e = new PenEvent(new Pen("logpen", "test"), PenEvent.PEN_DOWN, 1000, 0, p.getX(), p.getY(), 0f, 100);
		// The log is read right after penDown returns, with no wait, so the check holds only if
		// the entry is written during the call.
		ActivityLogger.getInstance().penDown(new PEvent(new PDocument().loadPage(1), (short) 3, e));
		assertTrue(log.length() > 0);
		assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("0 "));
	}
}
