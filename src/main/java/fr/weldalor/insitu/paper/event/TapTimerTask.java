/*
 * When the timer fires, marks one pen's tap as expired in the manager.
 */
package fr.weldalor.insitu.paper.event;

import java.util.TimerTask;

public class TapTimerTask extends TimerTask {

	private String id;

	private PMultiplePensEventManager manager;

	public TapTimerTask(PMultiplePensEventManager manager, String id) {
		super();
		this.manager = manager;
		this.id = id;
	}

	/**
	 * This also clears that pen's tapped flag, so its next up gives no tap.
	 */
	public void run() {
		manager.tapExpired(id, true);

	}

}
