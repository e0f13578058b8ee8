package fr.weldalor.insitu.pen.server.wrappers;

import fr.weldalor.insitu.pen.input.Page;
import fr.weldalor.insitu.pen.input.Pen;
import fr.weldalor.insitu.pen.server.dispatchers.PenEventDispatcher;
import fr.weldalor.insitu.pen.server.wrappers.config.PageInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

import org.talmeto.ps.rawdata.IPenAdapter;
import org.talmeto.psi.ipen.IPenState;
import org.talmeto.psi.ipen.PenSample;

/**
 * One adapter per pen, created by the wrapper's factory. It turns driver states 0 (disconnected),
 * 1 (hovering) and 3 (moving) into dispatcher events. STATE_MOVING (10) is kept apart from the
 * driver codes and marks a stroke already under way.
 */
public class ADP301PenAdapter implements IPenAdapter, ActionListener
{
	/**
	 * Turn on debugging
	 */
	private final static boolean DEBUG = false;
	
	/**
	 * Driver associated with this adapter
	 */
	private ADP301PenWrapper wrapper;
	
	/**
	 * Pen associated with this adapter
	 */
	private Pen pen;
	
	/**
	 * pen data
	 */
    private double x = -1, y = -1;
    private int force = -1;
    private static final int force_min = 90;
    private static final int force_max = 250;
    /**
     * 100 / (250 - 90) = 0.625, so force 90 gives 0, 170 gives 50 and 250 gives 100. Values
     * outside 90..250 are not clamped.
     */
    private static final float force_coeff = ((float) 100) / (force_max - force_min);
    
    /**
     * Constants used in state changes
     */
	private final static int STATE_MOVING = 10;
	
	/**
	 * Internal state
	 */
    private int currentState = 0;
    
    /**
     * Current page
     */
    private Page page;
    private PageInfo currentPage = null;
	
	/**
	 * Construct an instance of an ADP301 pen adapter/sensor
	 * 
	 * @param wrapper
	 * @param pen
	 */
	public ADP301PenAdapter(ADP301PenWrapper wrapper, Pen pen)
	{
		this.wrapper = wrapper;
		this.pen = pen;
		page = new Page(0);
		timer.setRepeats(false);
	}
	
	/*
	 *                        
	 *           +------------+      +--------+
	 *           |            v      |        |
	 * +-----------------+        +-----------------+
	 * | Pen disconnected|------->|   Moving/DOWN   |
	 * +-----------------+        +-----------------+
	 *                             |         ^
	 *                             v         |
	 *                           +-----------------+
	 *                           |    Hovering/UP  |
	 *                           +-----------------+
	 *
	 */
	
	/**
	 * Return the id of this pen adapted/sensor
	 */
	public String penId()
	{
		return pen.getID();
	}
	
	/**
	 * Handle state changes transmitted by the driver
	 */
	public void penState(int state)
	{
		String origin = pen.getSourceID();
		
		switch(state)
		{
			case IPenState.OFF: // disconnected
				
				for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(wrapper.getDispatchers()))
					dispatcher.firePenDisconnectedEvent(origin, pen, System.currentTimeMillis());
				currentState = state;
				break;
				
			case IPenState.UP: // hovering
				
				// Hover after disconnected means the pen connected. Hover after moving means the
				// pen lifted, so pen-up is sent at the last position with force 0.
				if (currentState == IPenState.OFF)
					for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(wrapper.getDispatchers()))
						dispatcher.firePenConnectedEvent(origin, pen, System.currentTimeMillis());
				else if (currentState == STATE_MOVING)
					for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(wrapper.getDispatchers()))
						dispatcher.firePenUp(origin, pen, System.currentTimeMillis(), page, x, y, 0.0f, 0);

				currentState = state;
				break;
				
			// Only recorded here. The pen-down event waits for the next sample, which supplies the
			// coordinates.
			case IPenState.DOWN: // moving, reported by the driver
				
				currentState = state;
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * timer used to check for pen UP events
	 */
	private Timer timer = new Timer(400, this);
	
	/**
	 * Inject the ADP301 pen events into the server
	 */
	public void publishSample(PenSample sample)
	{
		// Timer fires 400 ms after the last sample. If no sample arrives in that time during a
		// stroke, actionPerformed sends pen-up.
		if (timer.isRunning())
			timer.stop();
					
		String origin = pen.getSourceID();
		
		x = sample.getX();
		y = sample.getY();
		force = sample.getForce();
		
		force = (int)((force - force_min) * force_coeff);

		// The page is looked up again only when the point leaves the cached page.
		if (currentPage == null || !currentPage.contains((int)x, (int)y))
		{
			AnotoPageManager pm = wrapper.getPageManager();
			if (pm != null)
				currentPage = pm.getPage(x, y);
			else currentPage = null;
		}
		
		// Dispatch events		
		if (currentPage != null)
		{	
			page = new Page(currentPage.getPageNumber());
			
			// Page-relative and scaled by 8. For example, x = 1050 on a page at x = 1000 gives
			// 400.
			x = (x - currentPage.x) * 8;
			y = (y - currentPage.y) * 8;
		}
		else
			page = new Page(0);
		
		// The first sample after hover or a driver move starts a stroke. Samples in state OFF send
		// nothing but still restart the timer.
		if (currentState == IPenState.DOWN || currentState == IPenState.UP)
		{
			for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(wrapper.getDispatchers()))
				dispatcher.firePenDown(origin, pen, sample.getTimestamp(), page, x, y, 0.0f, force);
			
			currentState = STATE_MOVING;
		}
		else if (currentState == STATE_MOVING)
		{
			for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(wrapper.getDispatchers()))
				dispatcher.firePenMoved(origin, pen, sample.getTimestamp(), page, x, y, 0.0f, force);
		}
		
		timer.restart();

	}

	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		String origin = wrapper.getSourceID();
        if (currentState == STATE_MOVING)
        {
        	// Going back to hovering makes the next sample produce a fresh pen-down.
        	currentState = IPenState.UP;
        	for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(wrapper.getDispatchers()))
        		dispatcher.firePenUp(origin, pen, System.currentTimeMillis(), page, x, y, 0.0f, 0);
        }
	}
}
