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
import org.talmeto.ps.rawdata.IPenAdapterFactory;
import org.talmeto.ps.rawdata.IPenDriver;
import org.talmeto.ps.rawdata.driver.anoto.adp301.AnotoPenDriver;
import org.talmeto.ps.rawdata.penmanager.PenManager;
import org.talmeto.psi.ipen.IPenState;
import org.talmeto.psi.ipen.PenSample;

/**
 * Single-pen variant where the wrapper is its own adapter. Every pen token maps to this one
 * instance and one shared state machine, stroke position and timer.
 */
public class ADP301SinglePenWrapper implements Wrapper, IPenAdapter, ActionListener
{
	/**
	 * Turn on debugging
	 */
	private final static boolean DEBUG = false;
	
	/**
	 * List of associated dispatchers
	 */
	private Vector<PenEventDispatcher> dispatchers;
	
	/**
	 * The source id / origin for this wrapper
	 */
	private final static String sourceID = "ADP301_source";
	
	/**
	 *  ADP301 prefix
	 */
	public final static String ADP301_PREFIX = "ADP301_";

	/**
	 * The ADP Driver 
	 */
	private AnotoPenDriver driver;
	
	/**
	 * ADP301 wrapper instance (singleton)
	 */
	private static ADP301SinglePenWrapper instance = null;
	
	/**
	 * proximity hover mode flag
	 */
	private boolean simulateHover = false;	
	
	/**
	 * Return an ADP Wrapper instance
	 */
	public final static ADP301SinglePenWrapper getInstance()
	{
		if (instance == null)
			instance = new ADP301SinglePenWrapper();
		return instance;
	}
	
	/**
	 * default proximity threshold used in this pen wrapper
	 */
	public final static int DEFAULT_PROXIMITY_THRESHOLD = 5;

    private int proximityThreshold = DEFAULT_PROXIMITY_THRESHOLD;
    
    /**
     * Set the hover simulation flag with the default proximity threshold
     */
    public void simulateHover(boolean b)
    {
    	simulateHover = b;
    	// The one-argument form always resets the threshold to the default.
    	proximityThreshold = DEFAULT_PROXIMITY_THRESHOLD;
    }

    /**
     * Set the hover simulation flag and the proximity threshold
     */
    public void simulateHover(boolean b, int threshold)
    {
    	simulateHover = b;
    	proximityThreshold = threshold;
    }
	
	/**
	 * Constructor injects a PenAdapter factory
	 */
	private ADP301SinglePenWrapper()
	{
		super();
		
		dispatchers = new Vector<PenEventDispatcher>();
		
		driver = new AnotoPenDriver();
		
		driver.inject(new IPenAdapterFactory() {
			public IPenAdapter create(IPenDriver driver, String token) {
				// Each create call overwrites penId and pen, so the last token created is the one
				// reported.
				penId = PenManager.penId(driver.getClass().getName(), token);
				pen = new Pen(penId, sourceID);
				return ADP301SinglePenWrapper.this.getAdapter();
			}
		});
		
		// Set before init, which may start delivering states and samples.
		page = new Page(0);		
		pageManager = AnotoPageManager.getInstance();	

		driver.init();
	}
	
	/**
	 * @return this on demand
	 */
	IPenAdapter getAdapter()
	{
		return this;
	}

	/**
	 * Add a dispatcher for pen events
	 */
	public void addDispatcher(PenEventDispatcher dispatcher)
	{
		if (dispatcher != null && !dispatchers.contains(dispatcher))
		{
			dispatchers.add(dispatcher);
			dispatcher.fireSourceAddedEvent(sourceID, System.currentTimeMillis());
			// A dispatcher added after a pen is known is told about it at once, matching what
			// earlier dispatchers saw.
			if (pen != null)
				dispatcher.firePenConnectedEvent(sourceID, pen, System.currentTimeMillis());
		}
	}
	
	/**
	 * Remove a dispatcher of pen events
	 */
	public void removeDispatcher(PenEventDispatcher dispatcher)
	{
		if (dispatcher != null && dispatchers.contains(dispatcher))
		{
			dispatchers.remove(dispatcher);
			// Disconnect is sent before source-removed, the reverse of the add order.
			if (pen != null)
				dispatcher.firePenDisconnectedEvent(sourceID, pen, System.currentTimeMillis());
			dispatcher.fireSourceRemovedEvent(sourceID, System.currentTimeMillis());	
		}
	}

