package fr.weldalor.insitu.project.xp;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PChordSeq;
import fr.weldalor.insitu.paper.live.ActivityLogger;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.printing.PrintingUtility;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.sound.record.AudioPlayer;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * 
 * Singleton Main program for the XP.
 * 
 * 
 */
public class XPApp extends OSCPaperServer {
	
	// doc 
	private static XPDocument2 doc;
		
	// participant identifier
	private static String participantID = "0";	
	
	// default logging file
	private static final String LOG_FOLDER = "./log/xp";
	private static final String PARTICIPANT_ROOT_FOLDER= "/participant_";
	
	// participant folder where sessions are stored
	private static String participant_folder = "";

	
	private static ActivityLogger logger;
	
	private XPApp() {
		super();

		this.doc = new XPDocument2();
		getOscPaperComposer().setDocument(doc);

		// doc becomes whatever the composer reports as active; the cast fails if that is not an
		// XPDocument2.
		this.doc = (XPDocument2) getOscPaperComposer().getActivePDoc();
		
		// add ActivityLogger listener
		this.logger = ActivityLogger.getInstance();

		// add listeners
		for(PComponent c : doc.getChildren()) {
			// Only direct children of each page that are substrates get logger listeners; nested
			// components such as the printer's text buttons do not.
			for(PComponent cc : c.getChildren()) {
				if(cc instanceof PSubstrate) {	
					cc.addPEventListener(logger);
					cc.addPMotionEventListener(logger);
					cc.addPHoldEventListener(logger);
					cc.addPStrokeEventListener(logger);
				}
			}
		}
				
		
		getOscPaperComposer().setBounds(0, 0, 1300, 720);
		// register
		register("127.0.0.1", 2222, "MaxLib");
		
		// printing option
		printingMenu();
	
		// Cancelling the dialog returns null, which string concatenation turns into a folder named
		// participant_null.
		participantID = JOptionPane.showInputDialog("Participant ID: ");
		
		// we set participant folder
		participant_folder = LOG_FOLDER + PARTICIPANT_ROOT_FOLDER + participantID; 
		
		// we create parent folder from the participant ID
		File f = new File(participant_folder);
		f.mkdirs();
		
		String ID = getCalendartoString(Calendar.getInstance());

		String path = participant_folder + "/" + ID;

		// Each run logs to a new file inside the participant folder, named by the timestamp taken
		// at startup.
		logger.setFile(new File(path));
		
		updateDatas();

	}
	
	/**
	 * Updates datas
	 */
	private void updateData() {

		for(PData d : getOscDataManager().getDatas()) {
			if(d instanceof PChordSeq) {
				
				PChordSeq s = (PChordSeq)d;
				
				s.addNote(4000, 23000, 100);
				s.fireDataChanged();
			}
		}
	}
	
	private void printingMenu() {
		
		int n = JOptionPane.showConfirmDialog(
			    getOscPaperComposer(),
			    "Print xp page?",
			    "Printing",
			    JOptionPane.YES_NO_OPTION);
		
		if(n == JOptionPane.YES_OPTION) {
				
				PrintingUtility.printDocument(doc.getPage(0));
				PrintingUtility.printDocument(doc.getPage(1));
				PrintingUtility.printDocument(doc.getPage(2));
				
				PrintingUtility.printDocument(doc.getPage(12));
				PrintingUtility.printDocument(doc.getPage(12));

		}
	}
	
	public static String getParticipantFolderPath() { return participant_folder; }

	public static OSCPaperServer getInstance() {
        // init is false only while the constructor runs; later calls return the instance already
        // built.
        if (singleton == null) {
            init = false;
            singleton = new XPApp();
            init = true;
        }
        return singleton;
    }

	public static void main(String args[])
	  {
	    SwingUtilities.invokeLater(new Runnable() {
	      public void run() {
	        // Construction opens Swing dialogs, so it is scheduled on the event dispatch thread.
	        getInstance();
	      }
	    });
	  }

	/**
	 * Beeps, saves the document and session to a timestamped path, fires data changes, then prints
	 * the page. Two calls within the same second write to the same path.
	 */
	public static void updateAndPrintPart(int partNum) {
		
		AudioPlayer.getInstance("res/snd/beep-8.wav").playAll();
		String ID = getCalendartoString(Calendar.getInstance());
		String path = participant_folder + "/" + ID;
		
		// save session 
		storeCurrentDocAndSession(path);

		// update datas with fire dataChanged to expand range
		updateDatas();
		
		// print specified page
		PrintingUtility.printDocument(doc.getPage(partNum));
		
	}

	private static void updateDatas() {
		for(PData d : oscDataManager.getDatas()) {
			d.fireDataChanged();
		}
	}

	protected void inOSCMessage(Date messDate, OSCMessage mess) {
		
		if(mess.getAddress().contains("printselection")) {
			// Messages with any other argument count are dropped without reaching the superclass;
			// arguments are cut to int, so 1500.7 becomes 1500.
			if(mess.getArguments().length == 2) {
				Object[] args = mess.getArguments();
				int start = ((Number) args[0]).intValue();
				int end = ((Number) args[1]).intValue(); 
				
				doc.setRangeForLastPage(start, end);
				
				refreshUI();
				
				AudioPlayer.getInstance("res/snd/beep-8.wav").playAll();
				
				PrintingUtility.printDocument(doc.getPage(13));
			}
		} else super.inOSCMessage(messDate, mess);
	}
	
	public static void storeCurrentDocAndSession(String path) {
		File f = new File(path);

		// save doc
		getOscPaperComposer().saveAsDocument(f);
		
		// save session
		SessionStorageManager.getInstance().saveSession(f);
	}
	
	/**
	 * Calendar.MONTH is zero-based, so January appears as 0, and no field is zero-padded, which
	 * gives names like year_0_5--9-3-7.
	 */
	public static String getCalendartoString(Calendar calendar) {
		return String.valueOf(calendar.get(Calendar.YEAR)) +"_" 
				+ calendar.get(Calendar.MONTH) + "_" + calendar.get(Calendar.DAY_OF_MONTH) 
				+ "--" + calendar.get(Calendar.HOUR_OF_DAY) 
				+ "-" + calendar.get(Calendar.MINUTE)
				+ "-" + calendar.get(Calendar.SECOND);
	}

}
