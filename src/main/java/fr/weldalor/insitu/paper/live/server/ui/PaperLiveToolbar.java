/*
 * Swing toolbar that lets the user drive an OSCPaperServer: turning it on and off, switching mouse
 * mode, auto mode and log storage, opening network settings, and showing whether a pen is
 * connected. Every clickable toggle routes through the single actionPerformed, which dispatches on
 * the action command string. The autoMode flag and the mouse-mode toggle's selection are shared
 * state read by setPenStatus, which may activate or deactivate the server when a pen connects or
 * disconnects. The server can call activate, deactivate and setMouseModeStatus to bring the
 * toggles in line with its own state.
 */
package fr.weldalor.insitu.paper.live.server.ui;

import fr.weldalor.insitu.paper.event.PMultiplePensEventManager;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class PaperLiveToolbar extends JToolBar implements ActionListener{

	/**
	 * Icons are loaded by file path, so this folder is resolved against the process working
	 * directory.
	 */
	private static final String ICONS_FOLDER      = "res/icons/toolbar/";

	/**
	 * Action command strings that actionPerformed matches to tell the buttons apart.
	 */
	private static final String ACTIVATE_BUTTON  = "activate";
	private static final String MODE_BUTTON      = "mode";
	private static final String INTERFACE_BUTTON = "interface";
	private static final String NETWORK_BUTTON  =  "network";
	private static final String LOG_BUTTON = "log";

	private OSCPaperServer parent;
	
	JToggleButton activateButton,interfaceButton,modeButton,logButton;
	
	private JButton networkButton;
	/**
	 * Display only: it gets an icon but no listener or command, so clicking it does nothing.
	 */
	private JButton penStatus;
	/**
	 * Mirrors modeButton's selection; both start true, because modeButton is created selected from
	 * this value.
	 */
	private boolean autoMode = true;
	
	/**
	 * parent is still null while addTools runs, which is harmless because addTools only builds
	 * widgets and registers listeners.
	 */
	public PaperLiveToolbar(OSCPaperServer parent){
		super();
		addTools();
		this.parent = parent;
	}
	
	// Actions
	// -----------------------------------------------

	private void addTools(){
		activateButton = new JToggleButton("Activate",false);
		activateButton.setIcon(new ImageIcon(ICONS_FOLDER + "on-icon.png"));
		activateButton.setPressedIcon(new ImageIcon(ICONS_FOLDER + "off-icon.png"));
		activateButton.setSelectedIcon(new ImageIcon(ICONS_FOLDER + "off-icon.png"));
		activateButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		activateButton.setHorizontalTextPosition(AbstractButton.CENTER);
		activateButton.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
		add(activateButton);
		
		interfaceButton = new JToggleButton("Mouse Mode");
		interfaceButton.setIcon(new ImageIcon(ICONS_FOLDER + "mouse-icon-1.png" ));
		interfaceButton.setSelectedIcon(new ImageIcon(ICONS_FOLDER + "mouse-icon-2.png"));
		interfaceButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		interfaceButton.setHorizontalTextPosition(AbstractButton.CENTER);
		interfaceButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		add(interfaceButton);
		
		modeButton = new JToggleButton("Auto Mode", autoMode);
		modeButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		modeButton.setHorizontalTextPosition(AbstractButton.CENTER);
		modeButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		add(modeButton);
		
		logButton = new JToggleButton("Log");
		logButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		logButton.setHorizontalTextPosition(AbstractButton.CENTER);
		logButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		add(logButton);
		
		penStatus = new JButton("Pen Status");
		penStatus.setIcon(new ImageIcon(ICONS_FOLDER + "pen-disconnected-icon-2.png"));
		penStatus.setVerticalTextPosition(AbstractButton.BOTTOM);
		penStatus.setHorizontalTextPosition(AbstractButton.CENTER);
		penStatus.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		add(penStatus);

		addSeparator();
		
		networkButton = new JButton("Network");
		networkButton.setIcon(new ImageIcon(ICONS_FOLDER + "network-icon-2.png"));
		networkButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		networkButton.setHorizontalTextPosition(AbstractButton.CENTER);
		networkButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		add(networkButton);
		
		// Add action listener
		activateButton.addActionListener(this);
		activateButton.setActionCommand(ACTIVATE_BUTTON);
		networkButton.addActionListener(this);
		networkButton.setActionCommand(NETWORK_BUTTON);
		interfaceButton.addActionListener(this);
		interfaceButton.setActionCommand(INTERFACE_BUTTON);
		modeButton.addActionListener(this);
		modeButton.setActionCommand(MODE_BUTTON);
		logButton.addActionListener(this);
		logButton.setActionCommand(LOG_BUTTON);
		
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals(ACTIVATE_BUTTON)){
			JToggleButton but = (JToggleButton)e.getSource();
			// Turning off switches mouse mode off on the server before deactivating it, then
			// clears the mouse toggle so it does not stay selected while the server is off.
			if (but.isSelected()) 
				parent.activate();
			else{
				parent.mouseMode(false);
				parent.deactivate();
				interfaceButton.setSelected(false);
			}
		}else if(e.getActionCommand().equals(INTERFACE_BUTTON)){
			// Selecting mouse mode switches the server on if it is off. Deselecting switches it
			// off only while no pen is connected, so a live pen keeps the server running.
			if(interfaceButton.isSelected() && !parent.isActivated()){
				// We had OSC commands entry
				parent.activate();
			}else if(!interfaceButton.isSelected() && !PMultiplePensEventManager.isPenConnected()){
				// We deactivat both OSC commands entry adn pemLive device
				parent.deactivate();
			}
			// In both cases the server's mouse mode then follows the toggle.
			parent.mouseMode(((JToggleButton)e.getSource()).isSelected());
		}else if(e.getActionCommand().equals(NETWORK_BUTTON)){
			parent.networkProperties();
		}else if(e.getActionCommand().equals(MODE_BUTTON)){
			JToggleButton but = (JToggleButton)e.getSource();
			// Only records the choice; it takes effect the next time setPenStatus runs.
			autoMode = but.isSelected();
		}else if(e.getActionCommand().equals(LOG_BUTTON)){
			OSCPaperServer.getOscLivePaper().setStoreLogs(logButton.isSelected());
		}
	}
	
	//FIXME Better way to do it
	public void setPenStatus(boolean status){
		// With auto mode on, a connect turns an inactive server on. Neither branch changes
		// activateButton itself.
		if(status){
			penStatus.setIcon(new ImageIcon(ICONS_FOLDER + "pen-connected-icon-2.png"));
			if(autoMode && !parent.isActivated()){
				// Auto activation
				parent.activate();
			}
		}else{
			penStatus.setIcon(new ImageIcon(ICONS_FOLDER + "pen-disconnected-icon-2.png"));
			// On pen loss, auto deactivation happens only while mouse mode is not selected.
			if(autoMode && !interfaceButton.isSelected() && parent.isActivated()){
				// Auto deactivation
				parent.deactivate();
			}
		}
	}
	
	/**
	 * setSelected on a Swing toggle does not fire an ActionEvent, so this only syncs the button
	 * and never re-enters actionPerformed.
	 */
	public void activate(){
		if(!activateButton.isSelected())
			activateButton.setSelected(true);
	}

	/**
	 * Besides clearing the toggle, this forces mouse mode off on both the server and
	 * interfaceButton.
	 */
	public void deactivate(){
		if(activateButton.isSelected())
			activateButton.setSelected(false);
		parent.mouseMode(false);
		interfaceButton.setSelected(false);
	}

	public boolean isMouseMode() {
		return interfaceButton.isSelected();
	}

	public void setMouseModeStatus(boolean b) {
		interfaceButton.setSelected(b);		
	}
}
