// Stand-in for the driver of the ADP-301 Anoto pen (a device), written for this project: it finds no
// pen, unless the system property adp301.replay names a text file of samples, which init() then
// replays on a background thread as a pen would send them. One line per sample:
//     token x y force time
// (pen token, pattern coordinates, raw force as the pen reports it (90..250 is 0..100 in the
// wrappers), time in ms after init()), and "token up" when that pen is lifted. Blank lines and lines
// starting with # are skipped.
package org.talmeto.ps.rawdata.driver.anoto.adp301;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.talmeto.ps.rawdata.IPenAdapter;
import org.talmeto.ps.rawdata.IPenAdapterFactory;
import org.talmeto.ps.rawdata.IPenDriver;
import org.talmeto.psi.ipen.IPenState;
import org.talmeto.psi.ipen.PenSample;

public class AnotoPenDriver implements IPenDriver, Runnable {

	public static final String REPLAY_PROPERTY = "adp301.replay";

	private IPenAdapterFactory factory;
	private final Map<String, IPenAdapter> adapters = new LinkedHashMap<String, IPenAdapter>();
	private Thread replay;
	private long start;

	public void inject(IPenAdapterFactory factory) {
		this.factory = factory;
	}

	public void init() {
		if (System.getProperty(REPLAY_PROPERTY) == null)
			return;
		start = System.currentTimeMillis();
		replay = new Thread(this, "ADP-301 replay");
		// not a daemon: as a pen driver does, it keeps a program without windows (LivePaper) running
		replay.setDaemon(false);
		replay.start();
	}

	/**
	 * Replays the file: a pen is connected (ON) at its first sample, put DOWN before the first
	 * sample of each stroke and UP at its "up" line.
	 */
	public void run() {
		Set<String> down = new HashSet<String>();
		try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty(REPLAY_PROPERTY)))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.trim().split("\\s+");
				if (f[0].isEmpty() || f[0].startsWith("#"))
					continue;
				if (f[1].equals("up")) {
					if (down.remove(f[0]))
						adapter(f[0]).penState(IPenState.UP);
					continue;
				}
				PenSample sample = new PenSample();
				sample.x = Double.parseDouble(f[1]);
				sample.y = Double.parseDouble(f[2]);
				sample.force = Integer.parseInt(f[3]);
				Thread.sleep(Math.max(0, start + Long.parseLong(f[4]) - System.currentTimeMillis()));
				sample.timestamp = System.currentTimeMillis();
				IPenAdapter adapter = adapter(f[0]);
				if (down.add(f[0]))
					adapter.penState(IPenState.DOWN);
				adapter.publishSample(sample);
			}
		} catch (InterruptedException e) {
		} catch (Exception e) {
			System.err.println("ADP-301 replay stopped: " + e);
		}
	}

	/**
	 * @return the adapter of the pen, created and connected the first time the pen is seen
	 */
	private synchronized IPenAdapter adapter(String token) {
		IPenAdapter adapter = adapters.get(token);
		if (adapter == null) {
			adapter = factory.create(this, token);
			adapters.put(token, adapter);
			adapter.penState(IPenState.ON);
		}
		return adapter;
	}

	/**
	 * Stops the replay and disconnects the pens.
	 */
	public synchronized void shutdown() {
		if (replay != null)
			replay.interrupt();
		for (IPenAdapter adapter : adapters.values())
			adapter.penState(IPenState.OFF);
		adapters.clear();
	}
}
