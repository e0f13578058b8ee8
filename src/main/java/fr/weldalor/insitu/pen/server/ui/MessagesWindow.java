/*
 * Shows log lines in a scrolling read-only text area inside a dialog that is placed directly below
 * a parent frame, with the same width and a fixed height. The position is computed once in the
 * constructor and again every time the dialog is shown, so it follows the parent. Closing the
 * dialog calls messagesClosed on the parent, which must therefore be a PenEventServerApp.
 * logMessage(String) appends one line; the OSC overload does nothing here, so subclasses can react
 * to pen messages.
 */
package fr.weldalor.insitu.pen.server.ui;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.pen.server.dispatchers.Logger;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class MessagesWindow extends JDialog implements Logger {
	
	static final public int HEIGHT = 350;

	protected JTextArea messagesArea;
	protected WindowAdapter closeListener;
	private JFrame parent;
	
	public MessagesWindow(final JFrame parent) {
		// Has no owner frame; parent is kept only to position the dialog and to receive the close
		// callback.
		super((Frame)null, "Messages");
		
		this.parent = parent;
		
		this.messagesArea = new JTextArea();
		
		JScrollPane scrollPane = new JScrollPane(messagesArea,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		messagesArea.setEditable(false);
		
		this.add(scrollPane);
		// Same x and width as the parent, top edge 4 pixels under the parent's bottom, e.g. a
		// parent at y 100 and 300 tall gives y 404.
		this.setBounds((int)parent.getBounds().getX(), 
				(int)parent.getBounds().getMaxY()+4, 	
				(int)parent.getBounds().getWidth(),
				HEIGHT);
		
		// Kept in a protected field so a subclass can remove it and install its own.
		closeListener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				((PenEventServerApp)parent).messagesClosed();
			}
		};
		this.addWindowListener(closeListener);		
	}

	/**
	 * Places the window below the parent frame before showing it
	 */
	public void setVisible(boolean b) {
		if (b) {
			this.setBounds((int)parent.getBounds().getX(), 
					(int)parent.getBounds().getMaxY()+4, 
					(int)parent.getBounds().getWidth(),
					HEIGHT);
		}
		super.setVisible(b);
	}

	@Override
	public void logMessage(String message) {
		messagesArea.append(message+"\n");
	}
	
	public void logMessage(OSCMessage message) {
		// can be overridden in subclasses
	}

}
