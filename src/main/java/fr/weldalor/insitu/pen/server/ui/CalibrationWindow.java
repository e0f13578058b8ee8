/*
 * Guides pen calibration in an editable message area, driven by two inputs: keys typed into the
 * area and pen-down OSC messages passed to logMessage. Showing or hiding the window resets all
 * state and prints the instructions. Enter then reads the starting page number. The next three
 * pen-down messages record the upper-left, upper-right and lower-left corners, which give the page
 * width and height. Each further press prints one page line for the config file. Key handling and
 * logMessage share the mode field, which holds the current step.
 */
package fr.weldalor.insitu.pen.server.ui;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.pen.protocols.OSCProtocol;
import fr.weldalor.insitu.pen.server.dispatchers.Logger;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * A window that guides the user to calibrate the interactive pen.
 * The user has to follow the instructions written into the message area.
 */
public class CalibrationWindow extends MessagesWindow implements Logger, OSCProtocol {

	/**
	 * Width and height in pen coordinates, derived from the recorded corners.
	 */
	private double page_height = 0;
	private double page_width = 0;
	/**
	 * Page number printed on the next config line, advanced after each printed line.
	 */
	private int pageCnter = 0;
	
	
	private Point upperLeft;
	private Point upperRight;
	private Point lowerLeft;
	
	/**
	 * Steps of the calibration, in order; logMessage and the key listener advance mode through
	 * these values.
	 */
	public final static int definePageNumber = 0;
	public final static int defineUpperLeft = 1;
	public final static int defineUpperRight = 2;
	public final static int defineLowerLeft = 3;
	public final static int calibrationHead = 4;
	public final static int calibrationBody = 5;
	
	int mode = definePageNumber;
	
	public CalibrationWindow(final JFrame parent) {
		super(parent);
		
		// Made editable, unlike the read-only base area, so the user can type the page number
		// here.
		messagesArea.setEditable(true);
		
		// Swaps the base close listener, which calls messagesClosed, for one that calls
		// calibrationClosed; removing it first keeps both from firing.
		removeWindowListener(closeListener);
		closeListener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				((PenEventServerApp)parent).calibrationClosed();
			}

			
		};
		this.addWindowListener(closeListener);
		
		messagesArea.addKeyListener(new KeyListener() {
						
			@Override
			public void keyTyped(KeyEvent e) {
				
			}
			
			@Override
			public void keyReleased(KeyEvent e) {
				// R steps mode back one and cuts the text from two characters before the last ".
				// ", which drops the digit of the last numbered step.
				if (e.getKeyCode() == KeyEvent.VK_R) {
					
					if (mode == definePageNumber){
						//nothing to do
					}
					else {
						mode--;						
						//delete the last step's text
						
						if (messagesArea.getText() != null && messagesArea.getText().contains(". ")) { //we dont want to delete the whole text ;-)
							messagesArea.setText(messagesArea.getText().substring(0,
								messagesArea.getText().lastIndexOf(". ")-2));
						}
					}
				}
				else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					
					if (mode == definePageNumber) {
						
						// The entered number is everything after the last "s \n", which ends the
						// instruction line; the +3 skips that marker. Non-numeric input makes
						// parseInt throw, so mode stays unchanged.
						String enteredNumber = messagesArea.getText().
							substring(messagesArea.getText().lastIndexOf("s \n")+3, messagesArea.getText().length());
						System.out.println("enteredNumber : "+enteredNumber);
						
						pageCnter = Integer.parseInt(enteredNumber.trim());
						
						messagesArea.append("1. step: point to the upper left side of one sheet of paper.\n ");
						mode = defineUpperLeft;
					}
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				
			}
		});
	}


	/**
	 * Resets the calibration
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Runs after every show or hide, so each time the window appears a new calibration starts
		// and the header is appended again.
		resetCalibration();
	}
	
	public void resetCalibration() {
		mode = definePageNumber;
		page_height = 0;
		page_width = 0;
		pageCnter = 1;
		upperLeft = null;
		upperRight = null;
		lowerLeft = null;
		
		if (mode == definePageNumber) {
			messagesArea.append("Calibration Mode: \n ");
			messagesArea.append("------------------ \n ");	
			messagesArea.append("Type the page number to begin with. Hit return afterwards \n");
		}
	}

	@Override
	public void logMessage(OSCMessage mess) {
		String addr = mess.getAddress();
		Object[] args = mess.getArguments();
		// Only pen-down messages with more than nine arguments count; arguments 4 and 5 are read
		// as the integer x and y of the press.
		if (addr.equals("/anoto/pen/down") && args.length > 9 ) {
			String str = mess.getAddress();
			for (Object s : mess.getArguments())
				str += " " + s;

			switch (mode) {
				case defineUpperLeft:
					messagesArea.append(str+"\n\n");
					mode = defineUpperRight;
					upperLeft = new Point((Integer)args[4], (Integer)args[5]);
					messagesArea.append("2. step: point ot the upper right side of the sheet of paper.\n");
					break;
				case defineUpperRight:
					messagesArea.append(str+"\n\n");
					if (upperLeft != null) {
						upperRight = new Point((Integer)args[4], (Integer)args[5]);
						// Width is the x distance between the top corners, e.g. 200 and 1200 give
						// 1000.
						page_width = (upperRight.x - upperLeft.x);
						messagesArea.append("calculated width: "+page_width+"\n");
						messagesArea.append("3. step: point ot the lower left side of the sheet of paper.\n");
					}
					else {
						System.out.println("ERROR: upperLeft Point is null");
						mode = defineUpperRight;
						
					}
					mode = defineLowerLeft;
					break;
				case defineLowerLeft:
					messagesArea.append(str+"\n\n");
					if (upperLeft != null) {
						lowerLeft = new Point((Integer)args[4], (Integer)args[5]);
						// Height is lowerLeft.y minus upperLeft.y, e.g. 100 and 900 give 800: y
						// grows downwards on the pens' pages.
						page_height = (lowerLeft.y - upperLeft.y);
						messagesArea.append("calculated height: "+page_height+"\n");
						mode = calibrationHead;
						messagesArea.append("\n *** Copy the following into the config file. Point to the upper left corner of every page *** \n");
					}
					else {
						System.out.println("ERROR: upperLeft Point is null");
						mode = defineLowerLeft;
					}
					
					break;
				// The first press after calibration prints the notebook header and a line for the
				// starting page, using the stored upper-left corner rather than this press's
				// position.
				case calibrationHead:
					messagesArea.append("@ NotebookName "+page_width+" "+page_height+"\n");	
					messagesArea.append("PageNumber"+pageCnter+" "+upperLeft.getX()+" "+upperLeft.getY()+"\n");
					pageCnter++;
					mode = calibrationBody;
					break;
				// Each later press prints the next page number with its own coordinates, e.g.
				// starting page 5 gives lines for 5, then 6, 7 and so on.
				case calibrationBody: 
					messagesArea.append("PageNumber"+pageCnter+" "+((Integer)args[4]).doubleValue()+" "+
						((Integer)args[5]).doubleValue()+"\n");
					pageCnter++;
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void logMessage(String msg) {
		// no need for that
	}

	@Override
	public int getServerPort() {
		// Returns 0 and ignores setServerPort, since this window only listens.
		return 0; // not used
	}

	@Override
	public void setServerPort(int port) {
		// not used
	}

}
