package fr.weldalor.insitu;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.illposed.osc.OSCMessage;
import org.junit.Assert;
import org.junit.rules.ExternalResource;

import com.illposed.osc.OSCPortIn;
import com.illposed.osc.OSCPortOut;

import fr.weldalor.insitu.paper.live.server.OSCManager;

/**
 * Test helper: an OSC listener on 127.0.0.1 that keeps every message it receives,
 * to check what the program sends.
 */
public class OSCCapture extends ExternalResource implements AutoCloseable {

	private final int portNumber;
	private OSCPortIn port;
	private final LinkedBlockingQueue<OSCMessage> messages = new LinkedBlockingQueue<OSCMessage>();

	public OSCCapture(int portNumber) throws SocketException {
		this.portNumber = portNumber;
		open();
	}

	private OSCCapture() {
		portNumber = 1234;
	}

	/**
	 * A class rule: what goes out to the client apps (127.0.0.1:1234), with the paper server's
	 * prefix, during the tests of the class.
	 */
	public static OSCCapture apps() {
		return new OSCCapture();
	}

	@Override
	protected void before() throws SocketException {
		OSCManager.setOSCPrefix("/paperserver");
		open();
	}

	@Override
	protected void after() {
		close();
	}

	private void open() throws SocketException {
		port = new OSCPortIn(portNumber);
		port.addListener(".*", (time, m) -> messages.add(m));
		port.startListening();
	}

	/** Registers this listener with the pen server on the port as the client app "testApp", confirmed. */
	public void registerWithPenServer(int serverPort) throws Exception {
		OSCPortOut out = new OSCPortOut(InetAddress.getLoopbackAddress(), serverPort);
		out.send(new OSCMessage("/anoto/register/request", new Object[] { "127.0.0.1", portNumber, "testApp" }));
		out.close();
		Assert.assertNotNull("registration not confirmed", next("/anoto/register/confirm", 5000));
	}

	/** The next message whose address and arguments, joined by spaces, contain the text; null after the timeout. */
	public OSCMessage next(String text, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		OSCMessage m;
		while ((m = messages.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null)
			if (toString(m).contains(text)) return m;
		return null;
	}

	/** Every message received within the time, as text. */
	public List<String> drain(long millis) throws InterruptedException {
		Thread.sleep(millis);
		List<String> texts = new ArrayList<String>();
		OSCMessage m;
		while ((m = messages.poll()) != null) texts.add(toString(m));
		return texts;
	}

	public static String toString(OSCMessage m) {
		String args = Arrays.deepToString(m.getArguments());
		return m.getAddress() + " " + args.substring(1, args.length() - 1).replace(",", "");
	}

	@Override
	public void close() {
		port.stopListening();
		port.close();
	}
}
