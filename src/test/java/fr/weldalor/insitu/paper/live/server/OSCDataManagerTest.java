/*
 * Checks the replies that OSCDataManager sends back to a client application. One capture on port
 * 45480 stands for the client for the whole class. ask passes a message with an empty address to
 * the manager on the application's behalf, then waits up to two seconds for the reply addressed
 * "/paperserver/data". Each test gets its own manager.
 */
package fr.weldalor.insitu.paper.live.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.OSCCapture;
import fr.weldalor.insitu.paper.apps.OSCApplication;

/**
 * The data manager answering a client's data requests (the server hands it the messages to
 * /paperserver/<app>/data with that prefix removed).
 */
public class OSCDataManagerTest {

	private static final int CLIENT_PORT = 45480;

	private static OSCCapture client;
	private final OSCApplication app = new OSCApplication("TestApp", "127.0.0.1", CLIENT_PORT);
	private final OSCDataManager manager = new OSCDataManager();

	@BeforeClass
	public static void listen() throws Exception {
		OSCManager.setOSCPrefix("/paperserver");
		// The prefix is set before listening, because replies are matched with it.
		client = new OSCCapture(CLIENT_PORT);
	}

	@AfterClass
	public static void stop() {
		client.close();
	}

	private String ask(Object... args) throws InterruptedException {
		manager.processOSCMessage(new Date(), new OSCMessage("", args), app);
		OSCMessage reply = client.next("/paperserver/data", 2000);
		// A timeout gives null, so the failing assert shows null instead of throwing here.
		return reply == null ? null : OSCCapture.toString(reply);
	}

	@Test
	public void datatypesListTheTypesOfTheDataPackage() throws Exception {
		String types = ask("datatype");
		for (String type : new String[] { "PCurve", "PValue", "PSequence", "PChordSeq", "PTrigger" })
			assertTrue(types, types.contains(" " + type));
	}

	@Test
	public void addRefusesAnUnknownTypeAndATakenName() throws Exception {
		assertEquals("/paperserver/data add error data type does not exists!", ask("add", "PNothing", "c1"));
		ask("add", "pvalue", "v");
		assertEquals("/paperserver/data add error data already exists", ask("add", "PCurve", "v"));
		// A size of 1 shows that lowercase "pvalue" was accepted, while "PNothing" and the second
		// "v" were refused.
		assertEquals(1, manager.getDatas().size());
	}
}
