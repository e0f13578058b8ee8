/*
 * Tests the OSC client manager against a real pen dispatcher on the loopback address. setUp starts
 * the dispatcher and announces one pen for each of two sources. It then adds a server listener
 * that puts registration, source-list, pen-list and source-removed events into a queue, and
 * registers the client, taking the connection event off that queue. Each test sends a request and
 * reads the answer through next(). tearDown unregisters, removes the listener and shuts the
 * server, because the manager comes from getInstance rather than being built for each test.
 */
package fr.weldalor.insitu.pen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fr.weldalor.insitu.pen.client.event.ServerEvent;
import fr.weldalor.insitu.pen.client.event.ServerListener;
import fr.weldalor.insitu.pen.input.Mouse;
import fr.weldalor.insitu.pen.input.WacomPen;
import fr.weldalor.insitu.pen.server.dispatchers.OSCPenEventDispatcher;

/**
 * The OSC pen client asks the pen server (on 127.0.0.1) for its sources and pens and hears of
 * sources going away.
 */
public class OSCPenEventManagerTest {

	/**
	 * The server listens on one port and the client gets its replies on the other;
	 * registerWithServer gives the dispatcher both.
	 */
	private static final int SERVER_PORT = 43340, CLIENT_PORT = 43341;

	private OSCPenEventDispatcher server;
	private final PenEventManager client = OSCPenEventManager.getInstance();
	/**
	 * Filled by the listener callbacks and drained only through next(); unbounded, so adding never
	 * blocks the thread that delivers events.
	 */
	private final LinkedBlockingQueue<ServerEvent> events = new LinkedBlockingQueue<ServerEvent>();

	@Before
	public void setUp() throws Exception {
		// The pens are announced before the client registers, so the lists requested later already
		// hold both sources.
		server = new OSCPenEventDispatcher(SERVER_PORT);
		server.setServerID("penServer");
		// the mouse and the Wacom tablet activated (their wrappers' addDispatcher)
		server.firePenConnectedEvent("Mouse_source", new Mouse("MOUSE_1", "Mouse_source"), 1000);
		server.firePenConnectedEvent("Wacom_source", new WacomPen("Wacom_Pen", "Wacom_source"), 1000);

		client.addServerListener(new ServerListener() {
			public void registrationConfirmed(ServerEvent e) { events.add(e); }
			// Callbacks that no test checks enqueue nothing, so they cannot slip in ahead of the
			// event a test waits for.
			public void unregisterConfirmed(ServerEvent e) {}
			public void receivedSourcesList(ServerEvent e) { events.add(e); }
			public void receivedPensList(ServerEvent e) { events.add(e); }
			public void sourceAdded(ServerEvent e) {}
			public void sourceRemoved(ServerEvent e) { events.add(e); }
		});
		// The confirmation comes back asynchronously through registrationConfirmed; taking it off
		// the queue here leaves the queue empty when each test starts.
		assertTrue(client.registerWithServer("127.0.0.1", SERVER_PORT, "127.0.0.1", CLIENT_PORT, "testApp", "*"));
		assertEquals(ServerEvent.SERVER_CONNECTION, next().getID());
	}

	@After
	public void tearDown() {
		// Unregistering comes before the shutdown so the request can still reach the server.
		client.unregisterWithServer("testApp");
		client.removeServerListener();
		server.shutdown();
	}

	private ServerEvent next() throws InterruptedException {
		ServerEvent e = events.poll(5, TimeUnit.SECONDS);
		// poll returns null after 5 seconds without an event; this turns that into a failure with
		// a message instead of a later NullPointerException.
		assertNotNull("no answer from the pen server", e);
		return e;
	}

	@Test
	public void sourcesAndThePensOfAllSourcesAreListed() throws Exception {
		client.getSourcesFromServer("127.0.0.1", SERVER_PORT, "127.0.0.1", CLIENT_PORT, "testApp");
		ServerEvent sources = next();
		assertEquals(ServerEvent.SERVER_SOURCES, sources.getID());
		// Compared as sets, so the order in which the server lists its sources does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("Mouse_source", "Wacom_source")),
				new HashSet<String>(Arrays.asList(sources.getSources())));

		// no source named: the pens of all sources
		client.getPensFromServer("testApp", "");
		ServerEvent pens = next();
		assertEquals(ServerEvent.SERVER_PENS, pens.getID());
		assertNotNull("no pens listed", pens.getPens());
		// Each source maps to an array of pen identifiers; the first one must be the pen announced
		// for it in setUp.
		assertEquals("MOUSE_1", pens.getPens().get("Mouse_source")[0]);
		assertEquals("Wacom_Pen", pens.getPens().get("Wacom_source")[0]);
	}

	@Test
	public void removedSourceIsNamed() throws Exception {
		// the Wacom tablet deactivated (WacomWrapper.removeDispatcher)
		server.fireSourceRemovedEvent("Wacom_source", 2000);
		ServerEvent removed = next();
		assertEquals(ServerEvent.SERVER_SOURCE_REMOVED, removed.getID());
		// The string carries the server ID set in setUp, the source name and the 2000 passed to
		// fireSourceRemovedEvent.
		assertEquals("/source/removed penServer Wacom_source 2000", removed.toString());
	}
}
