package fr.weldalor.insitu.paper.live.server;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.util.PDocFileFilter;
import fr.weldalor.insitu.papercomposer.ui.PaperComposer;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.print.attribute.standard.MediaSize;

/**
 * Action are perform on this class interface cause this class will inform Listener about change (so that changes will be visible by the GUI)
 */
public class OSCPaperComposer extends PaperComposer {

	private String[] addresses;
	private OSCApplication oscApp;
	private static OSCPaperServer parent = null;
	
	public OSCPaperComposer() {
		super();
	}
	
	public OSCPaperComposer(OSCPaperServer oscPaperServer){
		this();
		parent = oscPaperServer;
	}

	/**
	 * The Paper Composer root component is a document
	 */
	public void processOSCMessage(Date messDate, OSCMessage mess, OSCApplication client) {

		oscApp = client;

		if (mess != null) {
			addresses = OSCManager.getAddressElements(mess.getAddress());

			/**
			 * In this case, it is Paper Composer specific message
			 */
			if (addresses.length == 0) {
				String funName = OSCManager.getFunName(mess);
				Object[] args = OSCManager.getArgs(mess);

				/** Differents function of the document manager **/
				if (funName.equals("add") && args.length == 6) {
					oscApp.sendOSCMessage(add((String) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3], (Integer) args[4], (Integer) args[5]));
				} else if (funName.equals("info") && args.length >= 0) {
					oscApp.sendOSCMessage(info());
				} else if (funName.equals("delete") && args.length == 1) {
					oscApp.sendOSCMessage(delete((String) args[0]));
				} else if (funName.equals("open") && args.length == 1) {
					oscApp.sendOSCMessage(open((String) args[0]));
				} else if (funName.equals("save") && args.length >= 0) {
					// Save the active doc
					if (args.length == 0) {
						oscApp.sendOSCMessage(save());
					}
					// Save as a document name
					else {
						oscApp.sendOSCMessage(save((String) args[0]));
					}
				} else if (funName.equals("print") && args.length == 1) {
					oscApp.sendOSCMessage(print((String) args[0]));
				} else {
					OSCMessage reply = new OSCMessage();
					reply.addArgument("error: Message: " + mess.getAddress() + java.util.Arrays.toString(mess.getArguments()) + " not accepted");
					oscApp.sendOSCMessage(reply);
					System.err.println("PaperDesigner Message not accepted! " + funName + args);
				}
			}
			/**
			 * Else there is some addresses that needs to be load, according to the architecture of the PaperComposer
			 */
			else {
				PComponent comp = loadComp(addresses);
				if (comp != null) {
					try {
						comp.processOSCMessage(messDate, mess, client);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					System.err.println("Error component cannot be loaded");
				}
			}
		} else {
			System.err.println("Not valid OSC Message for application: " + oscApp.getID());
		}
		
		// Refresh if a change has been made
		refresh();
	}

	/**
	 * Loads the component designated by the address elements: document, then
	 * page, widget and component inside the widget.
	 */
	private PComponent loadComp(String[] pathElements) {

		PComponent comp = loadDocument(addresses[0]);

		//if only one address or a wrong document
		if (comp != null && pathElements.length != 1) {
			try {
				comp = ((PDocument) comp).loadPage(Integer.parseInt(addresses[1]));
			} catch (NumberFormatException e) {
				return null;
			}

			if (comp != null && pathElements.length != 2) {
				comp = ((PPage) comp).loadWidget(addresses[2]);

				if (comp != null && pathElements.length != 3) {
					comp = ((PSubstrate) comp).loadPComp(addresses[3]);

					return comp; // return the PComponent server side
									// wants to access
				} else if (comp != null) {
					// Set the given page selected
					getPageList().setPageSelected(((PSubstrate) comp).getPage().getNumber());
				}

			}
		}
		return comp;
	}

	private void errorReply(OSCMessage mess) {
		OSCMessage reply = new OSCMessage();
		reply.setAddress("");
		reply.addArgument("Error in " + Thread.currentThread().getStackTrace()[2].getMethodName());
		reply.addArgument("for message " + mess.getAddress());
		for (Object o : mess.getArguments()) {
			reply.addArgument(o);
		}

		oscApp.sendOSCMessage(reply);
	}

	/**
	 * Asks for the loading of a document and activate it if the loading went
	 * successfully, returns the loaded document if it has been correctly
	 * loaded, else returns null. If the current active document has the name,
	 * no open is made and the active document is directly returned
	 * 
	 * @param docname
	 */
	private PDocument loadDocument(String docname) {
		
		// if the doc is the current active one
		if (getActivePDoc() != null && getActivePDoc().getFile() != null && getActivePDoc().getFile().getName().equals(docname)) {
			return getActivePDoc();
		}

		File file = sheetFile(docname);
		if (file == null) {
			return null;
		}

		if (openDocument(file, false)) {
			return getActivePDoc();
		}

		//if doc not found
		return null;
	}

	

