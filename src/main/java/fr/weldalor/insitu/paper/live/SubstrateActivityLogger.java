/*
 * Buffers pen activity on substrates in memory and appends it to a file on request. A pen down or
 * entry on a different substrate first writes a "new <label>" line stamped with wall-clock time,
 * then the event itself. Up, move and exit events are appended as they arrive, and taps are not
 * recorded. newlog sets the target file and has to come before storeLog.
 */
package fr.weldalor.insitu.paper.live;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SubstrateActivityLogger implements PEventListener,PMotionEventListener {

	private static SubstrateActivityLogger singleton = new SubstrateActivityLogger();
	private PSubstrate activeWidget=null;
	private StringBuilder log;
	private File file=null;
	
	protected SubstrateActivityLogger() {
		log = new StringBuilder();
	}
	
	public static SubstrateActivityLogger getInstance() {
		return singleton;
	}

	@Override
	public void penDown(PEvent e) {
		// The source is expected to be a substrate; LivePaper registers this listener only on
		// PSubstrate components.
		PSubstrate widget=(PSubstrate) e.getSource();
		if(activeWidget!=widget)	{
			activeWidget=widget;
			newsubstrate(e);
		}
	}

	private void newsubstrate(PEvent e) {
		log.append(System.currentTimeMillis()+" new "+((PSubstrate)e.getSource()).getLabel()+" \n");
		
		addEventTOLog(e);
	}

	@Override
	public void penUp(PEvent e) {
		addEventTOLog(e);
	}

	@Override
	public void penTapped(PEvent e) {
		
	}

	@Override
	public void penDoubleTapped(PEvent e) {
		
	}

	@Override
	public void penMoved(PEvent e) {
		addEventTOLog(e);
	}

	@Override
	public void penEntered(PEvent e) {
			penDown(e);
	}

	@Override
	public void penExited(PEvent e) {
		addEventTOLog(e);
	}
	
	public void addEventTOLog(PEvent e){
		log.append(e.getWhen()+" "+e.toString()+"\n");
	}
	
	public void storeLog(){
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(file,true));
			writer.write(log.toString());
			writer.close();
			// The buffer is cleared only after a successful write, so a failed write keeps it for
			// the next call. Append mode adds each store after the earlier ones.
			log.setLength(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void newlog(File f) {
		file = f;
		
	}
}
