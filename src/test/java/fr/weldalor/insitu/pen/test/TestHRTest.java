/*
 * Runs TestHR against two servers played in-process: an OSCPenEventDispatcher on 3333 stands in
 * for the pen server, and an OSCCapture on 5103 records what reaches the handwriting-recognition
 * server. System properties point TestHR at loopback and at the test's own ports; they are set
 * before TestHR.main starts. The test checks the connect message and the pen-server registration,
 * then draws one word of strokes. It checks the stroke and word messages that go out, sends back
 * an answer over OSC, and checks that the answer is printed.
 */
package fr.weldalor.insitu.pen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;

import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.pen.client.OSCPenEventManager;
import fr.weldalor.insitu.pen.client.event.ServerEvent;
import fr.weldalor.insitu.pen.client.event.ServerListener;
import fr.weldalor.insitu.pen.input.Mouse;
import fr.weldalor.insitu.pen.input.Page;
import fr.weldalor.insitu.pen.server.dispatchers.OSCPenEventDispatcher;

/**
 * TestHR on this machine: pen server on 3333 and handwriting-recognition server on 5103 (played by
 * the test) at 127.0.0.1; its own ports set apart.
 */
public class TestHRTest {

	/**
	 * The answer port shows up in the expected "/anoto/connect" message and is where the answer is
	 * sent; the pen port is passed to TestHR as a property.
	 */
	private static final int HR_ANSWER_PORT = 43360, PEN_EVENT_PORT = 43361;

	@Test(timeout = 20000) // a failed registration leaves TestHR in a modal dialog
	public void wordOfStrokesGoesToTheRecognitionServerAndItsAnswerIsPrinted() throws Exception {
		System.setProperty("testhr.server", "127.0.0.1");
		System.setProperty("testhr.client", "127.0.0.1");
		System.setProperty("testhr.client.hrPort", "" + HR_ANSWER_PORT);
		System.setProperty("testhr.client.penPort", "" + PEN_EVENT_PORT);
		OSCPenEventDispatcher penServer = new OSCPenEventDispatcher(3333);
		penServer.setServerID("penServer");
		// Kept so that the finally block can restore System.out even when an assertion fails after
		// the redirection.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try (OSCCapture hrServer = new OSCCapture(5103)) {
			// The listener is added before TestHR.main runs, so a confirmation that arrives during
			// startup still counts the latch down.
			CountDownLatch registered = new CountDownLatch(1);
			OSCPenEventManager.getInstance().addServerListener(new ServerListener() {
				public void registrationConfirmed(ServerEvent e) { registered.countDown(); }
				public void unregisterConfirmed(ServerEvent e) {}
				public void receivedSourcesList(ServerEvent e) {}
				public void receivedPensList(ServerEvent e) {}
				public void sourceAdded(ServerEvent e) {}
				public void sourceRemoved(ServerEvent e) {}
			});
			TestHR.main(new String[0]);
			assertNotNull(hrServer.next("/anoto/connect 127.0.0.1 " + HR_ANSWER_PORT, 5000));
			assertTrue("not registered with the pen server", registered.await(5, TimeUnit.SECONDS));

			Mouse pen = new Mouse("MOUSE_1", "Mouse_source");
			// Down, moved and up, with times 1 to 3 on page 1, make one stroke; its points come
			// back in order as "10 20 30 40 50 60".
			penServer.firePenDown("Mouse_source", pen, 1, new Page(1), 10, 20, 0, 1);
			penServer.firePenMoved("Mouse_source", pen, 2, new Page(1), 30, 40, 0, 1);
			penServer.firePenUp("Mouse_source", pen, 3, new Page(1), 50, 60, 0, 1);
			assertNotNull(hrServer.next("/anoto/startword 0 0", 5000));
			// the next pen-down after a pause of more than a second ends the word
			Thread.sleep(1100);
			// The point (100, 100) of this pen-down is not part of the expected stroke message.
			penServer.firePenDown("Mouse_source", pen, 4, new Page(1), 100, 100, 0, 1);
			OSCMessage stroke = hrServer.next("/anoto/stroke", 5000);
			assertNotNull(stroke);
			assertEquals("/anoto/stroke 10 20 30 40 50 60", OSCCapture.toString(stroke));
			assertNotNull(hrServer.next("/anoto/endword", 5000));

			// The redirection is autoflushing, so each line TestHR prints reaches the buffer at
			// once.
			System.setOut(new PrintStream(printed, true));
			OSCPortOut answer = new OSCPortOut(InetAddress.getLoopbackAddress(), HR_ANSWER_PORT);
			answer.send(new OSCMessage("/anoto/answer", new Object[] { "hello", "hallo" }));
			answer.close();
			// The buffer is polled every 20 ms for up to 5 s; the verdict comes after the finally
			// block.
			long end = System.currentTimeMillis() + 5000;
			while (!printed.toString().contains("hello | hallo") && System.currentTimeMillis() < end)
				Thread.sleep(20);
		} finally {
			System.setOut(out);
			// Cleanup runs whether or not the test passed: the pen server is shut down, and every
			// AWT window TestHR opened, a modal dialog included, is disposed.
			OSCPenEventManager.getInstance().unregisterWithServer("TestHR2");
			penServer.shutdown();
			for (Window w : Window.getWindows()) w.dispose();
		}
		// Checked once System.out is restored, so a failure reports the captured text as its
		// message.
		assertTrue(printed.toString(), printed.toString().contains("hello | hallo"));
	}
}
