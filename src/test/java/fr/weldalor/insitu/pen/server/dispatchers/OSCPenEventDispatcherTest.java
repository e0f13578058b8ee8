package fr.weldalor.insitu.pen.server.dispatchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

/**
 * The pen server's dispatcher answers OSC clients on 127.0.0.1.
 */
public class OSCPenEventDispatcherTest {

	private static final int SERVER_PORT = 43333, CLIENT_PORT = 43334;

	private OSCPenEventDispatcher dispatcher;
	private OSCPortIn client;
	private final BlockingQueue<OSCMessage> received = new ArrayBlockingQueue<OSCMessage>(100);

	@Before
	public void setUp() throws Exception {
		dispatcher = new OSCPenEventDispatcher(SERVER_PORT);
		dispatcher.setServerID("penServer");
		client = new OSCPortIn(CLIENT_PORT);
		client.addListener("/anoto/.*", (time, m) -> received.add(m));
		client.startListening();
	}

	@After
	public void tearDown() {
		client.stopListening();
		client.close();
		dispatcher.shutdown();
	}

	private OSCMessage send(String address, Object... args) throws Exception {
		OSCPortOut out = new OSCPortOut(InetAddress.getLoopbackAddress(), SERVER_PORT);
		out.send(new OSCMessage(address, args));
		out.close();
		return received.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void registerRequestIsConfirmed() throws Exception {
		OSCMessage reply = send("/anoto/register/request", "127.0.0.1", CLIENT_PORT, "testApp");
		assertNotNull("no reply from the pen server", reply);
		assertEquals("/anoto/register/confirm", reply.getAddress());
	}
}
