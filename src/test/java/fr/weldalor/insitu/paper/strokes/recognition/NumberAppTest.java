package fr.weldalor.insitu.paper.strokes.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.thoughtworks.xstream.XStream;

import dollar.p.PointCloud;
import dollar.p.PointCloudLibrary;
import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.strokes.MultiStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.util.UnitConverter;

/**
 * NumberApp (job A7) started on the examples a previous run saved in res/gestures: digits drawn
 * on its input are recognised, a hold adds the drawn digit, a double tap saves the library.
 */
public class NumberAppTest {

	private static final File GESTURES = new File(NumberApp.NUMBER_DEFINITION);
	private static byte[] before;
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private static PrintStream stdout = System.out;

	@BeforeClass
	public static void saveExisting() throws Exception {
		before = GESTURES.exists() ? Files.readAllBytes(GESTURES.toPath()) : null;
		System.setOut(new PrintStream(console, true));
	}

	@AfterClass
	public static void restore() throws Exception {
		System.setOut(stdout);
		if (before != null)
			Files.write(GESTURES.toPath(), before);
		else
			GESTURES.delete();
	}

	/** A digit as the pen draws it on the page (mm). */
	private static MultiStroke digit(double... mm) {
		PenStroke ps = new PenStroke();
		for (int i = 0; i + 1 < mm.length; i += 2)
			ps.addPoint(i * 10, UnitConverter.fromMMToPaperCoords(new Point2D.Double(mm[i], mm[i + 1])), 100);
		return new MultiStroke(ps);
	}

	private static String saved() throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(GESTURES));
		String xml = (String) in.readObject();
		in.close();
		return xml;
	}

	@Test
	public void savedDigitsAreRecognisedAndHeldOnesAdded() throws Exception {
		// what a previous run saved by double tap: a "1" and a "7"
		PointCloudLibrary lib = new PointCloudLibrary();
		lib.addPointCloud(new PointCloud("1", NumberRecognizer.MultiStroke2PointCloudPoints(digit(50, 50, 50, 70, 50, 90))));
		lib.addPointCloud(new PointCloud("7", NumberRecognizer.MultiStroke2PointCloudPoints(digit(50, 50, 75, 50, 67, 70, 58, 90))));
		ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(GESTURES));
		o.writeObject(new XStream().toXML(lib));
		o.close();

		OSCPaperServer[] app = new OSCPaperServer[1];
		SwingUtilities.invokeAndWait(() -> app[0] = NumberApp.getInstance());
		SwingUtilities.invokeAndWait(() -> app[0].activate());

		// the input spans 21..189 x 30..89 mm of the page
		LivePen.stroke(130, 35, 130, 80);
		assertTrue(console.toString(), console.toString().contains("Recognizer gives 1"));

		// a tap readies the next digit (1), a hold adds the gesture for it, a double tap saves
		LivePen.tap(170, 60);
		LivePen.hold(170, 60);
		LivePen.tap(170, 60);
		LivePen.tap(170, 60);
		assertTrue(console.toString(), console.toString().contains("Example Added in library for 1"));
		assertEquals(3, saved().split("<dollar.p.PointCloud>").length - 1);
	}
}
