/*
 * Starts the Phonotonic OSC paper server. main creates the singleton on the Swing event thread,
 * and the constructor installs a new PHonoDoc in the composer.
 */
package fr.weldalor.insitu.project.phonotonic;

import fr.weldalor.insitu.paper.live.server.OSCPaperServer;

import javax.swing.SwingUtilities;

public class PhonoApp extends OSCPaperServer {
	
	private static PHonoDoc doc;

	private PhonoApp() {
		
		super();
		doc = new PHonoDoc();
		getOscPaperComposer().setDocument(doc);
	}

	public static OSCPaperServer getInstance() {

		if (singleton == null) {

			// init stays false while the singleton is being built.
			init = false;
			singleton = new PhonoApp();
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
