/*
 * Sends pen strokes to a handwriting recognition server over OSC and relays the server's answers
 * to registered listeners. connect must be called first: it opens an outgoing port to the server,
 * listens on the client port, and announces the client's host and port. Before connect and after
 * disconnect, every send method returns without sending. Start-word, stroke and end-word requests
 * each go out as their own OSC message, in call order. Each answer becomes an HREvent passed to
 * every listener.
 */
package fr.weldalor.insitu.pen.recognition.text;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;
import com.illposed.osc.OSCPortOut;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Vector;

public class HRRecognitionClient implements OSCListener{

	//Types of recognition
	public enum HRType {ENGLISH, WORD_LIST, NUMBER, EMAIL, WEB_ADDRESS};
	
	/**
	 * Only ANSWER_ADDRESS is listened on; the other addresses are used for sending.
	 */
	private static String	START_WORD_ADDRESS = "/anoto/startword",
							END_WORD_ADDRESS = "/anoto/endword",
							STROKE_ADDRESS = "/anoto/stroke",
							CONNECT_ADDRESS = "/anoto/connect",
							DISCONNECT_ADDRESS = "/anoto/disconnect",
							ANSWER_ADDRESS = "/anoto/answer";
							
	private String serverHost = null;
	private int serverPort;
	private String clientHost = null;
	private int clientPort;
	/**
	 * Sent as 1 or 0 with each start-word message, so a change takes effect at the next start.
	 */
	private boolean continuousRecognition = false;
	
	/**
	 * Notified in registration order; a listener added twice is notified twice.
	 */
	private Vector<HRListener> hrlisteners = new Vector<>();
	
	
	/**
	 * 
	 * @param host the server host
	 * @param port the server port
	 * @param listeningHost the listening host 
	 * @param listeningPort the listening port 
	 */
	public HRRecognitionClient(String host, int port, String listeningHost, int listeningPort, boolean continuousRecognition){
		this.serverHost = host;
		this.serverPort = port;
		
		this.clientHost = listeningHost;
		this.clientPort = listeningPort;
		
		this.continuousRecognition = continuousRecognition;
	}
	
	public HRRecognitionClient(String host, int port, String listeningHost, int listeningPort){
		this(host, port, listeningHost, listeningPort, false);
	}
	
	private OSCPortOut outPort = null;
	private OSCPortIn inPort = null;
	
	public void addHRListener(HRListener listener){
		hrlisteners.add(listener);
	}
	
	public void setContinuousRecognition(boolean continuous){
		this.continuousRecognition = continuous;
	}
	
	/**
	 * Can be called again to reconnect, because ports left from an earlier call are closed first
	 * so the client port can be bound again. Fails with IOException if the host cannot be resolved
	 * or a port cannot be opened.
	 */
	public void connect() throws IOException{
		
		//Release ports left from an earlier connect
		if(inPort != null){
			inPort.stopListening();
			inPort.close();
			inPort = null;
		}
		if(outPort != null){
			outPort.close();
			outPort = null;
		}
		
		//Connect to server
		outPort = new OSCPortOut(InetAddress.getByName(serverHost), serverPort);
		//Create listening port
		inPort = new OSCPortIn(clientPort);
		// Answers from the server are handled by acceptMessage.
		inPort.addListener(ANSWER_ADDRESS, this);
		inPort.startListening();
		
		//Send connect command
		OSCMessage mess = new OSCMessage();
		mess.setAddress(CONNECT_ADDRESS);
		// Tells the server where to send answers; clientHost is sent as given.
		mess.addArgument(clientHost);
		mess.addArgument(clientPort);
		
		outPort.send(mess);
	}
	
	/**
	 * Does nothing if the client was never connected. The disconnect command is sent before the
	 * out port is closed, because it travels through that port.
	 */
	public void disconnect() throws IOException{
		if(outPort == null){
			return;
		}
		
		//Send disconnect command
		OSCMessage mess = new OSCMessage();
		mess.setAddress(DISCONNECT_ADDRESS);
		
		outPort.send(mess);
		outPort.close();
		outPort = null;
		
		if(inPort != null){
			inPort.stopListening();
			inPort.close();
			inPort = null;
		}
	}
	
	public void sendStartWord(HRType type) throws IOException{
	
		if(outPort == null){
			return;
		}
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress(START_WORD_ADDRESS);
		// The continuous flag comes first, then the type as its enum ordinal; for example, EMAIL
		// sends 3, so reordering HRType changes what the server receives.
		mess.addArgument(continuousRecognition ? 1 : 0);
		mess.addArgument(type.ordinal());
		
		outPort.send(mess);
	}
	
	/**
	 * Uses the same header as sendStartWord with WORD_LIST (ordinal 1), then adds each word as its
	 * own argument; a null array throws NullPointerException.
	 */
	public void sendStartWordFromList(String[] words) throws IOException{
		
		if(outPort == null){
			return;
		}
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress(START_WORD_ADDRESS);
		mess.addArgument(continuousRecognition ? 1 : 0);
		mess.addArgument(HRType.WORD_LIST.ordinal());
		
		for(String word : words){
			mess.addArgument(word);
		}
		
		outPort.send(mess);
	}
	
	/**
	 * Carries no arguments; only the address signals the end.
	 */
	public void sendEndWord() throws IOException{
		
		if(outPort == null){
			return;
		}
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress(END_WORD_ADDRESS);
		
		outPort.send(mess);
	}
	
	/**
	 * Each stroke becomes one message of flattened x, y integers.
	 */
	public void sendStroke(Shape shape, int offx, int offy) throws IOException{
		
		if(outPort == null){
			return;
		}
		
		OSCMessage mess = new OSCMessage();
		mess.setAddress(STROKE_ADDRESS);
		
		//Get the points of the shape
		Vector<Integer> points = getPointsFromShape(shape, offx, offy);
		for(Integer i : points){
			mess.addArgument(i);
		}
		
		outPort.send(mess);
	}
	
	/**
	 * Translates by the negated offset, so a point at (105, 40) with offset (100, 30) yields 5,
	 * 10. Only the first coordinate pair of each segment is kept, rounded to the nearest integer.
	 */
	private Vector<Integer> getPointsFromShape(Shape shape, int offx, int offy){
		
		AffineTransform at = new AffineTransform();
		at.translate(-offx, -offy);
		
		//Get path iterator
		PathIterator path = shape.getPathIterator(at);
		
		// currentSegment may write up to three points, so the array needs six slots.
		double[] coords = new double[6];
		
		Vector<Integer> coordinates = new Vector<>();
		while (!path.isDone()) {
			path.currentSegment(coords);
			coordinates.add((int)Math.round(coords[0]));
			coordinates.add((int)Math.round(coords[1]));
			path.next();
		}
		
		return coordinates;
	}
	
	/**
	 * Disconnects when the object is garbage-collected; any IOException is only printed.
	 */
	@Override
	protected void finalize(){
		
		try {
			disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void acceptMessage(Date date, OSCMessage message) {
		
		// An answer with no arguments is ignored, and every argument is cast to String.
		Object[] args = message.getArguments();
		if(args.length >= 1){
			//First argument is the result, the others are alternatives
			String result = (String) args[0];
			HREvent event = new HREvent(result);
			for(int i = 1; i < args.length; i++){
				event.addAlternativeResult((String)args[i]);
			}
			
			//Notify all listeners
			for(HRListener listener : hrlisteners.toArray(new HRListener[0])){
				listener.resultArrived(event);
			}
		}
	}
}
