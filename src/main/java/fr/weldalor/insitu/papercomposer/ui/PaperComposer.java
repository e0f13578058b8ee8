/*
 * Builds the main editing window: toolbars on top, the page list and its add-page button on the
 * left, the page container in the centre and tabs of substrate tools and data on the right. It
 * keeps a list of active documents plus one active document, and updateDocuments rebuilds the page
 * list and container from that list. Documents are stored as XStream XML strings inside Java
 * object streams, one per .pdoc file or the whole list per .pdocs file. Opening also reads JSON
 * and MusicXML, and printing sends each document as PostScript.
 */
package fr.weldalor.insitu.papercomposer.ui;

import com.thoughtworks.xstream.XStream;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.ui.PDataList;
import fr.weldalor.insitu.paper.data.ui.PDataThumb;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.live.server.ui.PaperLiveToolbar;
import fr.weldalor.insitu.paper.printing.EpsCreator;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.PPatternedPage;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PButton;
import fr.weldalor.insitu.paper.pui.substrates.soundstroke.PSoundRecorder;
import fr.weldalor.insitu.paper.storage.JSonParser;
import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.paper.storage.ui.PaperSessionToolbar;
import fr.weldalor.insitu.paper.storage.ui.SessionManagerUI;
import fr.weldalor.insitu.paper.util.PDocumentFileFilter;
import fr.weldalor.insitu.paper.util.PDocumentListFileFilter;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateManager;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateTool;
import fr.weldalor.insitu.project.leroux.old.PMachaut_OLD;
import fr.weldalor.insitu.project.musicxml.MXMLScoreException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.xml.parsers.ParserConfigurationException;

import org.audiveris.proxymusic.util.Marshalling;
import org.xml.sax.SAXException;

public class PaperComposer extends JFrame
{
	/**
	 * Each document's PostScript is written to this path before printing and the file is deleted
	 * once its job is sent.
	 */
	private static final String TMP_PRINT_FILE = "res/tmp/temporary.ps";
	private static final String ICONS_FOLDER = "res/icons/toolbar/";


	private PageContainer pageContainer;

	private PageList pageList;
	
	private JPanel pageListPanel = new JPanel();
	private JPanel pageListCmdPanel = new JPanel();
	

	private PSubstratessList componentsList;
	/**
	 * Documents whose pages make up the page list; updateDocuments makes the first one active and
	 * shows its first page.
	 */
	private ArrayList<PDocument> active_documentsList;
	/**
	 * Target of addPage, of the print media size and of sound; saveDocument reassigns it to each
	 * document in turn while saving.
	 */
	private PDocument active_document;
	
	private PSubstrate active_substrate;
	private PComponent active_pcomp;

	
	//Session
	private SessionStorageManager sessionManager;
	private SessionManagerUI sessionUI;
	
	
	// Data
	private PDataList datasList;
	private JTabbedPane tab;

	private static final int X_ANCHOR = 100;
	private static final int Y_ANCHOR = 0;
	/**
	 * setDocument picks this size or the landscape one from the document's orientation.
	 */
	private static final Dimension PORTRAIT_DIMENSION = new Dimension(1000 , 1000);
	private static final Dimension LANDSCAPE_DIMENSION = new Dimension(1270 , 710);
	JPanel toolBarPanel = new JPanel();
	
	
	/**
	 * One XStream serves every save and open, with its aliases set once in the constructor.
	 */
	private XStream xstream;

