// Stand-in for the handwriting-recognition server that TestHR talks to (an outside program), written
// for this project. It recognises nothing: it keeps what HRRecognitionClient sends and answers
// /anoto/answer from it at the end of each word (after each stroke too in continuous mode): the
// candidate words of a word-list request, else the recognition type and the number of points
// received, e.g. "ENGLISH 42 points". Start: java hrserver.HRServer [port, default 5103]
package hrserver;

import java.net.InetAddress;
import java.util.Date;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;
import com.illposed.osc.OSCPortOut;

import fr.weldalor.insitu.pen.recognition.text.HRRecognitionClient.HRType;

public class HRServer implements OSCListener {

	private OSCPortOut client;
	private boolean continuous;
	private Object[] words = new Object[0];
	private HRType type = HRType.ENGLISH;
	private int points;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5103;
		OSCPortIn in = new OSCPortIn(port);
		in.addListener("/anoto/.*", new HRServer());
		in.startListening();
		System.err.println("HR server stand-in listening on port " + port);
	}

	public synchronized void acceptMessage(Date time, OSCMessage m) {
		Object[] args = m.getArguments();
		System.err.println("HR server stand-in received " + m.getAddress() + " (" + args.length + " arguments)");
		try {
			switch (m.getAddress()) {
				case "/anoto/connect":
					client = new OSCPortOut(InetAddress.getByName((String) args[0]), (Integer) args[1]);
					break;
				case "/anoto/disconnect":
					client = null;
					break;
				case "/anoto/startword":
					continuous = (Integer) args[0] == 1;
					type = HRType.values()[(Integer) args[1]];
					words = java.util.Arrays.copyOfRange(args, 2, args.length);
					points = 0;
					break;
				case "/anoto/stroke":
					points += args.length / 2;
					if (continuous) answer();
					break;
				case "/anoto/endword":
					answer();
					break;
			}
		} catch (Exception e) {
			System.err.println("HR server stand-in: " + e);
		}
	}

	private void answer() throws Exception {
		if (client == null) return;
		Object[] answer = type == HRType.WORD_LIST && words.length > 0 ? words
				: new Object[] { type + " " + points + " points" };
		client.send(new OSCMessage("/anoto/answer", answer));
	}
}
