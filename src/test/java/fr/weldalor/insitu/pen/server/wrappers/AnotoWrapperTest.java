package fr.weldalor.insitu.pen.server.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.janoto.AnotoDevice;
import fr.weldalor.insitu.janoto.data.AnotoTypes;
import fr.weldalor.insitu.pen.server.dispatchers.OSCPenEventDispatcher;

/**
 * Anoto pens (janoto) through the pen server: the native library is missing here, so the wrapper
 * is reached as the library's listener would be.
 */
public class AnotoWrapperTest {

	private static final int SERVER_PORT = 43350, CLIENT_PORT = 43351;

	@Test
	public void penDownAndUpBeforeTheFirstCoordinateReachTheClient() throws Exception {
		// without janoto the ANOTO entry gets no wrapper, and the program goes on
		assertNull(AnotoWrapper.getInstance());
		Field instance = AnotoWrapper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		AnotoWrapper wrapper = (AnotoWrapper) instance.get(null);

		OSCPenEventDispatcher server = new OSCPenEventDispatcher(SERVER_PORT);
		server.setServerID("penServer");
		try (OSCCapture client = new OSCCapture(CLIENT_PORT)) {
			client.registerWithPenServer(SERVER_PORT);
			wrapper.addDispatcher(server);

			AnotoDevice pen = new AnotoDevice("123", AnotoTypes.PenType.values()[0], AnotoTypes.PenTipType.UNKNOWN, "", (short) 0);
			wrapper.penDown(pen, 5000, 1, false);
			OSCMessage down = client.next("/anoto/pen/down", 5000);
			assertNotNull(down);
			assertEquals("no page yet", -1, down.getArguments()[3]);
			assertEquals("angle", 0f, down.getArguments()[6]);

			wrapper.penUp(pen, 5100, 1, false);
			OSCMessage up = client.next("/anoto/pen/up", 5000);
			assertNotNull(up);
			assertEquals("no page yet", -1, up.getArguments()[3]);
		} finally {
			server.shutdown();
		}
	}
}
