// Stand-in for the host programs the paper server talks to over OSC: the synth patch that
// Player drives on 127.0.0.1:6666 and the client apps on 127.0.0.1:1234 (or a registered
// client's port). It prints every message it receives and, as the synth patch does, answers
// "/paperserver/player status" with "/paperserver/player connected" to the server.
// Usage: java oscpeer.OSCPeer [port ...]   (default: 6666 1234; server: -Doscpeer.server=4321)
package oscpeer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPacket;
import com.illposed.osc.OSCPortOut;
import com.illposed.osc.utility.OSCByteArrayToJavaConverter;

public class OSCPeer {

	public static void main(String[] args) throws Exception {
		if (args.length == 0)
			args = new String[] { "6666", "1234" };
		final int server = Integer.getInteger("oscpeer.server", 4321);
		for (String a : args) {
			final int port = Integer.parseInt(a);
			// whole datagrams are read (javaosc's OSCPortIn stops at 1536 bytes, less than a long stroke's features)
			final DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
			new Thread() {
				public void run() {
					byte[] buffer = new byte[65536];
					OSCByteArrayToJavaConverter converter = new OSCByteArrayToJavaConverter();
					while (true) {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						try {
							socket.receive(packet);
						} catch (IOException e) {
							return;
						}
						OSCPacket p = converter.convert(buffer, packet.getLength());
						if (p instanceof OSCMessage)
							received(port, server, (OSCMessage) p);
					}
				}
			}.start();
			System.out.println("listening on 127.0.0.1:" + port);
		}
	}

	private static void received(int port, int server, OSCMessage m) {
		StringBuilder line = new StringBuilder(port + " " + m.getAddress());
		for (Object o : m.getArguments())
			line.append(' ').append(o);
		System.out.println(line);
		Object[] as = m.getArguments();
		if ("/paperserver/player".equals(m.getAddress()) && as.length > 0 && "status".equals(as[0])) {
			try {
				OSCPortOut out = new OSCPortOut(InetAddress.getLoopbackAddress(), server);
				out.send(new OSCMessage("/paperserver/player", new Object[] { "connected" }));
				out.close();
				System.out.println(port + " answered /paperserver/player connected");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