	public PaperComposer() {
		super("Paper Composer");

		toolBarPanel.setLayout(new BoxLayout(toolBarPanel, BoxLayout.LINE_AXIS));
		this.getContentPane().add(toolBarPanel, BorderLayout.PAGE_START);
		PaperDesignToolbar toolBar = new PaperDesignToolbar(this);
		toolBarPanel.add(toolBar);
		toolBarPanel.add( new PaperSessionToolbar(this));
		toolBarPanel.add(Box.createHorizontalStrut(20));
		
		
		pageContainer = new PageContainer();
		pageContainer.setOpaque(true);

		pageListPanel.setLayout(new BorderLayout());
		pageList = new PageList(pageContainer);
		pageListPanel.add(pageList);
		pageListPanel.add(pageListCmdPanel, BorderLayout.PAGE_END);
		pageListCmdPanel.setLayout(new BoxLayout(pageListCmdPanel, BoxLayout.X_AXIS));
		
		
		
		pageListCmdPanel.add(Box.createHorizontalGlue());
		
			JButton addPage = new JButton();
			addPage.setIcon(new ImageIcon(ICONS_FOLDER + "add-page-icon.png"));
			addPage.setBorder(null);
			addPage.setToolTipText("add a page to the document");
			// Reads active_document at click time, so the page goes to whichever document is
			// active then.
			addPage.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent arg0) {
					addPage(active_document);
				}
			});
			
		pageListCmdPanel.add(Box.createHorizontalGlue());
		pageListCmdPanel.add(addPage);
		pageListCmdPanel.add(Box.createHorizontalGlue());
		
		
		this.getContentPane().add(pageListPanel, BorderLayout.WEST);
		this.getContentPane().add(pageContainer, BorderLayout.CENTER);

		tab = new JTabbedPane();
		componentsList = new PSubstratessList();
		datasList = new PDataList();		
		tab.addTab("Substrates", componentsList);
		tab.addTab("Data", datasList);
		
		
		this.getContentPane().add(tab, BorderLayout.EAST);
		
		
		// The frame starts with one new document, which updateDocuments loads into the page list
		// and the container.
		active_documentsList = new ArrayList<PDocument>();
		PDocument doc = new PDocument();
		active_documentsList.add(doc);
		
		updateDocuments();
		addWidgets(PSubstrateManager.getDefaultPSubstrateTools());

		
		xstream = new XStream();
		setAliases(xstream);
		
		sessionManager = SessionStorageManager.getInstance();
		sessionUI = new SessionManagerUI(this);
		
		
		
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setBounds(X_ANCHOR, Y_ANCHOR, PORTRAIT_DIMENSION.width, PORTRAIT_DIMENSION.height);
		// pack resizes the frame to its components' preferred sizes after setBounds, keeping the
		// anchor location.
		this.pack();
		this.setVisible(true);
		this.validate();

	}
	
	

	/**
	 * Adds a page numbered after the last one of the document, and its thumb to the page list.
	 */
	public PPage addPage(PDocument document) {
		// Example: with pages up to 3, page 4 is added and loaded, and its thumb width follows its
		// own orientation.
		document.addPage(document.getMaxPageNum() + 1);
		PPage page = document.loadPage(document.getMaxPageNum());
		pageList.addPageThumb(new PageThumb(page, pageList.getThumbWidth(page.isPortrait())));
		repaint();
		return page;
	}

	public void clear() {
		pageList.removePages();
		pageContainer.removePages();
	}
	
	public void newDocument() {
		new NewDocumentDialog(this);

	}

	public void saveDocument() {

		// Documents with no file yet go through the Save As dialog, the others are rewritten to
		// their file. After the loop active_document is the last document of the list.
		for(PDocument doc : this.active_documentsList){
			
			active_document = doc;
 	File file = active_document.getFile();
		if (file == null)
			saveAsDocument();
	else
		saveAsDocument(file);	
		}
		
		
		// The list file is only offered when more than one document is active.
		if(active_documentsList.size() > 1)
		savePlaylist();
		
	}



	private void savePlaylist() {

		// Documents without pages are dropped from the active list first, so they are neither
		// saved in the list nor shown later.
		removeEmptyDocs();

		int ret = JOptionPane.showConfirmDialog(null, "Save Documents list?");
		// Only OK proceeds; No, Cancel or closing the dialog skip saving the list.
		if(ret == JOptionPane.OK_OPTION){

			JFileChooser fc = new JFileChooser();

			fc.setCurrentDirectory(new File("sheets/"));
			fc.setDialogTitle("Save Document List As...");
			try {
				// An IOException while resolving the default path just leaves the chooser with no
				// file preselected.
				File defaultFile = new File(new File("sheets/list1.pdocs").getCanonicalPath());
				fc.setSelectedFile(defaultFile);
			} catch (IOException e) {
			}
			fc.addChoosableFileFilter(new PDocumentListFileFilter());


			int ret2 = fc.showSaveDialog(this);

			if(ret2 == JFileChooser.APPROVE_OPTION){
				File file =  fc.getSelectedFile();
				savePlayList(file);
			}
		} 

	}

	private void savePlayList(File file){

		// The check ignores case, so "A.PDOCS" is kept while "list1" becomes "list1.pdocs".
		if(file.getName().toLowerCase().endsWith(".pdocs") == false)
			file = new File(file.getPath().concat(".pdocs"));

		try {
			ObjectOutputStream objectOut =
				new ObjectOutputStream(
						new BufferedOutputStream(
								new FileOutputStream(file)));
			// The whole list is turned into one XML string and written as a single String object;
			// openDocument reads a .pdocs file back in the same two layers, so both sides must
			// change together.
			objectOut.writeObject(xstream.toXML(this.active_documentsList));

			objectOut.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	
	

	public void saveAsDocument() {

		Dialog dial = new Dialog(this);
		// The file dialog is owned by a throwaway Dialog; getFile returns null when the user
		// cancels, and then nothing is saved.
		FileDialog fd = new FileDialog(dial, "Save Paper Document As...", FileDialog.SAVE);
		fd.setDirectory("./sheets");
		fd.setFilenameFilter(new PDocumentFileFilter());
		fd.setFile("document1.pdoc");
		fd.setVisible(true);

		String filename = fd.getFile();
		String directory = fd.getDirectory();
		// Disposing the dialog also disposes the file dialog it owns.
		dial.dispose();

		if(filename != null ){

			File file = new File(directory, filename);


			this.saveAsDocument(file);
		}
	}



	public void saveAsDocument(File file) {

		// Example: "score.xml" is saved as "score.xml.pdoc", while "a.PDOC" keeps its name.
		if(file.getName().toLowerCase().endsWith(".pdoc") == false)
			file = new File(file.getPath().concat(".pdoc"));

		try {
			ObjectOutputStream objectOut =
				new ObjectOutputStream(
						new BufferedOutputStream(
								new FileOutputStream(file)));

			// The document keeps this path, so later calls to saveDocument write straight to it
			// without a dialog.
			this.active_document.setFile(file);

			objectOut.writeObject(xstream.toXML(active_document));
			objectOut.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
		}

	}







	public void exportXML() {
		JFileChooser jfc = new JFileChooser();
		jfc.setCurrentDirectory(new File("res/tmp"));
		if (MusicXMLParser.xmlFileName != null)
			jfc.setSelectedFile(new File(MusicXMLParser.xmlFileName));
		int returnVal = jfc.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = jfc.getSelectedFile();
			// The check is case sensitive; any other name prints an error and reopens the chooser,
			// until an .xml name is approved or the chooser is cancelled.
			if (file.getName().endsWith(".xml"))
				MusicXMLParser.exportXML(file);
			else {
				System.err.println("Wrong file extension");
				this.exportXML();
			}
		}
	}

	/**
	 * Static and given the stream, so any XStream can get the same allowed types and aliases. The
	 * short names give compact element tags, and the three qualified names map elements naming
	 * pwidgets classes onto the classes used now, so documents with those tags still load.
	 */
	public static void setAliases(XStream stream)
	{
		// Types a document may name: the project's, AWT shapes (an Area keeps its curves in
		// sun.awt.geom) and the Tonnetz layout of the HexaChord replacement.
		stream.allowTypesByWildcard(new String[] { "fr.weldalor.insitu.**", "java.awt.**", "sun.awt.geom.**", "Model.**" });
		stream.alias("pdoc", PDocument.class);
		stream.alias("page", PPage.class);
		stream.alias("patternedpage", PPatternedPage.class);
		stream.alias("substrate", PSubstrate.class);
		stream.alias("comp", PComponent.class);
		stream.alias("fr.weldalor.insitu.paper.pui.pwidgets.PButton", PButton.class);
		stream.alias("fr.weldalor.insitu.paper.pui.pwidgets.PMachaut", PMachaut_OLD.class);
		stream.alias("fr.weldalor.insitu.paper.pui.pwidgets.soundstroke.PSoundRecorder", PSoundRecorder.class);
	}
	
	
	public void openDocument() {
		Dialog dial = new Dialog(this);
		FileDialog fd = new FileDialog(dial, "Open Paper Document");

		fd.setDirectory("./sheets");
		fd.setFilenameFilter(new PDocumentFileFilter());
		fd.setVisible(true);

		String filename = fd.getFile();
		String directory = fd.getDirectory();
		dial.dispose();

		if(filename != null )
		{
			File file = new File(directory,filename);

			this.openDocument(file , false);
		}

	}



	public boolean openDocument(File file , boolean append) {
		PDocument doc = null;

		// The extension decides the reader, case sensitive: .json, .xml, .pdocs, and anything else
		// is read as a single serialized document.
		if (file.getName().endsWith(".json"))
			doc = processJSonFile(file);
		else if (file.getName().endsWith(".xml"))
			doc = processXMLScore(file);
		else
			if(file.getName().endsWith(".pdocs"))
			{
				try {
					ObjectInputStream objectIn = 
						new ObjectInputStream(
								new BufferedInputStream(
										new FileInputStream(file)));

					// A .pdocs file replaces the whole active list and returns at once, so the
					// append flag has no effect on it.
					active_documentsList = (ArrayList<PDocument>)xstream.fromXML((String)objectIn.readObject());

					objectIn.close();

					updateDocuments();

					return true;
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, e.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);

					return false;
				}
			}
			else
			{
				try {
					ObjectInputStream objectIn = 
						new ObjectInputStream(
								new BufferedInputStream(
										new FileInputStream(file)));

					// The stream must hold one String, the XStream XML of a document, as written
					// by saveAsDocument(File).
					doc = (PDocument) xstream.fromXML((String)objectIn.readObject());

					objectIn.close();
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, e.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}


		// The JSON and MusicXML readers yield null on failure, which ends here with false.
		if (doc == null)
			return false;
		
		active_document = doc;
		// The document remembers the file it came from, even a .json or .xml source, so a later
		// saveDocument writes it under that name with .pdoc added.
		active_document.setFile(file);
		
		
		// Without append the active list becomes this document alone and the frame is resized to
		// its orientation; with append the document joins the list and the views are rebuilt.
		if(append == false)
			this.setDocument(doc);
		else{
			active_documentsList.add(doc);
			updateDocuments();
		}
		
		
		return true;
	}
	
	private PDocument processXMLScore(File file) {
		
		PDocument doc = null;
		
		// Each listed exception is printed and null returned, which openDocument reports as false.
		try {
			doc = MusicXMLParser.DocumentFromFile(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Marshalling.UnmarshallingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (MXMLScoreException e) {
			e.printStackTrace();
		}
		
		return doc;
		
	}


	
	private PDocument processJSonFile(File file) {
		
		// When the JSON gives no application, the default one is used; it is registered with the
		// OSC paper server by address, port and name before the document is built with it.
		OSCApplication app = JSonParser.ClientFromFile(file);
		
		if (app == null)
		{
			app = OSCApplication.getDefaultApplication();
		}
		
		OSCPaperServer.getInstance().register(app.getIP(), app.getPort(), app.getName());
		
		return JSonParser.DocumentFromFile(file, app);
	}

	

	public void printDocument() {
		
		DocFlavor flavor = DocFlavor.INPUT_STREAM.POSTSCRIPT;
		
		
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		// The media size of the active document is requested for every document printed below.
		aset.add(active_document.getMediaSize().getMediaSizeName());
		
		//get Printer
		PrintService[] pservices = PrintServiceLookup.lookupPrintServices(flavor, null);
		// Only services that accept PostScript streams are offered; with none, an error is shown
		// and nothing prints.
		if (pservices.length == 0) {
			JOptionPane.showMessageDialog(null, "No PostScript printer found",
					"Printing Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
	    PrintService printService =
	      ServiceUI.printDialog(
	        null,
	        this.getX() + 100, this.getY() + 100, pservices,
	        pservices[0],
	        flavor,
	        aset);
		
	    // A cancelled print dialog gives a null service, so the loop prints nothing. Each document
	    // becomes its own job, and a failure on one is reported before the next one is tried.
	    for(PDocument doc : this.active_documentsList){
	    if (printService != null) {
		      DocPrintJob pj = printService.createPrintJob();
		      try {
		        Doc doc2 = new SimpleDoc(EpsCreator.createEps(doc, TMP_PRINT_FILE), flavor, null);
		        pj.print(doc2, aset);
		        (new File(TMP_PRINT_FILE)).delete();
		      } catch (Exception e) {
		        e.printStackTrace();
		        JOptionPane.showMessageDialog(this, e.getMessage(), "Printing Error", JOptionPane.ERROR_MESSAGE);
		      }
			}
	  }
	}

	public void addWidgets(ArrayList<PSubstrateTool> widgetTools) {
		for (PSubstrateTool widgetTool : widgetTools) {
			componentsList.addWidget(new PWidgetThumb(widgetTool));
		}
	}
	
	public void setDatas(ArrayList<PData> datas) {
		// Existing data thumbs are cleared first, so the tab shows only the given list.
		datasList.clearData();
		for (PData data : datas)
			datasList.addData(new PDataThumb(data));
	}


	public void setDocument(PDocument document) {
		active_documentsList.clear();
		active_documentsList.add(document);
		updateDocuments();

		if (document.isPortrait()) {
			this.setSize(PORTRAIT_DIMENSION);
		}

		else {
			this.setSize(LANDSCAPE_DIMENSION);
		}

		repaint();

	}



	private void updateDocuments() {



		// Both views are emptied and empty documents dropped before the first remaining document
		// is made active and its first page shown.
		clear();
		removeEmptyDocs();
		active_document = active_documentsList.get(0);
		PPage page = active_document.getPage(0);
		pageContainer.setPage(page);



		for(PDocument document : active_documentsList){


			// Substrates of each document are preloaded before its thumbs are built.
			preloadWidgets(document);

			for (int i = 0 ; i<document.getChildrenCount() ; i++) {
				// Every thumb takes its width from the orientation of the first document's first
				// page, not from its own page.
				pageList.addPageThumb(new PageThumb(document.getPage(i), pageList.getThumbWidth(page.isPortrait())));
			}
		}



		// Selecting the page number fires PageList.valueChanged, which sets the container page
		// again.
		pageList.setPageSelected(page.getNumber());
		repaint();
	}

	private void removeEmptyDocs() {

		// Iterating over a copy lets documents be removed from the real list without breaking the
		// loop.
		ArrayList<PDocument> docs = new ArrayList<PDocument>(active_documentsList);


		for(PDocument doc : docs)
		{
			if(doc.getPageCount() <= 0)
			{
				active_documentsList.remove(doc);
				System.out.println(doc +"  removed"); 
			}

		}

	}
	private void preloadWidgets(PDocument document) {

		for (int i = 0 ; i<document.getChildrenCount() ; i++) {

			PPage page = document.getPage(i);

			for (PComponent component : page.getChildren()) {
				if (component instanceof PSubstrate)
					((PSubstrate) component).preload();

			}
		}


	}

	public void refresh() {
		// Needs a page in the container, like showStrokes and isShowingStrokes.
		pageContainer.getCurrentPageNode().refreshWidgetNodes();
		repaint();
	}

	public PDocument getActivePDoc() {
		return active_document;
	}

	public ArrayList<PDocument> getDocuments(){
		// Returns the live list, so changes by callers show up at the next updateDocuments.
		return this.active_documentsList;
	}
	
	public PPage getActivePage() {
		if (pageContainer.getCurrentPageNode() != null) {
			return pageContainer.getCurrentPageNode().getPage();
		}
		return null;
	}

	public PSubstrate getActivePWidget() {
		return active_substrate;
	}

	public void setActivePWidget(PSubstrate pw) {
		this.active_substrate = pw;
	}

	public PComponent getActivePComponent() {
		return active_pcomp;
	}

	public void setActivePComp(PComponent p) {
		this.active_pcomp = p;
	}

	public PageList getPageList() {
		return pageList;
	}

	public PSubstratessList getComponentsList() {
		return componentsList;
	}

	public PageContainer getPageContainer() {
		return pageContainer;
	}


	public void openSession() {
		this.sessionUI.setVisible(true);
	}

	public void addSessionToolBar(PaperSessionToolbar sessionToolBar) {
		this.toolBarPanel.add(sessionToolBar);
	}
	
	public void addLiveToolBar(PaperLiveToolbar liveToolBar) {
		this.toolBarPanel.add(liveToolBar);
		this.toolBarPanel.add(Box.createHorizontalGlue());
	}

	public SessionStorageManager getSessionStorageManager() {
		return sessionManager;
	}


	public void showStrokes(boolean b) {
		
		this.getPageContainer().getCurrentPageNode().setStrokeVisible(b);
		
		this.getContentPane().repaint();
	}
	
	public boolean isShowingStrokes() {
		
		return this.getPageContainer().getCurrentPageNode().isStrokeVisible() ;
	}
	
	public void sound(boolean b) {
	
		// Only pages that are direct children of the active document get sound switched on or off.
		for (PComponent comp : this.getActivePDoc().getChildren()) {
			if (comp instanceof PPage) {
				((PPage) comp).enableSoundWidget(b);
			}
		}
		this.getContentPane().repaint();
		
	}
	
	public void setDndEnabled(boolean b) {
		this.componentsList.setEnabled(b);
		this.datasList.setEnabled(b);
	}



	public void clearStrokes() {
		this.eraseDataAndStrokes();
	}

	public void eraseDataAndStrokes() {
	
		// Strokes of the current session are cleared first, then the data of every substrate on
		// every page of all active documents.
		SessionStorageManager.getInstance().getCurrentSession().ClearStrokes();
		
		for(PDocument document : this.active_documentsList){
		
		for (int i = 0 ; i<document.getChildrenCount() ; i++) {

			PPage page = document.getPage(i);

			for (PComponent component : page.getChildren()) {
				if (component instanceof PSubstrate)
					((PSubstrate) component).clearPData();

			}
		}
		}
		
		this.repaint();
		
		
		
		}

}