	/**
	 * Returns the file of the given document name inside the sheets folder of
	 * the public folder, or null if the name designates a file outside it.
	 */
	private File sheetFile(String name) {
		File base = new File(oscApp.getPublicFolder() + "/sheets/");
		File file = new File(oscApp.getPublicFolder() + "/sheets/" + name);
		try {
			String basePath = base.getCanonicalPath();
			if (!file.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	public OSCMessage print(String name) {

		File file = sheetFile(name);

		OSCMessage mess = new OSCMessage();
		mess.setAddress("");
		mess.addArgument("print");
		if (file == null) {
			mess.addArgument("Error: document not exists: " + name);
			return mess;
		}
		if (getActivePDoc() == null) {
			if (openDocument(file, false)) {
				printDocument();
				mess.addArgument(getActivePDoc().getFile().toString());
			}
			// File does not exists
			else {
				mess.addArgument("Error: document not exists: " + file.toString());
			}
			return mess;
		} else {
			// Save the active doc if needed
			saveDocument();
			if (getActivePDoc().getFile().equals(file)) {
				printDocument();
				mess.addArgument(getActivePDoc().getFile().toString());
			} else if (openDocument(file, false)) {
				printDocument();
				mess.addArgument(getActivePDoc().getFile().toString());
			}
			// File does not exists
			else {
				mess.addArgument("Error: document not exists: " + file.toString());
			}
		}
		return mess;
	}

	public OSCMessage save(String name) {

		OSCMessage message = new OSCMessage();
		message.setAddress("");
		message.addArgument("save");

		File file = sheetFile(name);
		if (file == null) {
			message.addArgument("error while saving the Document " + name);
			return message;
		}

		// Save as so no need to check for previous state of the sheet; a document never saved
		// has no previous name
		String prev = getActivePDoc().getFile() == null ? "" : getActivePDoc().getFile().getName();
		saveAsDocument(file);

		message.addArgument(prev);
		message.addArgument("saved as");
		message.addArgument(getActivePDoc().getFile().getName());

		return message;

	}

	public OSCMessage save() {
		OSCMessage message = new OSCMessage();
		message.setAddress("");
		message.addArgument("save");

		if (getActivePDoc().getFile() == null) {
			message.addArgument("error while saving the Document, no document name given");
			return message;
		}
		String prev = getActivePDoc().getFile().getName();
		File file = new File(oscApp.getPublicFolder() + "/sheets/" + prev);

		saveAsDocument(file);

		message.addArgument(prev);
		message.addArgument("saved as");
		message.addArgument(getActivePDoc().getFile().getName());

		return message;
	}

	public OSCMessage open(String name) {

		File file = sheetFile(name);
		OSCMessage message = new OSCMessage();
		message.setAddress("");
		message.addArgument("open");

		if (file != null && openDocument(file, false)) {
			message.addArgument(name + " Opened");
		} else {
			message.addArgument("error while opening the Document " + name);
		}
		return message;
	}

	/**
	 * Returns a list of all available pDocument that are located in the public
	 * folder of the OSC application
	 */
	public OSCMessage info() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress("");
		mess.addArgument("info");
		File f = new File(oscApp.getPublicFolder() + "/sheets/");
		File[] files = f.listFiles(new PDocFileFilter());
		// listFiles returns null when the folder cannot be read
		if (files != null) {
			for (File file : files) {
				mess.addArgument(file.getName());
			}
		}

		if (mess.getArguments().length == 1) {
			mess.addArgument(" ");
		}
		return mess;
	}

	/**
	 * Deletes the specified pDocument and returns a reply message describing
	 * the result.
	 * 
	 * @param name
	 */
	public OSCMessage delete(String name) {

		File file = sheetFile(name);
		OSCMessage message = new OSCMessage();
		message.setAddress("");
		message.addArgument("delete");
		if (file != null && file.exists()) {
			file.delete();
			message.addArgument(name + " Deleted");
		} else {
			message.addArgument("Error while deletinging the Document, file " + name + " does not exists");

		}
		return message;
	}

	/**
	 * Creates a new empty document, makes it the active one and saves it in
	 * the public folder
	 * 
	 * @param name
	 */
	public OSCMessage add(String name, int orientation, int media, int beginIndex, int endIndex, int pattern) {

		OSCMessage message = new OSCMessage();
		message.setAddress("");
		message.addArgument("add");

		File file = sheetFile(name);

		if (beginIndex < 1 || endIndex > 20) {
			message.addArgument("error, page index should be between 1 and 20");
		} else if (file == null) {
			message.addArgument("error, invalid document name " + name);
		} else {

			setDocument(new PDocument(orientation == 1, media == 0 ? MediaSize.ISO.A4 : MediaSize.NA.LETTER, beginIndex, endIndex, pattern == 1));

			saveAsDocument(file);

			message.addArgument(file.getName());
		}
		return message;
	}
	
	public void setSubstrateToFront(PSubstrate s){
		getPageContainer().getCurrentPageNode().moveToFront(s);
	}
}
