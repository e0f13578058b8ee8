/*
 * Keeps one shared session of pen strokes, each tagged with the audio file being recorded and its
 * start offset in that recording, and saves or loads it as XStream XML wrapped in a Java object
 * stream. Strokes reach it through addStrokeToCurrentSession, or through loading a file, and every
 * stroke ends in storeStroke, which registers it with the region manager for its page orientation.
 * startRecording and stopRecording control the microphone capture, and the LineEvent callback
 * realigns the record clock. Every WAV file recorded since the last save is listed in
 * audioFilesBuffer, and clearAudioFiles deletes those files. All state is static, and getInstance
 * creates it on first call.
 */
package fr.weldalor.insitu.paper.storage;

import com.thoughtworks.xstream.XStream;

import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.substrates.soundstroke.SoundRecorderListener;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.PenSoundStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.StrokePoint;
import fr.weldalor.insitu.sound.record.AudioPlayer;
import fr.weldalor.insitu.sound.record.AudioRecorder;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Saves and loads sessions of sound strokes as XML files.
 * Uses XStream to write and parse the XML.
 * 
 * @see fr.weldalor.insitu.sound.record.AudioRecorder
 * 
 */
public class SessionStorageManager implements SessionManager, SoundRecorderListener,
		LineListener {

	/**
	 * Relative to the working directory, and holds the button click sound played on start and
	 * stop.
	 */
	private final static String SOUND_FOLDER = "res/snd/";

	/**
	 * Created by the first getInstance call. No locking, so two threads calling it together could
	 * each build one.
	 */
	private static SessionStorageManager singleton;

	// to save current session
	private static Session currentSession;
	/**
	 * Read by addStrokeToCurrentSession to decide whether a stroke gets an audio file.
	 */
	private static boolean isRecording = false;

	private static AudioRecorder audioRecorder = null;
	/**
	 * Wall clock time in milliseconds at which the current recording started, and the base for
	 * stroke offsets.
	 */
	private static long recordStartTime = 0;

	/**
	 * Path of the WAV file strokes are linked to. It is null while not recording, so later strokes
	 * carry no audio file.
	 */
	private static String currentFile = null;
	/**
	 * Paths recorded since the last save. clearAudioFiles deletes these files, and both
	 * saveSession methods empty the list so saved sessions keep their audio.
	 */
	private static ArrayList<String> audioFilesBuffer = null;

	/**
	 * Subtracted from each stroke start so playback begins slightly before the pen touched.
	 */
	private static long TIMEOFFSET = 200; // time offset in milliseconds : account anticipation

	/** constructor **/

	private SessionStorageManager() {
		currentSession = new Session(Calendar.getInstance());
		audioRecorder = AudioRecorder.getInstance();
		currentFile = currentSession.toString();
		audioFilesBuffer = new ArrayList<String>();
	}

	/** lazy instantiation **/

	static public SessionStorageManager getInstance() {
		if (singleton == null) {
			singleton = new SessionStorageManager();
		}
		return singleton;
	}

	/** manage current session strokes **/

	/**
	 * add a stroke to the current session
	 */
	public void addStrokeToCurrentSession(PenStroke penStroke, PPage pPage) {

		if (!isRecording)
			currentFile = null;

		// Offset of the stroke's first point inside the recording. With recording started at
		// 4,000, now 10,000 and a stroke lasting 1,500, the result is 6,000 - 1,500 - 200 = 4,300
		// ms.
		long strokeStartTime = System.currentTimeMillis() - recordStartTime
				- penStroke.getStrokeDuration() - TIMEOFFSET;
		// Clamped so a stroke made right after recording starts does not get a negative offset.
		if (strokeStartTime < 0)
			strokeStartTime = 0;
		PenSoundStroke soundStroke = new PenSoundStroke(penStroke, currentFile, strokeStartTime);
		PStroke stroke = new PStroke(pPage, soundStroke);

		// The session is indexed by page number. The PStroke wrapper is only used for live display
		// and hit testing.
		currentSession.addStroke(soundStroke, pPage.getNumber());
		storeStroke(stroke);
	}

	/** store a stroke in memory and add listener to detect live strokes **/

	public void storeStroke(PStroke stroke) {
		// Strokes that do not accept events are kept in the session but never become hit-testable
		// regions.
		if (stroke.acceptsEvents()) {
			RTreePRegionMemoryManager regionManager = RTreePRegionMemoryManager
					.getInstance(stroke.isPortrait());
			// The page must exist in the region tree before a node can be stored on it.
			regionManager.createPage(stroke.getSourcePageID());
			PRegionNode node = new PRegionNode(stroke);
			regionManager.storeNode(node);
			stroke.initLive();
		}
	}

	/** Save the current session in the session folder with the given name **/

	@Override
	public void saveSession(String name) {

		// Emptied before writing so that later calls to clearAudioFiles do not delete the
		// recordings this saved session refers to.
		audioFilesBuffer.clear();
		
		XStream xstream = new XStream();
		setAliases(xstream);
		
		// Set before toString, which builds the file name.
		currentSession.setLabel(name);
		// Written inside the relative "sessions" folder. The file holds one serialized String
		// whose text is the XML, which loadData expects.
		File file = new File("sessions", currentSession.toString() + ".psession");
		try {
			ObjectOutputStream objectOut = new ObjectOutputStream(new BufferedOutputStream(
					new FileOutputStream(file)));
			try {
				objectOut.writeObject(xstream.toXML(currentSession));
			} finally {
				objectOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "The session could not be saved: " + e.getMessage());
		}
	}

	/** Save the current session in the given file **/

	public void saveSession(File f) {
		
		// Adds the extension if it is missing, so "notes" becomes "notes.psession". loadSession
		// ignores files without it.
		if(!f.getName().toLowerCase().endsWith(".psession"))
			f = new File(f.getPath().concat(".psession"));
		
		audioFilesBuffer.clear();
		
		XStream xstream = new XStream();
		setAliases(xstream);
		
		// The label stores the full file name, extension included.
		currentSession.setLabel(f.getName());
		
		try {
			ObjectOutputStream objectOut = new ObjectOutputStream(new BufferedOutputStream(
					new FileOutputStream(f)));
			try {
				objectOut.writeObject(xstream.toXML(currentSession));
			} finally {
				objectOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "The session could not be saved: " + e.getMessage());
		}
	}

	/** Get all the files in the folder and load the session **/

	public void loadSessions(File folder) {

		// listFiles returns null when the path is not a readable directory.
		File[] files = folder.listFiles();
		if (files == null)
			return;
		// Files without the .psession extension are skipped inside loadSession.
		for (File sessionFile : files) {
			loadSession(sessionFile);
		}
	}

	/**
	 * Load a session from the given XML file and store its strokes on the active document.
	 * 
	 * @param sessionFile
	 */
	public void loadSession(File sessionFile) {

		if (sessionFile == null)
			return;

		if (!sessionFile.exists()) {
			System.err.println("Session File does not exists " + sessionFile.getAbsolutePath());
			return;
		}

		// Failures are printed and not rethrown, so the caller gets no sign that loading failed.
		if (sessionFile.getName().toLowerCase().endsWith(".psession")) {
			try {
				loadData(sessionFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/** Effectively load the session file **/

	private void loadData(File sessionFile) throws FileNotFoundException, IOException,
			ClassNotFoundException {

		XStream xstream = new XStream();
		setAliases(xstream);
		// Only reading goes through the type restriction, because XML from a file decides which
		// classes XStream builds.
		setAllowedTypes(xstream);

		InputStream fileIn = new FileInputStream(sessionFile);
		ObjectInputStream objectIn;
		try {
			// The constructor reads the stream header. If it fails, the raw file stream is closed
			// here, because objectIn was never created to close it.
			objectIn = new StringObjectInputStream(new BufferedInputStream(fileIn));
		} catch (IOException e) {
			fileIn.close();
			throw e;
		}

		Object content;
		try {
			content = objectIn.readObject();
		} finally {
			objectIn.close();
		}
		// A session file must hold exactly one String. Any other serialized object is refused
		// earlier by StringObjectInputStream.
		if (!(content instanceof String))
			throw new InvalidClassException("Session file does not contain XML text");

		Session session = (Session) xstream.fromXML((String) content);
		// The loaded session replaces the current one, so later strokes and saves go into it.
		currentSession = session;
		loadSession(session);
	}

	/** Restrict the types XStream may create when reading a session **/

	private static void setAllowedTypes(XStream stream) {
		// Starts from XStream's default permissions and adds the application's package tree and
		// the java.awt.geom types used for points.
		XStream.setupDefaultSecurity(stream);
		stream.allowTypesByWildcard(new String[] { "fr.weldalor.insitu.**", "java.awt.geom.**" });
	}

	/** Object stream that only reads the serialized XML string of a session file **/

	private static class StringObjectInputStream extends ObjectInputStream {

		StringObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
				ClassNotFoundException {
			throw new InvalidClassException(desc.getName(), "Unexpected class in session file");
		}
	}

	/** Clear the strokes of the current session **/

	public void clearSession() {
		currentSession.ClearStrokes();
	}

	/** Load the given session in the active PDoc **/

	private void loadSession(Session session) {

		if (session == null)
			return;

		// Keys are page numbers and values are the strokes drawn on that page.
		HashMap<Integer, ArrayList<PenStroke>> strokesMap = session.getStrokes();

		for (Integer i : strokesMap.keySet()) {
			ArrayList<PenStroke> strokes = strokesMap.get(i);
			for (PenStroke penStroke : strokes) {
				// Looked up for each stroke, and each stroke gets its own PPage built on the
				// active document's orientation and media size.
				PDocument doc = OSCPaperServer.getInstance().getActivePdoc();
				PStroke ps = new PStroke(new PPage(doc, i, doc.isPortrait(), doc.getMediaSize()),
						penStroke);
				storeStroke(ps);
			}
		}
	}

	/** return the current session **/

	public Session getCurrentSession() {
		return currentSession;
	}

	/** load the current session **/

	public void loadCurrentSession() {
		loadSession(getCurrentSession());
	}

	/** load a session in the current session **/

	@Override
	public void openSession(String name) {

		// Names are mapped back to the same "sessions/<name>.psession" path that SessionManagerUI
		// derives them from.
		File f = new File("sessions/" + name + ".psession");
		loadSession(f);
	}

	/** return the session folder **/

	public File getSessionFolder() {
		return new File("sessions");
	}

	/**
	 * Run at quit. If the user answers yes, the save empties audioFilesBuffer first, so only
	 * recordings from a declined save are deleted.
	 */
	public void autoSave() {

		int n = JOptionPane.showConfirmDialog(new JFrame(), "Would you like to save your session?",
				"Save Before Quit?", JOptionPane.YES_NO_OPTION);

		if (n == JOptionPane.YES_OPTION) {
			saveSession("autoSave");
		}

		// Stopped before deleting so the file being written is closed.
		if (isRecording)
			stopRecording();

		clearAudioFiles();
	}

	/** sound recording management **/

	@Override
	public void startRecording() {

		isRecording = true;
		// Named after the session. If the file exists, ".wav" becomes "1.wav" until the name is
		// free, giving x.wav, x1.wav, x11.wav.
		File file = new File("sessions", currentSession.toString() + ".wav");
		while (file.exists()) {
			file = new File(file.getPath().replace(".wav", "1.wav"));
		}
		currentFile = file.getPath();
		audioFilesBuffer.add(currentFile);
		// This manager is passed as the line listener, so update can reset the start time once
		// capture really begins.
		audioRecorder.captureAudioFromMic(file, this);
		// A first estimate, which update replaces when the line reports START.
		recordStartTime = System.currentTimeMillis();

		// button sound
		AudioPlayer player = AudioPlayer.getInstance(SOUND_FOLDER + "button.wav");
		player.playAll();
	}

	@Override
	public void stopRecording() {
		isRecording = false;
		audioRecorder.stopCapture();

		// button sound
		AudioPlayer player = AudioPlayer.getInstance(SOUND_FOLDER + "button.wav");
		player.playAll();
	}

	public boolean isRecording() {
		return isRecording;
	}

	/** delete the audio files of the audioFilesBuffer **/

	public static void clearAudioFiles() {

		for (String s : audioFilesBuffer) {
			File f = new File(s);
			if (f.exists())
				f.delete();
		}
	}

	/**
	 * Listeners method for recording operations
	 */

	@Override
	public void update(LineEvent event) {
		// Resets the clock when audio actually starts flowing, so stroke offsets line up with the
		// recorded sound, not with the button press.
		if (event.getType() == LineEvent.Type.START) {
			recordStartTime = System.currentTimeMillis();
		}
	}

	public void removeStroke(PStroke stroke) {

		if (stroke == null)
			return;

		RTreePRegionMemoryManager regionManager = RTreePRegionMemoryManager.getInstance(stroke
				.isPortrait());
		// Selects the stroke's page so the search below looks only at that page's nodes.
		regionManager.setPage(stroke.getSourcePageID());

		Rectangle2D rect = stroke.getBoundsOnPaper();
		Point2D p = new Point2D.Double(rect.getCenterX(), rect.getCenterY());

		// Searches near the centre of the stroke's bounds with 10 as the search argument, and
		// removes only nodes whose component equals this stroke.
		for (PRegionNode node : regionManager.getIntersectingNodes(p, 10)) {
			if (node.getComponent().equals(stroke))
				regionManager.removeNode(node);
		}
	}
	
	/**
	 * Used for both saving and loading, so changing an alias makes files written with the old name
	 * unreadable.
	 */
	public void setAliases(XStream stream){
		stream.alias("soundstroke", PenSoundStroke.class);
		stream.alias("stroke", PenStroke.class);
		stream.alias("strokepoint", StrokePoint.class); 
		stream.alias("position", Point2D.class);
		
	}
}
