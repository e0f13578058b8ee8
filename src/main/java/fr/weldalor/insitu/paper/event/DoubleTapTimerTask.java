/*
 * When the timer fires, this sets the pen's entry in the manager's tappedNodes map to false, which
 * ends that pen's double-tap window. It locks on the manager so the write does not interleave with
 * other code that synchronizes on it.
 */
package fr.weldalor.insitu.paper.event;

import java.util.TimerTask;

/**
 * A timer for handling double taps.
 * 
 * 
 */
public class DoubleTapTimerTask extends TimerTask {

	private String id;

	private PMultiplePensEventManager manager;

	public DoubleTapTimerTask(PMultiplePensEventManager pMultiplePensEventManager,
			String penId) {
		this.manager = pMultiplePensEventManager;
		this.id = penId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		synchronized (manager) {
			manager.tappedNodes.put(id, false);
		}
	}

}
