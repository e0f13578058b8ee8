/*
 * Demo window that collects pen strokes from the pen server, sends them word by word to a
 * handwriting recognition server and prints each result. main opens the frame, connects the
 * recognition client with continuous recognition off, then registers with the pen server for "*".
 * penDown splits input into words by time. A pen down more than TIMETHRESHOLD ms after the last
 * pen activity sends the collected path and an end-of-word marker, draws the path and starts the
 * next word. penMoved and penUp extend the path, and _strokes and _lastTimeDown are the state
 * these callbacks share.
 */
package fr.weldalor.insitu.pen.test;

import fr.weldalor.insitu.pen.client.OSCPenEventManager;
import fr.weldalor.insitu.pen.client.event.PenConnectionListener;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.client.event.PenListener;
import fr.weldalor.insitu.pen.client.event.ServerEvent;
import fr.weldalor.insitu.pen.client.event.ServerListener;
import fr.weldalor.insitu.pen.recognition.text.HREvent;
import fr.weldalor.insitu.pen.recognition.text.HRListener;
import fr.weldalor.insitu.pen.recognition.text.HRRecognitionClient;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * How to use the HRRecognitionClient and receive HREvents
 */
public class TestHR extends JFrame implements HRListener, PenListener, PenConnectionListener, ServerListener{
	/**
	 * Assigned in main before the pen listeners are attached, so penDown finds it set.
	 */
	private static HRRecognitionClient _recogClient;
	
	// Hosts and listening ports can be set with -Dtesthr.server, -Dtesthr.client, -Dtesthr.client.hrPort
	// and -Dtesthr.client.penPort (on one machine, the listening ports must differ from the servers').
	private static final String _serverIP = System.getProperty("testhr.server", "192.168.1.101");
	private static final int _serverHRPort = 5103;
	private static final int _serverPenPort = 3333;
	private static final String _clientIP = System.getProperty("testhr.client", "192.168.1.102");
	/**
	 * The defaults reuse the server's port numbers crosswise: the HR listener takes 3333 and the
	 * pen listener 5103.
	 */
	private static final int _clientHRPort = Integer.getInteger("testhr.client.hrPort", 3333);
	private static final int _clientPenPort = Integer.getInteger("testhr.client.penPort", 5103);
	private GeneralPath _strokes;
	/**
	 * Wall-clock milliseconds of the last pen down, move or up, held as a double.
	 */
	private double _lastTimeDown;
	/**
	 * Gap in milliseconds after which a pen down starts a new word.
	 */
	private static final int TIMETHRESHOLD = 1000;
	/**
	 * Together with ANOTOMAXY, divides the canvas size in drawShape to map incoming coordinates
	 * onto the canvas; with a canvas 1110 pixels wide, x scales by 0.2, so x 2775 lands at 555.
	 */
	private static final float ANOTOMAXX = 5550;
	private static final float ANOTOMAXY = 7920;
	private Canvas _canvas;

