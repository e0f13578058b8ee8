/*
 * Turns Ctrl or Cmd shortcuts into composer and server actions: open, new, save as, clear strokes,
 * print, toggle live mode, show or hide strokes, save the logs, and show the logs. It never
 * consumes an event.
 */
package fr.weldalor.insitu.paper.live.server;

import fr.weldalor.insitu.paper.live.Configuration;
import fr.weldalor.insitu.project.xp.XPApp;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.io.File;

/*
 * Listener for Key Events
 * Defines the keys and their functions of the server
 */
public class OSCPaperServerKeyEventDispatcher implements KeyEventDispatcher {

	OSCPaperServer server;
	
	public OSCPaperServerKeyEventDispatcher(OSCPaperServer oscPaperServer) {
		server = oscPaperServer;
	}

	public boolean dispatchKeyEvent(KeyEvent e) {
		
		// Exact equality means the modifier must be the only one held, so Ctrl+Shift+S does
		// nothing here.
		if ((e.getModifiersEx() == KeyEvent.META_DOWN_MASK) ||
			(e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK)) {
			
			// If we press a key
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				OSCPaperComposer composer =
						OSCPaperServer.getOscPaperComposer();
				
				switch (e.getKeyCode()) {
				case KeyEvent.VK_O:
					composer.openDocument();
					break;
				case KeyEvent.VK_N:
					composer.newDocument();
					break;
				case KeyEvent.VK_S:
					composer.saveAsDocument();
					break;
				case KeyEvent.VK_D:
					OSCPaperServer.getOscPaperComposer().clearStrokes();
					break;
				case KeyEvent.VK_P:
					composer.printDocument();
					break;
				case KeyEvent.VK_A:
					// Toggles between live mode and editing.
					if (server.isActivated()) {
						server.deactivate();
					} else {
						server.activate();
					}
					break;
				case KeyEvent.VK_H:
					composer.showStrokes(!composer.isShowingStrokes());
					break;
				case KeyEvent.VK_R:
					// Writes the incoming and outgoing logs to the participant folder, or to the
					// configured log folder when that path is empty.
					String fn = XPApp.getParticipantFolderPath().isEmpty() ? Configuration.LOG_FOLDER : XPApp.getParticipantFolderPath();
					OSCManager.OutLogger.saveLogsInFile(new File(fn + "/OSC_OUT_LOG.log"));
					server.logger.saveLogsInFile(new File(fn + "/OSC_IN_LOG.log"));
					break;
				case KeyEvent.VK_L:
					boolean isVisible = server.isLoggerVisible();
					OSCManager.showLogger(!isVisible);
					server.enableLogger(!isVisible);
					break;
				default: break;
				}
			} else if (e.getID() == KeyEvent.KEY_TYPED) {
				
			} else if (e.getID() == KeyEvent.KEY_RELEASED) {
				
			}		
		}
		// Returning false lets the event be dispatched further
		return false;
	}

}
