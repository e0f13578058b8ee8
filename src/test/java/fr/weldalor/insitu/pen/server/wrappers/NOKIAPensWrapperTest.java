/*
 * Runs the serial pen wrapper against a pair of linked pseudo terminals made by socat: one is
 * linked as COM5 for rxtx, the other as a feed file. The test waits for both links, opens the
 * wrapper on COM5, registers an OSC client, attaches the dispatcher and writes the sample bytes
 * into the feed. It then checks the seven pen messages they produce, in order. finally detaches
 * and closes the wrapper, shuts the server and ends socat.
 */
package fr.weldalor.insitu.pen.server.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.pen.server.dispatchers.OSCPenEventDispatcher;

/**
 * Nokia pens through the pen server, on the README's stand-in: socat's pseudo serial port COM5
 * (named to rxtx by gnu.io.rxtx.SerialPorts) fed the sample stream of stubs/nokia/strokes.hex.
 */
public class NOKIAPensWrapperTest {

	private static final int SERVER_PORT = 43352, CLIENT_PORT = 43353;

	@Test
	public void sampleStrokesOnTheSerialPortReachTheClientAsPenEvents() throws Exception {
		File feed = new File("target/nokia-feed");
		// Both link paths are relative, so the test has to run from the project root.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=COM5", "pty,raw,echo=0,link=" + feed).start();
		OSCPenEventDispatcher server = new OSCPenEventDispatcher(SERVER_PORT);
		server.setServerID("penServer");
		NOKIAPensWrapper wrapper = null;
		try (OSCCapture client = new OSCCapture(CLIENT_PORT)) {
			// Up to 50 checks 100 ms apart (about five seconds); if the links never appear, the
			// test goes on and getInstance's null is reported below.
			for (int i = 0; i < 50 && !(feed.exists() && new File("COM5").exists()); i++) Thread.sleep(100);
			// Set before getInstance so rxtx lists the COM5 link among its serial ports.
			System.setProperty("gnu.io.rxtx.SerialPorts", "COM5");
			wrapper = NOKIAPensWrapper.getInstance(null);
			assertNotNull("COM5 not found", wrapper);

			client.registerWithPenServer(SERVER_PORT);
			wrapper.addDispatcher(server);

			// Strips "#" comments to the end of each line and all whitespace, leaving pairs of hex
			// digits.
			String hex = new String(Files.readAllBytes(Paths.get("stubs/nokia/strokes.hex"))).replaceAll("#.*", "").replaceAll("\\s", "");
			byte[] bytes = new byte[hex.length() / 2];
			// Each pair of hex digits becomes one byte; an odd trailing digit is dropped by the
			// division.
			for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			try (FileOutputStream pen = new FileOutputStream(feed)) {
				pen.write(bytes);
			}

			// page, x, y, angle, pressure, x and y fractions, as the sample's comments compute them
			String[][] expected = {
					{ "down", "3, 100, 100, 0.0, 512, 0.625, 0.5" },
					{ "moved", "3, 110, 105, 0.0, 752, 0.0, 0.25" },
					{ "moved", "3, 120, 110, 0.0, 624, 0.125, 0.0" },
					{ "up", "3, 120, 110, 0.0, 0, 0.125, 0.0" },
					{ "down", "4, 100, 200, 0.0, 496, 0.0, 0.0" },
					{ "moved", "4, 150, 200, 0.0, 496, 0.875, 0.0" },
					{ "up", "4, 150, 200, 0.0, 0, 0.875, 0.0" } };
			for (String[] e : expected) {
				// The address prefix includes source and pen name; next waits up to 5 seconds for
				// a matching message.
				OSCMessage m = client.next("/anoto/pen/" + e[0] + " NOKIA_source COM5 ", 5000);
				assertNotNull("missing pen " + e[0] + " " + e[1], m);
				// Arguments 3 to 9, seven values, are compared through List.toString, so they
				// render as "[3, 100, 100, ...]".
				assertEquals("[" + e[1] + "]", Arrays.asList(m.getArguments()).subList(3, 10).toString());
			}
		} finally {
			// wrapper stays null when getInstance found no port, and then there is nothing to
			// detach or close.
			if (wrapper != null) {
				wrapper.removeDispatcher(server);
				wrapper.close();
			}
			server.shutdown();
			socat.destroy();
		}
	}
}
