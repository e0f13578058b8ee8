/*
 * Extends LivePaper with an OSC message entry point whose body is empty, so messages routed here
 * are ignored.
 */
package fr.weldalor.insitu.paper.live.server;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.live.LivePaper;

import java.util.Date;

public class OSCLivePaper extends LivePaper{
	
	
	
	public void processOSCMessage(Date messDate, OSCMessage mess,
			OSCApplication currentOscApp) {
	}

	
	
}
