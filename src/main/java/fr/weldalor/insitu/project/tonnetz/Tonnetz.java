/*
 * Starts the Tonnetz OSC paper server as a singleton created on the Swing event thread. Its
 * constructor opens a fixed sheet file if that file exists, and otherwise opens nothing.
 */
package fr.weldalor.insitu.project.tonnetz;

import fr.weldalor.insitu.paper.live.server.OSCPaperServer;

import java.io.File;

import javax.swing.SwingUtilities;

public class Tonnetz extends OSCPaperServer {
	
	private static String DEFAULT_DOC = "./sheets/tonnetz.pdoc";
	

	private Tonnetz() {
		
		super();
		
		// The path is resolved against the working directory.
		File f = new File(DEFAULT_DOC);
		if(f.exists())
			oscPaperComposer.openDocument(f, false);
	}

	public static OSCPaperServer getInstance() {

		if (singleton == null) {

			// init stays false during construction and is set only after the singleton is
			// assigned.
			init = false;
			singleton = new Tonnetz();
			init = true;
		}

		return singleton;
	}

	// MAIN
	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				getInstance();
			}
		});
	}
}
