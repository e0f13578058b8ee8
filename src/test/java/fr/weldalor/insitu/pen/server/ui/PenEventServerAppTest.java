/*
 * Drives the pen server application through its own buttons, check boxes and menus on the Swing
 * event thread. setUp builds the application and records the windows its constructor opened. click
 * looks up controls by their text, stroke and direct dispatches send synthetic mouse events to the
 * VirtualPage's drawing area, and the tests read the results from the MessagesWindow log or from a
 * registered OSC client. tearDown stops the OSC server if its stop button is found and disposes of
 * every window, so the next test starts without leftover frames.
 */
package fr.weldalor.insitu.pen.server.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fr.weldalor.insitu.pen.client.OSCPenEventManager;
import fr.weldalor.insitu.pen.client.PenEventManager;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.client.event.PenListener;
import fr.weldalor.insitu.pen.client.event.ServerEvent;
import fr.weldalor.insitu.pen.client.event.ServerListener;

/**
 * The pen server as its user drives it: device chosen and activated, OSC server started (port
 * 3333), mouse events on the VirtualPage, its message and calibration windows.
 */
public class PenEventServerAppTest {

	/**
	 * The application's server uses port 3333, so the client port only has to differ from it.
	 */
	private static final int CLIENT_PORT = 43338;

	private PenEventServerApp app;
	private List<Window> windows;

