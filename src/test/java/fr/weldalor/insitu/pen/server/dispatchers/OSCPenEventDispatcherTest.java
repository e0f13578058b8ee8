/*
 * Drives the pen dispatcher with raw OSC messages, with no client manager involved. setUp starts
 * the dispatcher and an OSC input port on the client port, whose listener puts every "/anoto/"
 * message into a bounded queue. send opens a short-lived output port to the dispatcher, sends one
 * message and returns the next queued message, or null after 5 seconds. tearDown closes both ends,
 * then waits until both ports can be bound again so the next test's setUp does not fail.
 */
package fr.weldalor.insitu.pen.server.dispatchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;
import com.illposed.osc.OSCPortOut;

import fr.weldalor.insitu.pen.input.Mouse;
import fr.weldalor.insitu.pen.input.Page;

/**
 * The pen server's dispatcher answers OSC clients on 127.0.0.1.
 */
public class OSCPenEventDispatcherTest {

	/**
	 * The register requests name CLIENT_PORT as the reply port, so the dispatcher answers onto the
	 * port the listener is bound to.
	 */
	private static final int SERVER_PORT = 43333, CLIENT_PORT = 43334;

	private OSCPenEventDispatcher dispatcher;
	private OSCPortIn client;
	/**
	 * Capacity 100 is far above what one test receives; if it ever filled, add would throw on the
	 * listening thread rather than block.
	 */
	private final BlockingQueue<OSCMessage> received = new ArrayBlockingQueue<OSCMessage>(100);

	@Before
	public void setUp() throws Exception {
		dispatcher = new OSCPenEventDispatcher(SERVER_PORT);
		dispatcher.setServerID("penServer");
		client = new OSCPortIn(CLIENT_PORT);
		// The address is matched as a regular expression, so every message under "/anoto/" is
		// queued, not only replies.
		client.addListener("/anoto/.*", (time, m) -> received.add(m));
		client.startListening();
	}

	@After
	public void tearDown() throws Exception {
		client.stopListening();
		client.close();
		dispatcher.shutdown();
		// a closed port is let go only once its receiving thread has woken up: wait for it
		for (int port : new int[] { SERVER_PORT, CLIENT_PORT })
			for (int i = 0; i < 100; i++)
				try (DatagramSocket free = new DatagramSocket(port)) {
					break;
				} catch (BindException e) {
					Thread.sleep(10);
				}
	}

	private OSCMessage send(String address, Object... args) throws Exception {
		OSCPortOut out = new OSCPortOut(InetAddress.getLoopbackAddress(), SERVER_PORT);
		out.send(new OSCMessage(address, args));
		out.close();
		// Returns whatever message is queued next, which callers treat as the reply; null means
		// nothing arrived within 5 seconds.
		return received.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void registerRequestIsConfirmed() throws Exception {
		// Host, reply port and application name, with no source named.
		OSCMessage reply = send("/anoto/register/request", "127.0.0.1", CLIENT_PORT, "testApp");
		assertNotNull("no reply from the pen server", reply);
		assertEquals("/anoto/register/confirm", reply.getAddress());
	}

	@Test
	public void clientRegisteredForASourceNotYetPresentIsConfirmedAndGetsItsEvents() throws Exception {
		// The fifth argument names a source the dispatcher has not been told of yet.
		OSCMessage reply = send("/anoto/register/request", "127.0.0.1", CLIENT_PORT, "testApp", "Mouse_source");
		assertNotNull("no reply from the pen server", reply);
		assertEquals("/anoto/register/confirm", reply.getAddress());

		// the mouse device is activated afterwards (MouseWrapper.addDispatcher, then a press)
		Mouse mouse = new Mouse("MOUSE_1", "Mouse_source");
		dispatcher.firePenConnectedEvent("Mouse_source", mouse, 1000);
		dispatcher.firePenDown("Mouse_source", mouse, 1001, new Page(1), 10, 20, 0, 1);
		OSCMessage m;
		while ((m = received.poll(5, TimeUnit.SECONDS)) != null && !m.getAddress().equals("/anoto/pen/down"));
		assertNotNull("no pen event for the source the client registered for", m);
	}

	@Test
	public void clientWhoseLastSourceIsRemovedIsClosed() throws Exception {
		send("/anoto/register/request", "127.0.0.1", CLIENT_PORT, "testApp", "Mouse_source");
		Mouse mouse = new Mouse("MOUSE_1", "Mouse_source");
		dispatcher.firePenConnectedEvent("Mouse_source", mouse, 1000);
		// Removes the only source this client registered for.
		dispatcher.fireSourceRemovedEvent("Mouse_source", 1001);
		OSCMessage m;
		while ((m = received.poll(5, TimeUnit.SECONDS)) != null && !m.getAddress().equals("/anoto/source/removed"));
		assertNotNull("the client is not told its source is removed", m);

		// no more events (a source added goes to every client) and no longer listed (pens request)
		dispatcher.fireSourceAddedEvent("Wacom_source", 1002);
		// null proves two things: the added source's notice was not sent to this client, and the
		// pens request got no reply.
		assertNull("the client is still registered", send("/anoto/info/pens", "testApp"));
	}
}
