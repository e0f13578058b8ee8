/*
 * Starts the XP app with printing sent to a temporary folder, while a daemon thread answers its
 * start dialogs. It then checks the participant folder and log, prints a page by a hold on an
 * expander label, and prints a selection over OSC. The answerer must be running before
 * XPApp.getInstance, because the dialogs block that call. Cleanup deletes the participant folder,
 * and the sheet if the test created it.
 */
package fr.weldalor.insitu.project.xp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Comparator;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

/**
 * The XP app (job A6) as a participant runs it: the start dialogs (no printing, a participant
 * ID), the participant's log, a hold on an expander label and an OSC "printselection" printing to
 * the printer stand-in, here named "acajou" and writing to a temporary folder.
 */
public class XPAppTest {

	/**
	 * The printer's output folder; JUnit deletes it after the class.
	 */
	@ClassRule
	public static TemporaryFolder printer = new TemporaryFolder();

	private static final File SHEET = new File("sheets/xp.pdoc");
	private static boolean sheetExisted;
	private static OSCPaperServer app;
	private static File participant;
	private static Thread answerer;

	@BeforeClass
	public static void start() throws Exception {
		sheetExisted = SHEET.exists();
		// Set before the app is created, so that print jobs land in the temporary folder.
		System.setProperty("printer.name", "acajou");
		System.setProperty("printer.dir", printer.getRoot().getPath());
		// Started before getInstance, which waits on the dialogs inside invokeAndWait; it is a
		// daemon so a stuck loop cannot keep the JVM alive.
		answerer = new Thread(XPAppTest::answerDialogs);
		answerer.setDaemon(true);
		answerer.start();
		SwingUtilities.invokeAndWait(() -> app = XPApp.getInstance());
		// Read only after the ID dialog has been answered, since the folder name carries the ID.
		participant = new File(XPApp.getParticipantFolderPath());
	}

	@AfterClass
	public static void stop() throws Exception {
		answerer.interrupt();
		if (participant.exists())
			Files.walk(participant.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		if (!sheetExisted)
			SHEET.delete();
	}

	/** Answers the dialogs as the participant: no printing at start, ID "junit", OK to messages. */
	private static void answerDialogs() {
		while (!Thread.interrupted()) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					SwingUtilities.invokeLater(() -> {
						if (pane.getWantsInput())
							pane.setInputValue("junit");
						// A yes/no question gets NO, which declines printing at start; any other
						// dialog gets OK. The pane is changed on the event thread through
						// invokeLater.
						pane.setValue(pane.getOptionType() == JOptionPane.YES_NO_OPTION ? JOptionPane.NO_OPTION : JOptionPane.OK_OPTION);
					});
				}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static File waitForJob(int n) throws InterruptedException {
		// Jobs are numbered from 1 in the order they are printed.
		File job = new File(printer.getRoot(), "job" + n + ".ps");
		// Waits up to 100 × 100 ms = 10 s and returns the file even if it never appeared; callers
		// check exists().
		for (int i = 0; i < 100 && !job.exists(); i++)
			Thread.sleep(100);
		return job;
	}

	@Test
	public void participantLogsAndPrintsByHoldAndOverOsc() throws Exception {
		// The folder name ends with the ID "junit" that the answerer typed.
		assertEquals(new File("./log/xp/participant_junit"), participant);
		File[] logs = participant.listFiles((d, n) -> n.endsWith(".log"));
		assertEquals(1, logs.length);

		PDocument doc = app.getActivePdoc();
		// the composer shows page 1: the expander printer makes its labels when painted
		for (PComponent c : doc.getPage(0).getChildren())
			c.paintOnScreen(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).createGraphics());
		// Activation comes after painting, so the expander's labels exist when the pen goes live.
		SwingUtilities.invokeAndWait(() -> app.activate());

		// label "1" of the expander (18, 8, 269 x 5 mm) prints page 4
		LivePen.onPage(1, false);
		// (45, 10.5) lies inside the label strip, 18..287 by 8..13 mm.
		LivePen.hold(45, 10.5);
		assertTrue("no print of the held part", waitForJob(1).exists());
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("HELD"));

		OSCPortOut out = new OSCPortOut(InetAddress.getLoopbackAddress(), app.getPAPERSERVER_PORT());
		// The two arguments become the reference and maximum values of the X transform of each
		// substrate on page 14, checked below.
		out.send(new OSCMessage("/paperserver/MaxLib/printselection", new Object[] { 2000, 6000 }));
		out.close();
		assertTrue("no print of the selection", waitForJob(2).exists());
		for (PComponent c : doc.getPage(13).getChildren())
			if (c instanceof PSubstrate) {
				assertEquals(2000, ((PSubstrate) c).getXTransform().getReferenceValue(), 0);
				assertEquals(6000, ((PSubstrate) c).getXTransform().getMaximumValue(), 0);
			}
	}
}
