/*
 * Replacement for the spatialindex library, written for this project: an axis-aligned box given
 * by its low and high corners.
 */
package spatialindex.spatialindex;

public class Region implements IShape {

	public double[] m_pLow;
	public double[] m_pHigh;

	/**
	 * The corners are copied; low must not exceed high on any axis.
	 */
	public Region(double[] low, double[] high) {
		m_pLow = low.clone();
		m_pHigh = high.clone();
	}

	@Override
	public boolean intersects(IShape s) {
		Region r = s.getMBR();
		for (int i = 0; i < m_pLow.length; i++) {
			if (r.m_pHigh[i] < m_pLow[i] || r.m_pLow[i] > m_pHigh[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean contains(IShape s) {
		Region r = s.getMBR();
		for (int i = 0; i < m_pLow.length; i++) {
			if (r.m_pLow[i] < m_pLow[i] || r.m_pHigh[i] > m_pHigh[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Region getMBR() {
		return this;
	}
}
