package fr.weldalor.insitu.project.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.project.installation.InstallationApp;
import fr.weldalor.insitu.project.installation.substrates.PPaysage;

/**
 * The Installation app (job A1) with its landscape pages live: the mode chosen on the selector
 * page, the strokes drawn on a landscape, answered over OSC on 127.0.0.1:1234, and the reloader.
 */
public class PPaysageTest {

	private static final File SHEET = new File("sheets/installation.pdoc");
	private static final File SESSIONS = new File("sessions");
	private static boolean sheetExisted;
	private static List<String> sessionsBefore;
	private static OSCPaperServer app;
	private static OSCCapture out;

	@BeforeClass
	public static void start() throws Exception {
		sheetExisted = SHEET.exists();
		sessionsBefore = Arrays.asList(SESSIONS.list());
		out = new OSCCapture(1234);
		SwingUtilities.invokeAndWait(() -> app = InstallationApp.getInstance());
	}

	@AfterClass
	public static void stop() {
		out.close();
		if (!sheetExisted)
			SHEET.delete();
		for (File f : SESSIONS.listFiles())
			if (!sessionsBefore.contains(f.getName()))
				f.delete();
	}

	@Before
	public void activate() throws Exception {
		if (!app.isActivated())
			SwingUtilities.invokeAndWait(() -> app.activate());
		out.drain(200);
	}

	@Test
	public void strokeInWindModeSendsTheWindIntensity() throws Exception {
		// the "vent" icon of the large selector on the last page
		LivePen.onPage(17, false);
		LivePen.tap(146, 145);
		assertNotNull(out.next("/paperserver/paysages mode vent", 2000));

		LivePen.onPage(1, false);
		LivePen.stroke(50, 50, 150, 80);
		// the page is announced with its wind so far, then the stroke adds to it
		String wind = null;
		for (String m : out.drain(300))
			if (m.startsWith("/paperserver/paysages vent intensite"))
				wind = m;
		assertNotNull(wind);
		// 0.02 for the stroke, plus its length in mm over 800
		assertEquals(0.02 + Math.hypot(100, 30) / 800, Double.parseDouble(wind.substring(wind.lastIndexOf(' '))), 0.01);
	}

	@Test
	public void longStrokeOnTheReloaderSavesTheSessionAndReloads() throws Exception {
		PDocument before = app.getActivePdoc();
		// a stroke on each of two landscapes, for the saved session
		LivePen.onPage(2, false);
		LivePen.stroke(50, 50, 150, 80);
		LivePen.onPage(3, false);
		LivePen.stroke(60, 100, 200, 100);
		LivePen.onPage(17, false);
		// 10 mm or less is a stray mark
		LivePen.stroke(160, 50, 168, 50);
		assertSame(before, app.getActivePdoc());

		LivePen.stroke(160, 50, 280, 50);
		assertNotSame(before, app.getActivePdoc());
		assertTrue(app.isActivated());
		// the saved session holds the two strokes, under their pages
		File saved = SESSIONS.listFiles((d, n) -> n.contains("installation_") && !sessionsBefore.contains(n))[0];
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
			String xml = (String) in.readObject();
			assertTrue(xml.matches("(?s).*<int>2</int>\\s*<list>\\s*<soundstroke>.*<maxx>149\\.99.*<int>3</int>.*<maxx>199\\.99.*"));
		}
	}

	@Test
	public void landscapeWithoutImageShowsTheDefaultBackground() throws Exception {
		File fond = new File("installation/img/fond0.png");
		BufferedImage red = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		red.setRGB(0, 0, Color.RED.getRGB());
		ImageIO.write(red, "png", fond);
		try {
			PPaysage paysage = LivePen.place(new PDocument().loadPage(1), new PPaysage(), 10, 10, 50, 50);
			BufferedImage screen = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
			paysage.paintOnScreen(screen.createGraphics());
			int x = (int) paysage.getBoundsInPixels().getCenterX(), y = (int) paysage.getBoundsInPixels().getCenterY();
			assertEquals(Color.RED.getRGB(), screen.getRGB(x, y));
		} finally {
			fond.delete();
		}
	}
}
