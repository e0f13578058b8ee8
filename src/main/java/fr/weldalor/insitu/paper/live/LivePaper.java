/*
 * Runs paper documents live. Construction starts the shared multi-pen event manager, and documents
 * read from .pdoc files, a folder or the file chooser are registered so pen events can reach them.
 * Registration walks each page's component tree, initialising every component and storing those
 * that accept events in the region manager matching their orientation. deactivate empties both
 * region managers and the loaded list, then reloads the session. Substrate logging attaches only
 * if setStoreLogs(true) comes before loadPDoc, and deactivate then writes the buffered log.
 */
package fr.weldalor.insitu.paper.live;

import com.thoughtworks.xstream.XStream;

import fr.weldalor.insitu.paper.event.PMultiplePensEventManager;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.util.PDocumentFileFilter;
import fr.weldalor.insitu.papercomposer.ui.PaperComposer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class LivePaper {
	PMultiplePensEventManager eventManager;
	private ArrayList<PDocument> loadedPDoc = new ArrayList<PDocument>();
	private boolean storesLogs=false;
	
	
	/**
	 * Start the event listener
	 */
	public LivePaper() {
		start();
	}

	
	public void start() {
		eventManager = PMultiplePensEventManager.getEventManager();
		eventManager.start();
	}

	public void stop() {
		if (eventManager!=null) {
			eventManager.disconnect();
		}
	}

	


	/**
	 * Only the folder's direct entries are scanned, and the ".pdoc" suffix test is case-sensitive.
	 * listFiles returns null for a non-directory or an I/O error, which ends the method without
	 * loading anything. Errors are printed per file, so one bad document does not stop the rest.
	 */
	public void loadDocuments(File folder) {
		File[] files = folder.listFiles();

		if (files == null)
			return;
		for (File file : files) {
			if (file.getName().endsWith(".pdoc")) {
				try {
					loadDocument(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The file holds a Java-serialized String whose content is XStream XML. PaperComposer's
	 * aliases must be set before fromXML so that element names map to the document classes.
	 */
	private void loadDocument(File documentFile) throws FileNotFoundException,
			IOException, ClassNotFoundException {

		XStream xstream = new XStream();
		PaperComposer.setAliases(xstream);
		FileInputStream fileIn = new FileInputStream(documentFile);
		PDocument document;
		try {
			ObjectInputStream objectIn = new ObjectInputStream(
					new BufferedInputStream(fileIn));
			document = (PDocument) xstream.fromXML((String) objectIn
					.readObject());
		} finally {
			fileIn.close();
		}


		loadPDoc(document);
		
	}

	/**
	 * Traversal is depth-first, and children are visited whether or not their parent accepts
	 * events. Logging listeners go only on substrates, and only while logging is on. initLive runs
	 * before region storage, and the page is created in the manager before its node is stored.
	 */
	private void addNodeTree(PComponent component) {

		if (component instanceof PSubstrate) {
			if(isStoreLogs()){
				component.addPEventListener(SubstrateActivityLogger.getInstance());
				component.addPMotionEventListener(SubstrateActivityLogger.getInstance());
			}
		}

		component.initLive();

		if (component.acceptsEvents()) {
			RTreePRegionMemoryManager regionManager = RTreePRegionMemoryManager
					.getInstance(component.isPortrait());
			regionManager.createPage(component.getSourcePageID());
			PRegionNode node = new PRegionNode(component);
			regionManager.storeNode(node);
		}
		for (PComponent child : component.getChildren()) {
			addNodeTree(child);

		}

	}


	
	/**
	 * Cancelling or closing the dialog falls back to loading the default documents folder.
	 */
	private void open() {

		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(new File("."));
		fc.setDialogTitle("Open Paper Documents");
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setFileFilter(new PDocumentFileFilter());

		int returnVal = fc.showOpenDialog(null);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			File file = fc.getSelectedFile();
			try {
				if (file.isDirectory()) {
					loadDocuments(file);
				} else {// read it
					loadDocument(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			System.out.println("Default Foder Selection "
					+ Configuration.DOCUMENTS_FOLDER);
			loadDocuments(new File(Configuration.DOCUMENTS_FOLDER));
		}
	}

	private void open(File file) {
		try {
			if (file.isDirectory()) {
				loadDocuments(file);
			} else {// read it
				loadDocument(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty list returns before deactivate, so neither the session reload nor the log store
	 * happens.
	 */
	private void reload() {
		if (loadedPDoc.size() == 0) {
			return;
		}
		// deactivate() clears the loaded list, so keep a copy to reload from
		ArrayList<PDocument> docs = new ArrayList<PDocument>(loadedPDoc);
		deactivate();

		for (PDocument doc : docs) {
			loadPDoc(doc);
		}
	}

	/**
	 * The document joins the loaded list before its pages are registered. With logging on, each
	 * call replaces the log file, so the next store writes to the file of the most recently loaded
	 * document.
	 */
	public synchronized void loadPDoc(PDocument doc) {
		

		if (storesLogs) {
			initLogger(doc);
		}
		
		loadedPDoc.add(doc);

		for (PComponent page : doc.getChildren()) {
			addNodeTree(page);
		}

		if (doc.getFile() == null) {
			System.out.println("unsaved document loaded");
		} else {
			System.out.println(doc.getName() + " loaded");
		}

	}
	
	private void initLogger(PDocument doc) {
		Calendar calendar = Calendar.getInstance();
		// The fields are not zero-padded, and Calendar.MONTH counts from 0, so the month shows one
		// lower than on a calendar. The document name follows the seconds directly.
		String url = calendar.get(Calendar.YEAR)+"_"+calendar.get(Calendar.MONTH)+"_"+calendar.get(Calendar.DAY_OF_MONTH)+"--"
				+calendar.get(Calendar.HOUR_OF_DAY)+":"
				+calendar.get(Calendar.MINUTE)+":"
				+calendar.get(Calendar.SECOND);
		File f = new File(Configuration.LOG_FOLDER,url+doc.getName()+".log");
		SubstrateActivityLogger.getInstance().newlog(f);
	}
	
	/**
	 * Both orientations are cleared because the loaded documents may have used either one.
	 */
	public void deactivate() {
		RTreePRegionMemoryManager.getInstance(true).removeAllNodes();

		RTreePRegionMemoryManager.getInstance(false).removeAllNodes();

		loadedPDoc.clear();

		SessionStorageManager.getInstance().loadCurrentSession();
		
		if(storesLogs){
			SubstrateActivityLogger.getInstance().storeLog();
		}
	}

	/**
	 * Everything runs on the Swing event thread. The OSC prefix is set before any document is
	 * opened.
	 */
	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				LivePaper livePaper = new LivePaper();
				OSCManager.setOSCPrefix("/paperserver");
				livePaper.open();
				
			}
		});
	}
	
	/********CONFIGURATION********/
	
	
	public void setStoreLogs(boolean store		) {
		// This affects only documents loaded afterwards. Already registered substrates keep or
		// lack their logging listeners.
		this.storesLogs=store;
	}
	
	public boolean isStoreLogs() {
		
		return this.storesLogs;
	}


}
