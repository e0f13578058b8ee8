package fr.weldalor.insitu;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;

/**
 * Test helper: an OSC listener on 127.0.0.1 that keeps every message it receives,
 * to check what the program sends.
 */
public class OSCCapture implements AutoCloseable {

	private final OSCPortIn port;
	private final LinkedBlockingQueue<OSCMessage> messages = new LinkedBlockingQueue<OSCMessage>();

	public OSCCapture(int portNumber) throws SocketException {
		port = new OSCPortIn(portNumber);
		port.addListener(".*", (time, m) -> messages.add(m));
		port.startListening();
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
