package fr.weldalor.insitu.paper.pui.components.tonnetz;

import fr.weldalor.insitu.paper.pui.PComponent;

/**
 * A component crossed by the pen, with the times (in ms) the pen entered and
 * left it. Both times are 0 until set.
 */
public class PTimedRegion {

	private PComponent pComp;
	private long t_in = 0;
	private long t_out = 0;

	public PTimedRegion(PComponent pComp) {
		this.pComp = pComp;
	}

	public PTimedRegion(PComponent pComp, long tIn) {
		this(pComp);
		this.t_in = tIn;
	}

	public PComponent getpComp() {
		return pComp;
	}

	public long getT_in() {
		return t_in;
	}

	public void setT_in(long t_in) {
		this.t_in = t_in;
	}

	public long getT_out() {
		return t_out;
	}

	public void setT_out(long t_out) {
		this.t_out = t_out;
	}

	/**
	 * Returns the time spent in the region, t_out - t_in, in ms.
	 */
	public int getDuration() {
		return (int) (t_out - t_in);
	}
}
