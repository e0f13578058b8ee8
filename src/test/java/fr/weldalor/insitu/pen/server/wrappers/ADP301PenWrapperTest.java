package fr.weldalor.insitu.pen.server.wrappers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talmeto.ps.rawdata.driver.anoto.adp301.AnotoPenDriver;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.pen.server.dispatchers.OSCPenEventDispatcher;

/**
 * ADP-301 pens through the pen server, the pen played by the driver stand-in's replay of samples.
 */
public class ADP301PenWrapperTest {

	private static final int SERVER_PORT = 43354, CLIENT_PORT = 43355;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void replayedStrokeReachesARegisteredClientOnItsPage() throws Exception {
		// page 3 of the evaluation kit's notebook starts at (3224, 301989921) on the pattern
		File samples = tmp.newFile("samples.txt");
		Files.write(samples.toPath(), List.of("pen1 3324 301989971 170 300", "pen1 3334 301989981 250 350", "pen1 up"));
		System.setProperty(AnotoPenDriver.REPLAY_PROPERTY, samples.getPath());

		OSCPenEventDispatcher server = new OSCPenEventDispatcher(SERVER_PORT);
		server.setServerID("penServer");
		try (OSCCapture client = new OSCCapture(CLIENT_PORT)) {
			client.registerWithPenServer(SERVER_PORT);
			// as the pen server does when ADP-301 pens are activated
			ADP301PenWrapper.getInstance().addDispatcher(server);

			// page, x and y in eighths of a pattern unit from the page's corner, force 0..100
			assertArrayEquals(new Object[] { 3, 800, 400, 0f, 50 }, pen(client.next("/anoto/pen/down ADP301_source", 5000)));
			assertArrayEquals(new Object[] { 3, 880, 480, 0f, 100 }, pen(client.next("/anoto/pen/moved ADP301_source", 5000)));
			assertArrayEquals(new Object[] { 3, 880, 480, 0f, 0 }, pen(client.next("/anoto/pen/up ADP301_source", 5000)));
		} finally {
			server.shutdown();
		}
	}

	private static Object[] pen(OSCMessage m) {
		assertNotNull(m);
		return Arrays.copyOfRange(m.getArguments(), 3, 8);
	}
}