	public TestHR(){
		this.addWindowListener(new WindowListener(){

			public void windowActivated(WindowEvent e) {
				
			}

			public void windowClosed(WindowEvent e) {
				
			}

			// Closing the window ends the whole program.
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}

			public void windowDeactivated(WindowEvent e) {
				
			}

			public void windowDeiconified(WindowEvent e) {
				
			}

			public void windowIconified(WindowEvent e) {
				
			}

			public void windowOpened(WindowEvent e) {
				
			}
			
		});
		this.setSize(new Dimension(1280,800));
		this._canvas = new Canvas();
		this._canvas.setBackground(Color.WHITE);
		this.add(_canvas);
		this.setVisible(true);
		this.setResizable(false);
		
	}

	/**
	 * What to do when an HREvent is received, i.e. a string.
	 * toString of an HREvent prints the received String result
	 */
	public void resultArrived(HREvent e) {
		System.out.println(e.toString());
	}
	
	public static void main(String[] args){
		
		TestHR test = new TestHR();
		
		//create the recog client
		_recogClient = new HRRecognitionClient(
				_serverIP,// serverIP, 
				_serverHRPort,// serverPort, 
				_clientIP,// clientIP, 
				_clientHRPort // clientPort, 
				);
		
		// register the test as an HR listener
		_recogClient.addHRListener(test);
		// disable continuous recognition
		_recogClient.setContinuousRecognition(false);
		
		//connect with the server
		try {
			_recogClient.connect();
		} catch (IOException e) {
			// A failed connection exits with status 1 before any pen listener is attached.
			System.err.println(e.getMessage());
			System.exit(1);
		}
		
		OSCPenEventManager.getInstance().addPenListener(test);
		OSCPenEventManager.getInstance().addPenConnectionListener(test);
		System.err.println("Asking sources to server");
		// Registers directly for "*"; this object is not added as a server listener here, so
		// receivedSourcesList does not drive registration in this demo.
		if(!OSCPenEventManager.getInstance().registerWithServer(_serverIP, _serverPenPort, _clientIP, _clientPenPort, "TestHR2","*"))
			JOptionPane.showMessageDialog(test, "Could not register to server...");
		else
			System.err.println("connected...");
	}

	public void unregisterConfirmed(ServerEvent event) {
		
	}

	public void receivedPensList(ServerEvent event) {
		System.err.println("Received pens list:");
		for(String[] pens :  event.getPens().values()){
			for(String pen : pens)
				System.err.print(pen+" ");
		}
		System.err.println();
	}

	public void receivedSourcesList(ServerEvent event) {
		System.err.println("Received sources list:");
		System.err.println(event);
		String source = "*";
		if(event.getSources().length>0)
			source = event.getSources()[0];
		System.err.println("Try to register with server (with first source only: "+source+" )");
		if(OSCPenEventManager.getInstance().registerWithServer("localhost", 3333, "localhost", 4338, "TestHR",source))
			System.err.println("Succesfully asked connection to server");
		
	}

	public void registrationConfirmed(ServerEvent event) {
		System.err.println("Got registration confirmation from server with pens:");
		for(String[] pens :  event.getPens().values()){
			for(String pen : pens)
				System.err.print(pen+" ");
		}
		System.err.println();
		
	}

	public void sourceAdded(ServerEvent event) {
		System.err.println("Received source added:");
		System.err.println(event.getSources()[0]);
		
	}

	public void sourceRemoved(ServerEvent event) {
		System.err.println("Received source removed:");
		System.err.println(event.getSources()[0]);
		
	}

	public void penConnected(PenEvent event) {
		
	}

	public void penDisconnected(PenEvent event) {
		
	}

	public void penEnteredProximity(PenEvent event) {
		
	}

	public void penExitedProximity(PenEvent event) {
		
	}

	public void penHovered(PenEvent event) {
		
	}

	public void penDown(PenEvent event) {
		
		// A temporary context from getGraphics, disposed at the end; what is drawn with it is not
		// kept across repaints.
		Graphics2D graphics = (Graphics2D) this._canvas.getGraphics();
		
		// The very first pen down starts a path and a word but sends nothing.
		if(this._strokes==null){
			try {
				// creates strokes
				this._strokes = new GeneralPath();
				this._strokes.moveTo(event.getX(), event.getY());
				//sends "start word" to the HR component
				_recogClient.sendStartWord(HRRecognitionClient.HRType.ENGLISH);
				graphics.clearRect(0,0,_canvas.getWidth(),_canvas.getHeight());
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
		}
		else if(System.currentTimeMillis()-this._lastTimeDown>TIMETHRESHOLD){
			// a new penDown (threshold exceeded)
			try {
				graphics.clearRect(0,0,_canvas.getWidth(),_canvas.getHeight());
				//sends the strokes collected
				this._recogClient.sendStroke(this._strokes, 0, 0);
				//sends the end of the word to the HR component
				_recogClient.sendEndWord();
				drawShape(graphics);
				
				// re-init
				this._strokes = new GeneralPath();
				this._strokes.moveTo(event.getX(), event.getY());
				_recogClient.sendStartWord(HRRecognitionClient.HRType.ENGLISH);
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
		}
		else
			this._strokes.moveTo(event.getX(), event.getY());
		// Moves and ups also update this, so the gap is measured from the last pen activity, not
		// the last down.
		this._lastTimeDown = System.currentTimeMillis();
		if(graphics!=null)
			graphics.dispose();
	}
	/**
	 * Just draw the shape, the strokes that have been entered sofar.
	 * @param graphics
	 */
	private void drawShape(Graphics2D graphics) {
		// Transforms _strokes itself rather than a copy, so the path is in canvas scale after this
		// call.
		AffineTransform at = new AffineTransform();
		at.scale(this._canvas.getWidth()/ANOTOMAXX, this._canvas.getHeight()/ANOTOMAXY);
		this._strokes.transform(at);
		graphics.draw(this._strokes);
		
	}

	public void penMoved(PenEvent event) {
		// A move before any down starts the path with moveTo instead of drawing a line.
		if(this._strokes!=null)
			this._strokes.lineTo(event.getX(), event.getY());
		else{
			this._strokes = new GeneralPath();
			this._strokes.moveTo(event.getX(), event.getY());
		}
		this._lastTimeDown = System.currentTimeMillis();
		
	}

	public void penUp(PenEvent event) {
		if(this._strokes!=null)
			this._strokes.lineTo(event.getX(), event.getY());
		else{
			// As in penMoved, an up with no path yet starts one.
			this._strokes = new GeneralPath();
			this._strokes.moveTo(event.getX(), event.getY());
		}
		this._lastTimeDown = System.currentTimeMillis();
		
	}

}