	/**
	 * Remove all dispatchers of pen events
	 */
	public void removeDispatchers()
	{
		// No pen-disconnected or source-removed events are sent here.
		dispatchers.clear();
	}
	
	/**
	 * Return the sourceID for the adapter associated with this wrapper
	 */
	public String getSourceID()
	{
		return sourceID;
	}
	
	/**
	 * Close the adapter
	 */
	public void close()
	{
		timer.stop();
		driver.shutdown();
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
	 * Pen information
	 */
	private String penId = null;
	private Pen pen;
	
	public String penId()
	{
		return penId;
	}
	
	/**
	 * pen data
	 */
    private double x = -1, y = -1;
    private int force = -1;
    private static final int force_min = 90;
    private static final int force_max = 250;
    /**
     * 100 / (250 - 90) = 0.625, so force 90 gives 0, 170 gives 50 and 250 gives 100. No clamping
     * is applied.
     */
    private static final float force_coeff = ((float) 100) / (force_max - force_min);
    
    /**
     * Constants used in state changes
     */
	private final static int STATE_MOVING = 10;
	
	/**
	 * Internal state
	 */
    private int currentState = 0; // disconnected
    
    /**
     * Offset applied to the data (hard coded for now)
     */
    private int offset_x = 0;
    /**
     * Both offsets are subtracted only from pen-up coordinates. While they are 0, pen-up reports
     * the same point as the last move.
     */
    private int offset_y = 0;
    
    /**
     * Current page
     */
    private Page page;
    private PageInfo currentPage = null;
    private AnotoPageManager pageManager;
    
	/**
	 * Handle state changes transmitted by the driver
	 */
	public void penState(int state)
	{
		String origin = sourceID;
		
		switch(state)
		{
			// Sent with whatever pen the factory last set, which is null if no token was ever
			// created.
			case IPenState.OFF: // disconnected
				
				for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers))
					dispatcher.firePenDisconnectedEvent(origin, pen, System.currentTimeMillis());
				currentState = state;
				break;
				
			case IPenState.UP: // hovering
				
				// From disconnected this means connect. From moving it means lift, sent at the
				// last position with force 0.
				if (currentState == IPenState.OFF)
					for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers))
						dispatcher.firePenConnectedEvent(origin, pen, System.currentTimeMillis());
				else if (currentState == STATE_MOVING)
					for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers))
						dispatcher.firePenUp(origin, pen, System.currentTimeMillis(), page, x - offset_x, y - offset_y, 0.0f, 0);

				currentState = state;
				break;
				
			// Only recorded. Pen-down is sent on the next sample.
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
		// Timer fires 400 ms after the last sample and ends a stroke that stopped receiving
		// samples.
		if (timer.isRunning())
			timer.stop();
		
		x = sample.getX();
		y = sample.getY();
		force = sample.getForce();
		
		force = (int)((force - force_min) * force_coeff);

		// The page lookup is repeated only when the point leaves the cached page.
		if (currentPage == null || !currentPage.contains((int)x, (int)y))
		{
			if (pageManager != null)
				currentPage = pageManager.getPage(x, y);
			else currentPage = null;
		}
		
		// Dispatch events		
		if (currentPage != null)
		{	
			page = new Page(currentPage.getPageNumber());
			
			// Page-relative and scaled by 8. For example, y = 2010 on a page at y = 2000 gives 80.
			x = (x - currentPage.x) * 8;
			y = (y - currentPage.y) * 8;
		}
		else
			page = new Page(0);
		
		// The first sample after hover or a driver move sends pen-down, and later ones send moves.
		// State OFF sends nothing.
		if (currentState == IPenState.DOWN || currentState == IPenState.UP)
		{
			for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers))
				dispatcher.firePenDown(sourceID, pen, sample.getTimestamp(), page, x, y, 0.0f, force);
			
			currentState = STATE_MOVING;
		}
		else if (currentState == STATE_MOVING)
		{
			for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers))
				dispatcher.firePenMoved(sourceID, pen, sample.getTimestamp(), page, x, y, 0.0f, force);
		}

		timer.restart();
	}

	@Override
	public void actionPerformed(ActionEvent arg0)
	{
        if (currentState == STATE_MOVING)
        {
        	// Back to hovering, so the next sample starts a new stroke.
        	currentState = IPenState.UP;
        	for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers))
        		dispatcher.firePenUp(sourceID, pen, System.currentTimeMillis(), page, x - offset_x, y - offset_y, 0.0f, 0);
        }
	}
}
