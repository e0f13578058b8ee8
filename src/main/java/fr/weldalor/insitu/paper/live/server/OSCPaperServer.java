/*
 * Runs the paper server as one shared instance that the static getters hand out. Building it opens
 * the OSC port through the superclass, empties the temporary folder, and creates the composer
 * window, the data manager and the live-paper part. Messages from registered clients reach
 * inOSCMessage with the client prefix removed, and their next prefix routes them to the composer,
 * the data manager or the live paper; any other address goes to OSCManager. activate and
 * deactivate move between editing in the composer and live use, locking or unlocking page editing
 * and drag and drop and updating the toolbar, while pen connection events update the toolbar and
 * are passed to Player.
 */
package fr.weldalor.insitu.paper.live.server;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.event.PMultiplePensEventManager;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.live.server.ui.PaperLiveToolbar;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.papercomposer.ui.nodes.PageNode;
import fr.weldalor.insitu.pen.client.SimpleJavaPenEventManager;
import fr.weldalor.insitu.pen.client.event.PenConnectionListener;
import fr.weldalor.insitu.pen.client.event.PenEvent;

import java.awt.KeyboardFocusManager;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class OSCPaperServer extends SimpleOSCServer implements PenConnectionListener {

	// oscSingleton
	protected static OSCPaperServer singleton = null;

	// Node sub-app
	protected static OSCPaperComposer oscPaperComposer;

	// LivePaper sub-app
	protected static OSCLivePaper oscLivePaper;

	// Data managment sub-app
	protected static OSCDataManager oscDataManager;

	// init flag
	protected static boolean init = false;

	/**
	 * Paper Live Composer
	 */
	private boolean activated = false;
	/**
	 * Created in the constructor with this server; its state is read back by isMouseMode.
	 */
	private PaperLiveToolbar liveToolBar;

	/**
	 * Protected so that instances come only from getInstance; the steps depend on order, because
	 * the composer must exist before the data, the toolbar and the window listener are attached to
	 * it.
	 */
	protected OSCPaperServer() {
		// The superclass constructor opens the OSC input port and records "/paperserver" as the
		// root prefix before anything below runs.
		super("/paperserver");
		OSCManager.setOSCPrefix("/paperserver");

		// Clears leftovers from an earlier run; the same cleanup runs again when the window
		// closes.
		deleteTmpFiles();

		oscPaperComposer = new OSCPaperComposer(this);

		/*
		 * Data Manager
		 */
		oscDataManager = new OSCDataManager();
		// Gives the composer the data manager's data list; inOSCMessage gives it the list again
		// after an "add" data message.
		oscPaperComposer.setDatas(oscDataManager.getDatas());

		/*
		 * Live Paper
		 */
		oscLivePaper = new OSCLivePaper();

		// Pen + Key Listening
		SimpleJavaPenEventManager.getInstance().addPenConnectionListener(this);
		KeyboardFocusManager manager = KeyboardFocusManager
				.getCurrentKeyboardFocusManager();
		// The dispatcher sees key events for the whole application, not just one window, so the
		// shortcuts work whichever window has focus.
		manager.addKeyEventDispatcher(new OSCPaperServerKeyEventDispatcher(this));
		// The toolbar takes this server, and the pen status is pushed into it once construction is
		// nearly done.
		liveToolBar = new PaperLiveToolbar(this);
		oscPaperComposer.addLiveToolBar(liveToolBar);
		oscPaperComposer.setVisible(true);

		// Window listing for auto saving
		oscPaperComposer.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		isOSX();

		oscPaperComposer.addWindowListener(new WindowListener() {
			@Override
			public void windowActivated(WindowEvent arg0) {
			}

			@Override
			public void windowClosed(WindowEvent arg0) {
			}

			@Override
			public void windowClosing(WindowEvent arg0) {
				// Runs before EXIT_ON_CLOSE ends the process: the session is saved first, then
				// each client gets an unregister message, then the temporary files are removed.
				SessionStorageManager.getInstance().autoSave();
				unregisterAllClients();
				deleteTmpFiles();
			}

			@Override
			public void windowDeactivated(WindowEvent arg0) {
			}

			@Override
			public void windowDeiconified(WindowEvent arg0) {
			}

			@Override
			public void windowIconified(WindowEvent arg0) {
			}

			@Override
			public void windowOpened(WindowEvent arg0) {
			}
		});

		isOSX();

		/*
		 * Initialize with default layout
		 */
		liveToolBar.setPenStatus(PMultiplePensEventManager.isPenConnected());
		// Places and sizes the window of received messages that the superclass creates.
		logger.setBounds(600, 100, 500, 300);
	}

	/*
	 * This method checks for Mac OS X.
	 */
	public static boolean isOSX() {
		String os = System.getProperty("os.name");
		return os.contains("OS X");
	}

	/**
	 * Deletes only the entries directly inside ./res/tmp, relative to the working directory. A
	 * subfolder that is not empty stays, because File.delete does not remove it, and failed
	 * deletions are ignored.
	 */
	protected void deleteTmpFiles() {
		File dir = new File("./res/tmp");
		if (dir.exists() && dir.isDirectory()) {
			for (File f : dir.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * Builds the server lazily. init stays false until the constructor returns, which is what
	 * isInit reports.
	 */
	public static OSCPaperServer getInstance() {
		if (singleton == null) {
			init = false;
			singleton = new OSCPaperServer();
			init = true;
		}
		return singleton;
	}

	public static OSCPaperComposer getOscPaperComposer() {
		return oscPaperComposer;
	}

	public static OSCLivePaper getOscLivePaper() {
		return oscLivePaper;
	}

	public static OSCDataManager getOscDataManager() {
		return oscDataManager;
	}

	/**
	 * Creates the server on the Swing event thread, because the constructor builds and shows
	 * windows.
	 */
	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				OSCPaperServer
						.getInstance();
			}
		});

	}

	/**
	 * Called by acceptMessage after currentOscApp has been set to the sender. For example,
	 * "/designer/x" reaches the composer as "/x".
	 */
	protected void inOSCMessage(Date messDate, OSCMessage mess) {
		try {
			if (mess != null) {

				if (mess.getAddress().startsWith("/designer")) {
					oscPaperComposer.processOSCMessage(messDate, OSCManager
							.removeOSCprefix(mess, "/designer"), currentOscApp);
				} else if (mess.getAddress().startsWith("/data")) {

					// The stripped message goes to the data manager, but the check below splits
					// the address of the unstripped message.
					OSCMessage mess2 = OSCManager.removeOSCprefix(mess, "/data");
					oscDataManager.processOSCMessage(messDate, mess2,
							currentOscApp);

					if (mess2 != null) {
						String[] addresses = OSCManager.getAddressElements(mess.getAddress());
						// The composer's data list is replaced only when the address gives no
						// elements and the function name is "add".
						if (addresses.length == 0) { 
							String funName = OSCManager.getFunName(mess);
							if ("add".equals(funName)) {
								oscPaperComposer.setDatas(oscDataManager
										.getDatas());
							}
						}
					}
					// Refreshes the composer after every data message, whatever that message did.
					oscPaperComposer.refresh();
				} else if (mess.getAddress().startsWith("/live")) {
					oscLivePaper.processOSCMessage(messDate, OSCManager
							.removeOSCprefix(mess, "/live"), currentOscApp);
				} else {
					// Exceptions from OSCManager are printed here so that one bad message does not
					// reach the outer handler.
					try {
						OSCManager.ProcessOSCMessage(this, mess);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				System.err.println("Empty message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enters live mode: it sends a "newpage" message, loads every open composer document into the
	 * live paper, then locks the page container and drag and drop so that pages stay fixed during
	 * live use.
	 */
	public void activate() {

		activated = true;

		OSCMessage mess = new OSCMessage();
		mess.addArgument("newpage");

		CommunicationManager.sendMessage(mess);

		for (PDocument doc : oscPaperComposer.getDocuments()) {
			oscLivePaper.loadPDoc(doc);
		}

		oscPaperComposer.getPageContainer().setUsable(false);
		oscPaperComposer.setDndEnabled(false);

		liveToolBar.activate();

		refreshUI();
	}
	
	public void interfaceSettings() {
	}

	/**
	 * With true, mouse input on the current page is wrapped as pen input. The page index passed is
	 * zero-based (page 1 gives 0), and the scale is the product of the two converter scales,
	 * narrowed to float. With false, the wrapper on that page is unloaded.
	 */
	public void mouseMode(boolean b) {
		PageNode pnode = oscPaperComposer.getPageContainer()
				.getCurrentPageNode();

		if (b) {

			boolean portrait = pnode.getPage().isPortrait();
			double scale = UnitConverter.getMMToPaperCoordScale()
					* UnitConverter.getMMToPixelCoordScale();

			SimpleJavaPenEventManager.getInstance().loadMouseWrapper(
					pnode,
					pnode.getPage().getNumber() - 1,
					(float) scale,
					(float) UnitConverter.getTransformOffsetX(),
					(float) UnitConverter.getTransformOffsetY(),
					portrait);

			liveToolBar.setMouseModeStatus(true);
		} else {
			SimpleJavaPenEventManager.getInstance().unloadMouseWrapper(pnode);
		}

	}

	/**
	 * The toolbar holds the mouse-mode state, so this reads it from there.
	 */
	public boolean isMouseMode() {
		return liveToolBar.isMouseMode();
	}

	/**
	 * Undoes activate: the live paper is released first, editing is unlocked, and playback stops
	 * last.
	 */
	public void deactivate() {

		oscLivePaper.deactivate();

		oscPaperComposer.getPageContainer().setUsable(true);
		oscPaperComposer.setDndEnabled(true);

		activated = false;
		liveToolBar.deactivate();
		refreshUI();

		Player.stop();
	}

	/**
	 * Builds a text report of the server address and each active client. The "Clients Info" header
	 * appears only when at least one client is registered.
	 */
	public void networkProperties() {

		String network_log = "Server Info" + " \n" + "IP: " + getPAPERSERVER_IP() + " \n" + "PORT: " + getPAPERSERVER_PORT();

		if (activeApplicationList != null && activeApplicationList.size() > 0) {
			network_log += "\n" + "------------" + "\n" + "Clients Info";
		}
		for (OSCApplication app : activeApplicationList) {
			network_log += "\n" + "------------" + "\n" + app.getName() + "\n" + "IP: " + app.getIP() + "\n" + "PORT: " + app.getPort();
		}

		JOptionPane.showMessageDialog(new JFrame(), network_log, "NetWork Properties",
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The toolbar shows a single pen status, so with several pens the latest connect or disconnect
	 * event sets it.
	 */
	public void penConnected(PenEvent e) {
		System.err.println("PenConnected " + e.getPenID());
		liveToolBar.setPenStatus(true);
		Player.PenConnection(true, e.getPenID());
	}

	public void penDisconnected(PenEvent e) {
		System.err.println("PenDisconnected " + e.getPenID());
		liveToolBar.setPenStatus(false);
		Player.PenConnection(false, e.getPenID());
	}

	/**
	 * Static but depends on the composer that the constructor creates.
	 */
	public static void refreshUI() {
		oscPaperComposer.refresh();
	}

	public boolean isActivated() {
		return activated;
	}

	public PDocument getActivePdoc() {
		return oscPaperComposer.getActivePDoc();
	}

	/**
	 * Checks if this class is fully initialized i.e constructor has been
	 * finished
	 * 
	 * @return true once the constructor has finished
	 */
	public static boolean isInit() {
		return init;
	}

	/**
	 * Calendar.MONTH is zero-based and no field is padded, so March prints as 2 and minute 7
	 * prints as 7.
	 */
	public static String getCalendartoString(Calendar calendar) {
		return calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.MONTH)
				+ "_" + calendar.get(Calendar.DAY_OF_MONTH) + "--"
				+ calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE)
				+ ":" + calendar.get(Calendar.SECOND);
	}
}
