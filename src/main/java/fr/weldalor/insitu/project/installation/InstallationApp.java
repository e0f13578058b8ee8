package fr.weldalor.insitu.project.installation;

import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.sound.record.AudioPlayer;

import java.util.Calendar;

import javax.swing.SwingUtilities;

public class InstallationApp extends OSCPaperServer {

	private InstallationApp() {
		super();

		PDocument doc = new InstallationDoc();

		getOscPaperComposer().setDocument(doc);
		getOscPaperComposer().setBounds(0, 0, 1300, 720);

		register("127.0.0.1", 2222, "Paysage");
	}

	/**
	 * Builds the app on the first call. init stays false while the constructor runs.
	 */
	public static OSCPaperServer getInstance() {
		if (singleton == null) {
			init = false;
			singleton = new InstallationApp();
			init = true;
		}
		return singleton;
	}

	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getInstance();
			}
		});

	}

	/**
	 * Order matters. The session is saved under a timestamped name before it is cleared. A new
	 * document is then set, and the app is reactivated, in Mouse Mode if it was on, before the beep.
	 */
	public static void SaveAndReload() {
		boolean mouseMode = getInstance().isMouseMode();
		getInstance().deactivate();
		SessionStorageManager.getInstance().saveSession(
				"installation_"
						+ getCalendartoString(Calendar.getInstance()));
		SessionStorageManager.getInstance().clearSession();
		PDocument doc = new InstallationDoc();
		getOscPaperComposer().setDocument(doc);
		getInstance().activate();
		if (mouseMode)
			getInstance().mouseMode(true);
		AudioPlayer.getInstance("res/snd/beep-8.wav").playAll();

	}
}
