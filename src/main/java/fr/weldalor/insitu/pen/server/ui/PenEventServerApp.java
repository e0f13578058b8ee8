/*
 * Builds a Swing window that lets a user switch pen input devices on and off and start an OSC
 * event server, connecting each active device wrapper to the dispatchers that are running. Every
 * widget reports to actionPerformed, which routes on the event source to the activate/deactivate
 * methods, the server toggles or the menus. State is kept in activeWrappers and the three
 * dispatcher fields. A wrapper added later gets every running dispatcher, and a server started
 * later is attached to every wrapper already listed, so devices and servers can be started in
 * either order. Mouse and Wacom share one VirtualPage that stays alive until both are off, and
 * quit detaches and shuts down every dispatcher before exiting.
 */
package fr.weldalor.insitu.pen.server.ui;

import fr.weldalor.insitu.pen.input.Mouse;
import fr.weldalor.insitu.pen.server.dispatchers.PenEventDispatcher;
import fr.weldalor.insitu.pen.server.dispatchers.PenEventDispatchingManager;
import fr.weldalor.insitu.pen.server.wrappers.ADP301PenWrapper;
import fr.weldalor.insitu.pen.server.wrappers.AnotoWrapper;
import fr.weldalor.insitu.pen.server.wrappers.MouseWrapper;
import fr.weldalor.insitu.pen.server.wrappers.NOKIAPensWrapper;
import fr.weldalor.insitu.pen.server.wrappers.WacomWrapper;
import fr.weldalor.insitu.pen.server.wrappers.Wrapper;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PenEventServerApp extends JFrame implements ActionListener {

	/**
	 * Window position and size passed to setBounds after pack, so these values replace the packed
	 * size.
	 */
	public static final int X0 = 300;
	public static final int Y0 = 180;
	public static final int WIDTH = 525;
	public static final int HEIGHT = 232;
	
	/**
	 * Toggle labels: each server button shows the start text while off and the stop text while its
	 * server runs.
	 */
	private static final String START_OSC = "Start OSC Server";
	private static final String STOP_OSC = "Stop OSC Server";
	private static final String START_IVY = "Start IVY Server";
	private static final String STOP_IVY = "Stop IVY Server";
	private static final String START_JAVA = "Start JAVA Server";
	private static final String STOP_JAVA = "Stop JAVA Server";
	
	/**
	 * Device chooser; its entries are the device name constants below, so the equals checks in
	 * actionPerformed match them exactly.
	 */
	private JComboBox devices;
	private JComboBox serialPorts;
	private JTextField idField;
	
	private JToggleButton oscBox;
	private JToggleButton ivyBox;
	private JToggleButton javaBox;
	
	private JLabel idLabel;
	private JCheckBox active;
	
	private VirtualPage vpage;

	private Mouse mouseDevice;
	
	private MessagesWindow mesWindow;
	private MessagesWindow calibrationWindow;
	private JToggleButton logButton;

	/**
	 * Wrappers currently receiving dispatchers; addDispatchersTo keeps at most one wrapper per
	 * class in this list.
	 */
	private LinkedList<Wrapper> activeWrappers;
	
	/**
	 * Null while the matching server is not running; code that attaches or detaches dispatchers
	 * checks or tolerates this.
	 */
	private PenEventDispatcher oscDispatcher;
	private PenEventDispatcher ivyDispatcher;
	private PenEventDispatcher javaDispatcher;
	
	private JMenuBar menuBar;
	private JMenu fileMenu;
	private JMenu preferencesMenu;
	private JMenu windowMenu;
	private JMenuItem quit;
	private JMenuItem ports;
	private JMenuItem applicationMenu;
	
	private JCheckBoxMenuItem log;
	private JCheckBoxMenuItem calibration;
	
	/**
	 * Defaults that the ports dialog can change; oscPort is read only when an OSC dispatcher is
	 * created, so a new value applies at the next server start.
	 */
	private int oscPort = 3333;
	private int ivyPort = 3334;
	
	/**
	 * Identifier given to every dispatcher through setServerID, both on creation and when edited
	 * from the Applications menu.
	 */
	private String serverID = "Pen_Server_1";
	/**
	 * Port passed to NOKIAPensWrapper.getInstance; updated by both the serial port combo and the
	 * ports dialog.
	 */
	private NOKIAPensWrapper.COMPort serialPort = NOKIAPensWrapper.COMPort.COM5;
	
	/**
	 * Per-device activation flags, used to restore the Active check box when the user switches the
	 * selected device.
	 */
	private boolean mouseActive = false;
	private boolean wacomActive = false;
	private boolean anotoActive = false;
	private boolean nokiaActive = false;
	private boolean adp301Active = false;
	
	public static final String mouse = "mouse";
	public static final String wacom = "Wacom tablet";
	public static final String anoto = "ANOTO pens";
	public static final String nokia = "NOKIA pens";
	public static final String adp301 = "ADP-301 pens";

	/**
	 * Lays out the device row and the server buttons, builds the menus, shows the frame, and then
	 * creates the two message windows that the OSC dispatcher later logs to.
	 */
	public PenEventServerApp() {
		super("Pen Event Server Configuration");
		
		this.activeWrappers = new LinkedList<>();

		((JComponent) this.getContentPane()).setBorder(BorderFactory.createEmptyBorder(18, 18, 18, 18));
		// Zero rows with one column stacks the added panels vertically: device row on top, server
		// buttons below.
		this.getContentPane().setLayout(new GridLayout(0, 1));

		JPanel devicesPanel = new JPanel();
		devicesPanel.setLayout(new BoxLayout(devicesPanel, BoxLayout.LINE_AXIS));

		String[] deviceNames = new String[] { mouse, wacom, adp301, anoto, nokia };

		this.devices = new JComboBox<>(deviceNames);
		this.devices.addActionListener(this);
		this.devices.setMaximumSize(new Dimension(90, 30));
		devicesPanel.add(this.devices);

		this.active = new JCheckBox("Active");
		devicesPanel.add(this.active);
		this.active.addActionListener(this);

		NOKIAPensWrapper.COMPort[] comPorts = NOKIAPensWrapper.COMPort.values();
		this.serialPorts = new JComboBox<>(comPorts);
		devicesPanel.add(this.serialPorts);
		// Hidden until the NOKIA entry is selected, since only that device uses a serial port.
		this.serialPorts.setVisible(false);
		this.serialPorts.addActionListener(this);

		JPanel namePanel = new JPanel();
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.LINE_AXIS));
		this.idLabel = new JLabel("Identifier: ");
		namePanel.add(this.idLabel);
		this.idField = new JTextField(10);
		this.idField.setMaximumSize(new Dimension(80, 30));

		// Edits to the identifier go straight to the mouse device, but only once a mouse has been
		// activated and while the mouse entry is selected. Plain text documents do not fire
		// changedUpdate, so it is left empty.
		this.idField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				if (PenEventServerApp.this.mouseDevice != null && mouse.equals(PenEventServerApp.this.devices.getSelectedItem())) {
					PenEventServerApp.this.mouseDevice.setID(PenEventServerApp.this.idField.getText());
				}
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				if (PenEventServerApp.this.mouseDevice != null && mouse.equals(PenEventServerApp.this.devices.getSelectedItem())) {
					PenEventServerApp.this.mouseDevice.setID(PenEventServerApp.this.idField.getText());
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		namePanel.add(this.idField);
		devicesPanel.add(Box.createRigidArea(new Dimension(25, 0)));
		devicesPanel.add(Box.createHorizontalGlue());
		devicesPanel.add(namePanel);
		devicesPanel.setBorder(BorderFactory.createTitledBorder("Input Device"));

		// mouseDevice has not been assigned yet at this point, so the field starts with MOUSE_1.
		if (this.mouseDevice != null) {
			this.idField.setText(this.mouseDevice.getID());
		} else {
			this.idField.setText("MOUSE_1");
		}

		JPanel protocolPanel = new JPanel();
		protocolPanel.setLayout(new GridLayout(1, 0));
		this.oscBox = new JToggleButton(START_OSC);
		this.oscBox.setMnemonic(KeyEvent.VK_O);
		this.oscBox.addActionListener(this);

		this.ivyBox = new JToggleButton(START_IVY);
		this.ivyBox.addActionListener(this);
		this.ivyBox.setMnemonic(KeyEvent.VK_I);
		// Only the OSC server can be started; the IVY and JAVA buttons start disabled.
		this.ivyBox.setEnabled(false);

		this.javaBox = new JToggleButton(START_JAVA);
		this.javaBox.addActionListener(this);
		this.javaBox.setMnemonic(KeyEvent.VK_J);
		this.javaBox.setEnabled(false);

		protocolPanel.add(this.oscBox);
		protocolPanel.add(this.ivyBox);
		protocolPanel.add(this.javaBox);
		protocolPanel.setBorder(BorderFactory.createTitledBorder("Event Servers"));

		this.getContentPane().add(devicesPanel);
		this.getContentPane().add(protocolPanel);

		this.menuBar = new JMenuBar();
		this.setJMenuBar(this.menuBar);
		this.fileMenu = new JMenu("File");
		this.quit = new JMenuItem("Quit");
		this.fileMenu.add(this.quit);
		this.menuBar.add(this.fileMenu);
		this.quit.addActionListener(this);

		this.preferencesMenu = new JMenu("Preferences");
		this.menuBar.add(this.preferencesMenu);

		this.ports = new JMenuItem("Connection Ports...");
		this.preferencesMenu.add(this.ports);
		this.ports.addActionListener(this);

		this.applicationMenu = new JMenuItem("Applications...");
		this.preferencesMenu.add(this.applicationMenu);
		this.applicationMenu.addActionListener(this);

		this.windowMenu = new JMenu("Window");
		this.menuBar.add(this.windowMenu);

		this.log = new JCheckBoxMenuItem("Message Window");
		this.calibration = new JCheckBoxMenuItem("Calibration Msg Window");
		this.windowMenu.add(this.calibration);
		this.windowMenu.add(this.log);
		this.menuBar.add(this.windowMenu);

		this.log.addActionListener(this);
		this.calibration.addActionListener(this);

		// pack runs before setBounds, so the fixed bounds take effect and the frame cannot then be
		// resized.
		this.pack();
		this.setBounds(X0, Y0, WIDTH, HEIGHT);
		this.setVisible(true);
		this.setResizable(false);
		
		this.mesWindow = new MessagesWindow(this);
		this.calibrationWindow = new CalibrationWindow(this);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Every listener registered in the constructor is a JComponent, so the cast holds for all
		// events this frame receives.
		JComponent component = (JComponent) e.getSource();

		// Choosing a device only updates the controls to show its saved state; nothing is
		// activated or deactivated here.
		if (component == this.devices) {
			String choice = (String) this.devices.getSelectedItem();

			if (choice.equals(mouse)) {
				this.active.setSelected(this.mouseActive);
				this.serialPorts.setVisible(false);
				this.setActivateID(true);

				if (this.mouseDevice != null) {
					this.idField.setText(this.mouseDevice.getID());
				} else {
					this.idField.setText("MOUSE_1");
				}
			} else if (choice.equals(wacom)) {
				this.active.setSelected(this.wacomActive);
				this.serialPorts.setVisible(false);
				this.setActivateID(false);

			} else if (choice.equals(nokia)) {
				this.active.setSelected(this.nokiaActive);
				// Setting the selected item fires the combo's action listener, which writes the
				// same value back into serialPort.
				this.serialPorts.setSelectedItem(this.serialPort);
				this.serialPorts.setVisible(true);
				this.setActivateID(false);
			} else if (choice.equals(anoto)) {
				this.active.setSelected(this.anotoActive);
				this.serialPorts.setVisible(false);
				this.setActivateID(false);
			} else if (choice.equals(adp301)) {
				this.active.setSelected(this.adp301Active);
				this.serialPorts.setVisible(false);
				this.setActivateID(false);
			}
		} else if (component == this.serialPorts) {
			this.serialPort = (NOKIAPensWrapper.COMPort) this.serialPorts.getSelectedItem();
		} else if (component == this.active) {
			// The Active box acts on whichever device is selected now. For example, with ANOTO
			// pens selected, ticking it calls activateAnoto and unticking it calls
			// deactivateAnoto.
			String choice = (String) this.devices.getSelectedItem();

			if (this.active.isSelected()) {
				if (choice.equals(mouse)) {
					this.activateMouse();
				} else if (choice.equals(wacom)) {
					this.activateWacom();
				} else if (choice.equals(nokia)) {
					this.activateNokia();
				} else if (choice.equals(anoto)) {
					this.activateAnoto();
				} else if (choice.equals(adp301)) {
					this.activateADP301();
				}
			} else {
				if (choice.equals(mouse)) {
					this.deactivateMouse();
				} else if (choice.equals(wacom)) {
					this.deactivateWacom();
				} else if (choice.equals(nokia)) {
					this.deactivateNokia();
				} else if (choice.equals(anoto)) {
					this.deactivateAnoto();
				} else if (choice.equals(adp301)) {
					this.deactivateADP301();
				}
			}
		} else if (component == this.quit) {
			this.quit();
		} else if (component == this.ports) {
			this.openPortsDialog();
		} else if (component == this.applicationMenu) {
			// A cancelled dialog returns null and leaves serverID unchanged; an empty entry is
			// accepted as is.
			String entry = JOptionPane.showInputDialog("Enter an identifier for accepted applications",
					this.serverID);
			if (entry != null) {
				this.serverID = entry;

				// Pushes the new identifier to servers that are already running; a server started
				// later picks it up in setActivateOSC.
				if (this.oscDispatcher != null) {
					this.oscDispatcher.setServerID(this.serverID);
				}
				if (this.ivyDispatcher != null) {
					this.ivyDispatcher.setServerID(this.serverID);
				}
				if (this.javaDispatcher != null) {
					this.javaDispatcher.setServerID(this.serverID);
				}
			}
		} else if (component == this.log) {
			if (this.log.isSelected()) {
				this.mesWindow.setVisible(true);
			} else {
				this.mesWindow.setVisible(false);
			}
		} else if (component == this.calibration) {
			if (this.calibration.isSelected()) {
				this.calibrationWindow.setVisible(true);
			} else {
				this.calibrationWindow.setVisible(false);
			}
		} else if (component == this.oscBox) {
			boolean selected = this.oscBox.isSelected();
			// The helper returns the state actually reached. If the OSC server cannot start, it
			// returns false, and the button is forced back to unpressed with the start label.
			selected = this.setActivateOSC(selected);

			if (selected) {
				this.oscBox.setText(STOP_OSC);
			} else {
				this.oscBox.setSelected(false);
				this.oscBox.setText(START_OSC);
			}
		} else if (component == this.ivyBox) {
			boolean selected = this.ivyBox.isSelected();
			selected = this.setActivateIvy(selected);
			if (selected) {
				this.ivyBox.setText(STOP_IVY);
			} else {
				this.ivyBox.setSelected(false);
				this.ivyBox.setText(START_IVY);
			}
		} else if (component == this.javaBox) {
			boolean selected = this.javaBox.isSelected();
			selected = this.setActivateJavaEvents(selected);
			if (selected) {
				this.javaBox.setText(STOP_IVY);
			} else {
				this.javaBox.setSelected(false);
				this.javaBox.setText(START_IVY);
			}
		}
	}

	/**
	 * Copies the dialog's ports only when it was not cancelled. A running OSC server keeps its old
	 * port, and an active NOKIA wrapper keeps the serial port it was created with.
	 */
	private void openPortsDialog() {
		PreferencesDialog dialog = new PreferencesDialog(this, this.oscPort, this.ivyPort, this.serialPort);

		if (!dialog.getCanceled()) {
			this.ivyPort = dialog.getIvyPort();
			this.oscPort = dialog.getOSCPort();
			this.serialPort = dialog.getSerialPort();
		}
	}

	private boolean setActivateJavaEvents(boolean selected) {
		return false;
	}

	private boolean setActivateIvy(boolean selected) {
		return false;
	}

	/**
	 * Starts or stops the OSC dispatcher and returns the new running state: true after a
	 * successful start, false after a stop or a failed start.
	 */
	private boolean setActivateOSC(boolean selected) {
		// On stop, the dispatcher is first detached from every wrapper, then shut down and nulled,
		// so wrappers activated later do not receive it.
		if (!selected && this.oscDispatcher != null) {
			if (!this.activeWrappers.isEmpty()) {
				for (Wrapper activeWrapper : this.activeWrappers) {
					activeWrapper.removeDispatcher(this.oscDispatcher);
				}
			}
			this.oscDispatcher.shutdown();
			this.oscDispatcher = null;
		} else if (selected) {
			// A fresh dispatcher is created on each start; a null result means the server could
			// not be opened on oscPort.
			this.oscDispatcher = PenEventDispatchingManager.createOSCDispatcher(this.oscPort);
			if (this.oscDispatcher == null) {
				JOptionPane.showMessageDialog(this,
						"Unable to start the server on the port " + this.oscPort);
				return false;
			} else {
				(this.oscDispatcher).setLogger(this.mesWindow);
				(this.oscDispatcher).setLogger(this.calibrationWindow);
				(this.oscDispatcher).setServerID(this.serverID);

				// Wrappers activated before the server started receive the new dispatcher here.
				if (!this.activeWrappers.isEmpty()) {
					for (Wrapper activeWrapper : this.activeWrappers) {
						activeWrapper.addDispatcher(this.oscDispatcher);
					}
				}
			}
		}
		return selected;
	}

	/**
	 * Returns early without changing anything if an Anoto wrapper is already in activeWrappers.
	 */
	private void activateAnoto() {
		Wrapper mWrapper;
		Iterator<Wrapper> iterator = this.activeWrappers.iterator();
		while (iterator.hasNext()) {
			Wrapper activeWrapper = iterator.next();
			if (activeWrapper instanceof AnotoWrapper) {
				return;
			}
		}
		this.anotoActive = true;
		// Activating this device disposes the shared virtual page and clears the field, so Mouse
		// or Wacom activation later creates a new page.
		if (this.vpage != null) {
			this.vpage.dispose();
		}
		this.vpage = null;
		// A null wrapper shows an error dialog, and addDispatchersTo then returns without adding
		// anything.
		mWrapper = AnotoWrapper.getInstance();
		if (mWrapper == null) {
			JOptionPane.showMessageDialog(this,
					"Unable to connect to Anoto Pen Manager");
		}
		
		this.addDispatchersTo(mWrapper);
	}

	/**
	 * Detaches every dispatcher from the Anoto wrapper and removes it from the list. If none is
	 * active, mWrapper stays null; remove(null) then finds nothing because addDispatchersTo never
	 * adds null.
	 */
	private void deactivateAnoto() {
		this.anotoActive = false;

		Wrapper mWrapper = null;

		for (Wrapper activeWrapper : this.activeWrappers) {
			if (activeWrapper instanceof AnotoWrapper) {
				mWrapper = activeWrapper;
				activeWrapper.removeDispatcher(this.oscDispatcher);
				activeWrapper.removeDispatcher(this.ivyDispatcher);
				activeWrapper.removeDispatcher(this.javaDispatcher);
			}
		}

		this.activeWrappers.remove(mWrapper);
	}

	/**
	 * Same flow as activateAnoto, applied to the ADP-301 wrapper class.
	 */
	private void activateADP301() {
		Wrapper mWrapper;
		Iterator<Wrapper> iterator = this.activeWrappers.iterator();
		while (iterator.hasNext()) {
			Wrapper activeWrapper = iterator.next();
			if (activeWrapper instanceof ADP301PenWrapper) {
				return;
			}
		}
		this.adp301Active = true;
		if (this.vpage != null) {
			this.vpage.dispose();
		}
		this.vpage = null;
		mWrapper = ADP301PenWrapper.getInstance();
		if (mWrapper == null) {
			JOptionPane.showMessageDialog(this,
					"Unable to connect to Anoto Pen Manager");
		}
		
		this.addDispatchersTo(mWrapper);
	}

	/**
	 * Same flow as deactivateAnoto, applied to the ADP-301 wrapper class.
	 */
	private void deactivateADP301() {
		this.adp301Active = false;

		Wrapper mWrapper = null;

		for (Wrapper activeWrapper : this.activeWrappers) {
			if (activeWrapper instanceof ADP301PenWrapper) {
				mWrapper = activeWrapper;
				activeWrapper.removeDispatcher(this.oscDispatcher);
				activeWrapper.removeDispatcher(this.ivyDispatcher);
				activeWrapper.removeDispatcher(this.javaDispatcher);
			}
		}

		this.activeWrappers.remove(mWrapper);
	}

	/**
	 * Same flow as activateAnoto, except that the wrapper is requested for the serial port chosen
	 * at this moment.
	 */
	private void activateNokia() {
		Wrapper mWrapper;
		Iterator<Wrapper> iterator = this.activeWrappers.iterator();
		while (iterator.hasNext()) {
			Wrapper activeWrapper = iterator.next();
			if (activeWrapper instanceof NOKIAPensWrapper) {
				return;
			}
		}
		this.nokiaActive = true;
		if (this.vpage != null) {
			this.vpage.dispose();
		}
		this.vpage = null;
		// serialPort is read here only, so choosing another port affects a later activation and
		// not this wrapper.
		mWrapper = NOKIAPensWrapper.getInstance(this.serialPort);
		if (mWrapper == null) {
			JOptionPane.showMessageDialog(this,
					"Unable to connect the pen on the serial port "
							+ this.serialPort);
		}
		
		this.addDispatchersTo(mWrapper);
	}

	/**
	 * Same flow as deactivateAnoto, applied to the NOKIA wrapper class.
	 */
	private void deactivateNokia() {
		this.nokiaActive = false;

		Wrapper mWrapper = null;

		for (Wrapper activeWrapper : this.activeWrappers) {
			if (activeWrapper instanceof NOKIAPensWrapper) {
				mWrapper = activeWrapper;
				activeWrapper.removeDispatcher(this.oscDispatcher);
				activeWrapper.removeDispatcher(this.ivyDispatcher);
				activeWrapper.removeDispatcher(this.javaDispatcher);
			}
		}

		this.activeWrappers.remove(mWrapper);
	}

	/**
	 * Unlike the pen devices, Wacom needs the virtual page, so an existing page from an active
	 * mouse is reused instead of disposed.
	 */
	private void activateWacom() {
		Wrapper mWrapper;
		Iterator<Wrapper> iterator = this.activeWrappers.iterator();
		while (iterator.hasNext()) {
			Wrapper activeWrapper = iterator.next();
			if (activeWrapper instanceof WacomWrapper) {
				System.err.println("Wacom wrapper already active!!!");
				return;
			}
		}
		this.wacomActive = true;
		if (this.vpage == null) {
			this.vpage = new VirtualPage(this);
		}
		mWrapper = WacomWrapper.getInstance(this.vpage);
		
		this.addDispatchersTo(mWrapper);
	}

	/**
	 * After detaching the wrapper, disposes the virtual page unless the mouse still draws on it.
	 */
	private void deactivateWacom() {

		this.wacomActive = false;

		Wrapper mWrapper = null;

		for (Wrapper activeWrapper : this.activeWrappers) {
			if (activeWrapper instanceof WacomWrapper) {
				mWrapper = activeWrapper;
				activeWrapper.removeDispatcher(this.oscDispatcher);
				activeWrapper.removeDispatcher(this.ivyDispatcher);
				activeWrapper.removeDispatcher(this.javaDispatcher);
			}
		}

		this.activeWrappers.remove(mWrapper);

		if (!this.mouseActive && this.vpage != null) {
			this.vpage.dispose();
			this.vpage = null;
		}
	}

	/**
	 * Creates a new Mouse on each activation. Its ID is written into the field, and because the
	 * mouse entry is selected, the document listener also passes that text to setID.
	 */
	private void activateMouse() {
		Wrapper mWrapper;
		Iterator<Wrapper>iterator = this.activeWrappers.iterator();
		while (iterator.hasNext()) {
			Wrapper activeWrapper = iterator.next();
			if (activeWrapper instanceof MouseWrapper) {
				return;
			}
		}
		this.mouseActive = true;
		if (this.vpage == null) {
			this.vpage = new VirtualPage(this);
		}
		// Each activation starts from MOUSE_1, so text typed into the field before activation is
		// replaced.
		this.mouseDevice = new Mouse("MOUSE_1", "");
		this.idField.setText(this.mouseDevice.getID());
		mWrapper = MouseWrapper.getInstance(this.mouseDevice, this.vpage);
		this.addDispatchersTo(mWrapper);

		// The source ID is read from the wrapper and copied to the mouse device after the wrapper
		// has been registered.
		this.mouseDevice.setSourceID(((MouseWrapper) mWrapper).getSourceID());
	}

	/**
	 * Mirror of deactivateWacom: the page is kept while the Wacom tablet is still active.
	 */
	private void deactivateMouse() {
		this.mouseActive = false;
		Wrapper mWrapper = null;

		for (Wrapper activeWrapper : this.activeWrappers) {
			if (activeWrapper instanceof MouseWrapper) {
				mWrapper = activeWrapper;
				activeWrapper.removeDispatcher(this.oscDispatcher);
				activeWrapper.removeDispatcher(this.ivyDispatcher);
				activeWrapper.removeDispatcher(this.javaDispatcher);
			}
		}

		this.activeWrappers.remove(mWrapper);

		if (!this.wacomActive && this.vpage != null) {
			this.vpage.dispose();
			this.vpage = null;
		}
	}

	/**
	 * Registers a wrapper and attaches every running dispatcher. For example, with only OSC
	 * running, the wrapper gets just the OSC dispatcher, and IVY and JAVA are skipped because
	 * their fields are null.
	 */
	private void addDispatchersTo(Wrapper wrapper) {
		if (wrapper == null) {
			return;
		}

		Iterator<Wrapper> iterator = this.activeWrappers.iterator();
		while (iterator.hasNext()) {
			Wrapper activeWrapper = iterator.next();
			// Skips the wrapper if an entry of its class, or of a superclass, is already listed,
			// so the same device is never registered twice.
			if (activeWrapper.getClass().isInstance(wrapper)) {
				return;
			}
		}
		this.activeWrappers.add(wrapper);

		if (this.oscDispatcher != null) {
			wrapper.addDispatcher(this.oscDispatcher);
		}
		if (this.ivyDispatcher != null) {
			wrapper.addDispatcher(this.ivyDispatcher);
		}
		if (this.javaDispatcher != null) {
			wrapper.addDispatcher(this.javaDispatcher);
		}
	}

	/**
	 * With false, the field's text becomes "default". Another device is selected then, so the
	 * document listener leaves the mouse device's ID as it is, and switching back to the mouse
	 * entry shows that ID again.
	 */
	private void setActivateID(boolean enabled) {
		if (!enabled) {
			this.idField.setText("default");
		}

		this.idField.setEnabled(enabled);
		this.idLabel.setEnabled(enabled);
	}

	/**
	 * The constructor already shows the frame. This listener routes window closing to quit;
	 * without it, JFrame's default close operation would only hide the window and the JVM would
	 * keep running.
	 */
	public static void main(String[] args) {
		final PenEventServerApp app = new PenEventServerApp();
		app.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				app.quit();
			}
		});

	}

	/**
	 * Detaches the dispatchers from every wrapper before shutting the servers down, then ends the
	 * JVM with status 0 whatever is still running.
	 */
	public void quit() {
		for (Wrapper activeWrapper : this.activeWrappers) {
			activeWrapper.removeDispatcher(this.oscDispatcher);
			activeWrapper.removeDispatcher(this.ivyDispatcher);
			activeWrapper.removeDispatcher(this.javaDispatcher);
		}
		if (this.oscDispatcher != null) {
			this.oscDispatcher.shutdown();
		}
		if (this.ivyDispatcher != null) {
			this.ivyDispatcher.shutdown();
		}
		if (this.javaDispatcher != null) {
			this.javaDispatcher.shutdown();
		}

		System.exit(0);
	}

	/**
	 * Unticks the Message Window item so it matches a hidden window; the next click on it then
	 * shows the window again.
	 */
	public void messagesClosed() {
		this.log.setSelected(false);

	}

	/**
	 * Same as messagesClosed, applied to the calibration window's menu item.
	 */
	public void calibrationClosed() {
		this.calibration.setSelected(false);
	}

}