	@Before
	public void setUp() throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		SwingUtilities.invokeAndWait(() -> app = new PenEventServerApp());
		windows = new ArrayList<Window>(Arrays.asList(Window.getWindows()));
		// The snapshot taken before construction is subtracted, leaving only windows opened by the
		// constructor, even if they are not showing yet.
		windows.removeAll(before);
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AbstractButton stop = button(app.getContentPane(), "Stop OSC Server");
			// button returns null when no control shows that text, so a missing stop button is
			// skipped instead of failing tearDown.
			if (stop != null) stop.doClick();
			// Disposes of every open window, not only those recorded in setUp.
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	/** Clicks the button (or check box, toggle, menu item) showing the text. */
	private void click(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AbstractButton b = button(app.getContentPane(), text);
			if (b == null)
				for (int i = 0; i < app.getJMenuBar().getMenuCount(); i++)
					if (b == null) b = button(app.getJMenuBar().getMenu(i).getPopupMenu(), text);
			b.doClick();
		});
	}

	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			// A JMenu is itself an AbstractButton, so it is excluded here; its items are reached
			// through getPopupMenu in click. The search is depth-first and returns the first
			// match.
			if (child instanceof AbstractButton && !(child instanceof JMenu) && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			// Returns the first component of the type in depth-first order; the tests rely on the
			// first JComboBox and JTextField found being the device chooser and the pen
			// identifier.
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	private <T extends Window> T window(Class<T> type) {
		for (Window w : Window.getWindows())
			if (w.getClass() == type && (windows.contains(w) || w.isShowing())) return type.cast(w);
		return null;
	}

	/** Presses, drags and releases the mouse on the drawing area of the VirtualPage. */
	private void stroke(int... xy) throws Exception {
		// Component 0 of the VirtualPage's content pane is taken as the drawing area.
		Component panel = window(VirtualPage.class).getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < xy.length; i += 2) {
				// Coordinates come in pairs: the first pair is a press, the last a release and any
				// pair between a drag. stroke(40, 50, 60, 70, 80, 90) gives a press at (40,50), a
				// drag at (60,70) and a release at (80,90). With two pairs at one point there is
				// no drag.
				int id = i == 0 ? MouseEvent.MOUSE_PRESSED : i == xy.length - 2 ? MouseEvent.MOUSE_RELEASED : MouseEvent.MOUSE_DRAGGED;
				// Button 1 is held in the modifiers for press and drag but not for the release.
				panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(),
						id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, xy[i], xy[i + 1], 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	private static int count(String text, String part) {
		// The limit -1 keeps trailing empty pieces, so pieces minus one is the number of
		// occurrences: "a|b|" split on "|" gives 3 pieces, so 2. Pattern.quote makes the text
		// match literally.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void mouseStrokeOnTheVirtualPageReachesARegisteredClient() throws Exception {
		click("Active");
		// The device is activated before the server starts.
		click("Start OSC Server");

		PenEventManager client = OSCPenEventManager.getInstance();
		LinkedBlockingQueue<PenEvent> events = new LinkedBlockingQueue<PenEvent>();
		CountDownLatch confirmed = new CountDownLatch(1);
		client.addServerListener(new ServerListener() {
			public void registrationConfirmed(ServerEvent e) { confirmed.countDown(); }
			public void unregisterConfirmed(ServerEvent e) {}
			public void receivedSourcesList(ServerEvent e) {}
			public void receivedPensList(ServerEvent e) {}
			public void sourceAdded(ServerEvent e) {}
			public void sourceRemoved(ServerEvent e) {}
		});
		client.addPenListener(new PenListener() {
			public void penEnteredProximity(PenEvent e) {}
			public void penExitedProximity(PenEvent e) {}
			public void penHovered(PenEvent e) {}
			public void penDown(PenEvent e) { events.add(e); }
			public void penMoved(PenEvent e) { events.add(e); }
			public void penUp(PenEvent e) { events.add(e); }
		});
		try {
			// Registers with the application's OSC server on 3333.
			assertTrue(client.registerWithServer("127.0.0.1", 3333, "127.0.0.1", CLIENT_PORT, "testApp", "*"));
			// Waiting for the confirmation before drawing keeps pen events from being sent before
			// the client is registered.
			assertTrue("no registration confirmation", confirmed.await(5, TimeUnit.SECONDS));

			stroke(40, 50, 60, 70, 80, 90);

			int[] ids = { PenEvent.PEN_DOWN, PenEvent.PEN_MOVED, PenEvent.PEN_UP };
			for (int i = 0; i < 3; i++) {
				PenEvent e = events.poll(5, TimeUnit.SECONDS);
				assertNotNull("missing pen event " + i, e);
				assertEquals(ids[i], e.getID());
				assertEquals("MOUSE_1", e.getPenID());
				// Event i is at (40+20i, 50+20i), so down (40,50), moved (60,70) and up (80,90),
				// exactly the stroke's points.
				assertEquals(40 + 20 * i, e.getX(), 0);
				assertEquals(50 + 20 * i, e.getY(), 0);
			}
		} finally {
			// Done in finally so a failed assertion does not leave listeners on the manager for
			// later tests.
			client.unregisterWithServer("testApp");
			client.removePenListener();
			client.removeServerListener();
		}
	}

	@Test
	public void messageWindowLogsEventsAndCalibrationPrintsConfigLines() throws Exception {
		click("Active");
		click("Start OSC Server");
		click("Message Window");
		click("Calibration Msg Window");
		CalibrationWindow calibration = window(CalibrationWindow.class);
		SwingUtilities.invokeAndWait(() -> {
			calibration.messagesArea.append("1\n");
			// Appends "1" and sends an Enter key release to the calibration area, as a user typing
			// there would.
			calibration.messagesArea.dispatchEvent(new KeyEvent(calibration.messagesArea, KeyEvent.KEY_RELEASED,
					System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});

		// three corners, then the first page
		stroke(100, 100, 100, 100);
		stroke(400, 100, 400, 100);
		stroke(100, 500, 100, 500);
		stroke(120, 110, 120, 110);

		String config = calibration.messagesArea.getText();
		assertTrue(config, config.contains("calculated width: 300.0"));
		assertTrue(config, config.contains("@ NotebookName 300.0 400.0\nPageNumber1 100.0 100.0"));
		String log = window(MessagesWindow.class).messagesArea.getText();
		// Each of the four strokes has one press, so the log must show four pen-down lines for the
		// mouse pen.
		assertEquals(log, 4, count(log, "/anoto/pen/down Mouse_source MOUSE_1 "));
	}

	@Test
	public void serverStoppedBeforeADeviceIsActivatedIsNotAttachedToIt() throws Exception {
		click("Start OSC Server");
		// Starts and stops the server before any device is active; after activating and starting
		// again, one stroke must log a single pen down.
		click("Stop OSC Server");
		click("Active");
		click("Start OSC Server");

		stroke(10, 10, 10, 10);

		String log = window(MessagesWindow.class).messagesArea.getText();
		assertEquals(log, 1, count(log, "/anoto/pen/down "));
	}

	/** The tablet's pen, already touching when the server starts, goes on from there. */
	@Test
	public void wacomPenTouchingWhenTheServerStartsMovesOnIt() throws Exception {
		// The tablet is chosen before activation, so Active attaches the Wacom device.
		SwingUtilities.invokeAndWait(() -> find(app.getContentPane(), JComboBox.class).setSelectedItem(PenEventServerApp.wacom));
		click("Active");
		Component panel = window(VirtualPage.class).getContentPane().getComponent(0);
		// The press happens before the server starts; only the drag comes after it, and it must
		// still be logged as a move.
		SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1)));
		click("Start OSC Server");
		SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED,
				System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 20, 20, 1, false, MouseEvent.BUTTON1)));

		String log = window(MessagesWindow.class).messagesArea.getText();
		assertTrue(log, log.contains("/anoto/pen/moved Wacom_source "));
	}

	@Test
	public void choosingAnotherDeviceKeepsTheMousePenIdentifier() throws Exception {
		click("Active");
		click("Start OSC Server");
		SwingUtilities.invokeAndWait(() -> {
			find(app.getContentPane(), JTextField.class).setText("PEN_A");
			JComboBox<?> devices = find(app.getContentPane(), JComboBox.class);
			devices.setSelectedItem(PenEventServerApp.wacom);
			// Switches to the tablet and back to the mouse after the pen identifier is typed; both
			// the field and the logged pen must keep "PEN_A".
			devices.setSelectedItem(PenEventServerApp.mouse);
		});

		stroke(10, 10, 10, 10);

		assertEquals("PEN_A", find(app.getContentPane(), JTextField.class).getText());
		String log = window(MessagesWindow.class).messagesArea.getText();
		assertTrue(log, log.contains("/anoto/pen/down Mouse_source PEN_A "));
	}
}
