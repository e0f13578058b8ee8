package fr.weldalor.insitu.project.leroux;

import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateManager;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Paper server that loads the widgets found in ConfigurationLeroux.PACKAGE and, when a live
 * document exists in the project folder, opens it at startup.
 */
public class LerouxApp extends OSCPaperServer {

    private LerouxApp() {
        super();
		oscPaperComposer.addWidgets(PSubstrateManager.getPSubstrateToolsFromPackage(ConfigurationLeroux.PACKAGE));
		// Checking if there is a live pdoc in the main folder
		File f = new File (ConfigurationLeroux.DEFAULT_PDOC_LIVE);
		if (f.exists()) {
			// This step is skipped silently when the file is absent, so the server starts with no
			// document open.
			super.oscPaperComposer.openDocument(f,false);
		} 
    }
    
    public static OSCPaperServer getInstance() {
    	// Built lazily, once; init stays false while the constructor runs and becomes true only
    	// after it returns.
    	if (singleton == null) {
            init = false;
    		singleton = new LerouxApp();
            init = true;
    	}
        return singleton;
    }

    public static void main(String[] args)  {
        // The server is created on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
        	@Override
        	public void run() {
        	    getInstance();
        	}
        });
    }

}
