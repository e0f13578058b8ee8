package fr.weldalor.insitu.paper.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.papercomposer.ui.PaperComposer;
import fr.weldalor.insitu.sound.record.PlayedLine;

/**
 * Sessions in the paper server, live: the strokes drawn on page 1 go into the current session
 * and the R-tree; the Sessions window saves them to sessions/ and opens them again after an
 * erase; the page's sound recorder records to sessions/<session>.wav, and a pen down on a stroke
 * drawn meanwhile replays the recording from the stroke on.
 */
public class SessionStorageManagerTest {

	private static PaperComposer composer;
	private static SessionStorageManager manager = SessionStorageManager.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		SwingUtilities.invokeAndWait(() -> OSCPaperServer.getInstance().activate());
		composer = OSCPaperServer.getOscPaperComposer();
	}

	@Test
	public void savedSessionReopensWithItsStrokes() throws Exception {
		LivePen.stroke(50, 50, 70, 60, 90, 70);
		ArrayList<PenStroke> drawn = new ArrayList<PenStroke>(manager.getCurrentSession().getStrokes(1));
		SwingUtilities.invokeAndWait(() -> composer.openSession());
		Frame window = Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals("Session Manager")).findFirst().get();
		File saved = null;
		try {
			SwingUtilities.invokeAndWait(() -> {
				find(window, JTextField.class, null).setText("sessiontest");
				find(window, AbstractButton.class, "Save").doClick();
			});
			String name = manager.getCurrentSession().toString();
			saved = new File("sessions", name + ".psession");
			assertTrue(saved.exists());

			SwingUtilities.invokeAndWait(() -> composer.clearStrokes());
			assertTrue(manager.getCurrentSession().isEmpty());
			ArrayList<Window> repainted = new ArrayList<Window>();
			RepaintManager.setCurrentManager(new RepaintManager() {
				public void addDirtyRegion(Window w, int x, int y, int width, int height) {
					repainted.add(w);
					super.addDirtyRegion(w, x, y, width, height);
				}
			});
			SwingUtilities.invokeAndWait(() -> {
				find(window, JList.class, null).setSelectedValue(name, false);
				find(window, AbstractButton.class, "Open").doClick();
			});

			ArrayList<PenStroke> opened = manager.getCurrentSession().getStrokes(1);
			assertEquals(drawn.size(), opened.size());
			PenStroke last = opened.get(opened.size() - 1);
			assertEquals(drawn.get(drawn.size() - 1).getPointsInMM(), last.getPointsInMM());
			// in the R-tree of page 1 for the pen, and shown on the page
			RTreePRegionMemoryManager rtree = RTreePRegionMemoryManager.getInstance(true);
			rtree.setPage(0);
			boolean indexed = false;
			for (PRegionNode n : rtree.getIntersectingNodes(UnitConverter.fromMMToPaperCoords(new Point2D.Double(70, 60)), 20))
				indexed |= n.getComponent() instanceof PStroke && ((PStroke) n.getComponent()).getStroke() == last;
			assertTrue("in the R-tree", indexed);
			assertTrue("composer repainted", repainted.contains(composer));
		} finally {
			if (saved != null)
				saved.delete();
		}
	}

	@Test
	public void recordedStrokeReplaysFromItsOffset() throws Exception {
		PlayedLine line = PlayedLine.install();
		ArrayList<String> before = new ArrayList<String>(Arrays.asList(new File("sessions").list()));
		LivePen.tap(20, 282); // start icon of the page's sound recorder
		File wav = null;
		try {
			Thread.sleep(700);
			LivePen.stroke(120, 160, 123, 160); // 80 ms long
			Thread.sleep(300);
			line.reset();
			LivePen.tap(40, 282); // stop icon
			line.awaitPlayed(); // the button sound
			for (String f : new File("sessions").list())
				if (!before.contains(f))
					wav = new File("sessions", f);
			assertEquals(manager.getCurrentSession() + ".wav", wav.getName());
			Thread.sleep(200); // the recorder's thread finishes the file
			AudioFileFormat file = AudioSystem.getAudioFileFormat(wav);
			double seconds = file.getFrameLength() / file.getFormat().getFrameRate();
			assertTrue("recorded " + seconds + " s", seconds > 0.9 && seconds < 2);

			line.reset();
			LivePen.tap(121, 160); // pen down on the stroke
			int played = line.awaitPlayed().length;
			int recorded = file.getFrameLength() * file.getFormat().getFrameSize();
			// From about 0.4 s in: 0.7 s after the start, less the stroke and 200 ms of anticipation.
			assertTrue("played " + played + " of " + recorded, played > recorded * 0.4 && played < recorded * 0.8);
		} finally {
			if (wav != null)
				wav.delete();
		}
	}

	/** The first component of the given type (and text, for a button) in the window. */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
