/*
 * Keeps the library of labelled number gestures. Creating the single instance installs a
 * TemplateNumberCreator document, loads the library from NUMBER_DEFINITION or starts an empty one,
 * and hands that same object to NumberRecognizer. addMsToDef then adds examples to it, and
 * storeLibrairy writes it back in the format the constructor reads.
 */
package fr.weldalor.insitu.paper.strokes.recognition;

import com.thoughtworks.xstream.XStream;

import dollar.p.PointCloud;
import dollar.p.PointCloudLibrary;

import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.strokes.MultiStroke;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * App to build a library of number gestures. It loads the library from
 * disk (or creates an empty one), shares it with the number recognizer and
 * can store it back.
 * 
 */
public class NumberApp extends OSCPaperServer {

	private static PDocument doc;

	private static PointCloudLibrary lib;
	private static int ID = 0;
	public static final String NUMBER_DEFINITION = "./res/gestures/numbers.gestures";

	private NumberApp() {

		doc = new TemplateNumberCreator();
		getOscPaperComposer().setDocument(doc);

		File f = new File(NUMBER_DEFINITION);
		// Only an existing, non-empty file is parsed. An empty file left by an earlier first run
		// takes the else branch and gives an empty library.
		if (f.exists() && f.length() != 0) {

			XStream xstream = new XStream();
			// Lets XStream rebuild types from the dollar.p package and its subpackages, which the
			// library is made of.
			xstream.allowTypesByWildcard(new String[] { "dollar.p.**" });
			try (ObjectInputStream objectIn = new ObjectInputStream(new BufferedInputStream(
						new FileInputStream(
								new File(NUMBER_DEFINITION))))) {
				// The file holds one Java-serialized String whose text is the library's XStream
				// XML, so both layers are undone in turn.
				lib = (PointCloudLibrary) xstream.fromXML((String) objectIn.readObject());
				System.out.println("Existing Library opened");

			} catch (FileNotFoundException e1) {
				// On a read failure lib stays null here and an empty library is used instead.
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		} else {
			try {
				if (!f.exists())
					f.createNewFile();
				lib = new PointCloudLibrary();
				System.out.println("File created");

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (lib == null)
			lib = new PointCloudLibrary();
		NumberRecognizer.setLib(lib);

	}

	public static void storeLibrairy() {

		try (ObjectOutputStream objectOut = new ObjectOutputStream(
					new BufferedOutputStream(
							new FileOutputStream(
									new File(NUMBER_DEFINITION))))) {

			XStream xstream = new XStream();
			// Writes the library's XML as a single String object, replacing the whole file.
			objectOut.writeObject(xstream.toXML(lib));

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "File Error",
					JOptionPane.ERROR_MESSAGE);
		}
		System.out.println("Library stored in "
				+ new File(NUMBER_DEFINITION));

	}

	public static OSCPaperServer getInstance() {
		if (singleton == null)
			singleton = new NumberApp();
		return singleton;
	}

	/**
	 * Main entry point.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				NumberApp.getInstance();
			}
		});
	}


	public static void addMsToDef(MultiStroke _ms, int number) {

		// The cloud's name is the number as text, e.g. 7 gives "7", which NumberRecognizer.process
		// parses back. Because lib is the object the recognizer holds, the example counts at the
		// next recognition.
		PointCloud pc = new PointCloud(String.valueOf(number), NumberRecognizer.MultiStroke2PointCloudPoints(_ms));
		

		lib.addPointCloud(pc);
		System.out.println("Example Added in library for " + number);

	}


}
