package fr.weldalor.insitu.pen.server.wrappers;

import fr.weldalor.insitu.pen.input.Pen;
import fr.weldalor.insitu.pen.server.dispatchers.PenEventDispatcher;

import java.util.Vector;

import org.talmeto.ps.rawdata.IPenAdapter;
import org.talmeto.ps.rawdata.IPenAdapterFactory;
import org.talmeto.ps.rawdata.IPenDriver;
import org.talmeto.ps.rawdata.driver.anoto.adp301.AnotoPenDriver;
import org.talmeto.ps.rawdata.penmanager.PenManager;

/**
 * Singleton that owns the Anoto driver. Its factory builds one adapter per pen token, and all
 * adapters share this dispatcher list.
 */
public class ADP301PenWrapper implements Wrapper
{	
	/**
	 * The source id / origin for this wrapper
	 */
	private final static String sourceID = "ADP301_source";
	
	/**
	 * List of associated dispatchers
	 */
	private Vector<PenEventDispatcher> dispatchers = new Vector<PenEventDispatcher>();
	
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
	private static ADP301PenWrapper instance = null;
	
	/**
	 * Constructor injects a PenAdapter factory
	 */
	private ADP301PenWrapper()
	{
		super();
		
		driver = new AnotoPenDriver();
		
		// Injected before init so that pens reported during init already get adapters.
		driver.inject(new IPenAdapterFactory() {
			public IPenAdapter create(IPenDriver driver, String token) {
				// The pen id is derived from the driver class name and the token.
				String penId = PenManager.penId(driver.getClass().getName(), token);
				Pen pen = new Pen(penId, sourceID);
				return new ADP301PenAdapter(ADP301PenWrapper.this.getSelf(), pen);
			}
		});
		
		// Set before init so adapters see a page manager from their first sample.
		pageManager = AnotoPageManager.getInstance();

		driver.init();
	}
	
	/**
	 * Non-static lookup to ourselves
	 * @return our instance
	 */
	public ADP301PenWrapper getSelf() {
		return this;
	}
	
	/**
	 * Return the dispatchers
	 */
	public Vector<PenEventDispatcher> getDispatchers()
	{
		// Returns the live Vector, so adapters see dispatchers added or removed later.
		return dispatchers;
	}
	
	private AnotoPageManager pageManager;
	
	public AnotoPageManager getPageManager()
	{
		return pageManager;
	}
	
	/**
	 * Return an ADP Wrapper instance
	 */
	public final static ADP301PenWrapper getInstance()
	{
		// Not synchronized. The first call builds the wrapper and starts the driver.
		if (instance == null)
			instance = new ADP301PenWrapper();
		return instance;
	}
	
	/**
	 * default proximity threshold
	 */
	public final static int DEFAULT_PROXIMITY_THRESHOLD = 5; //TODO not used anymore
	
	/**
	 * Add a dispatcher for pen events
	 */
	public void addDispatcher(PenEventDispatcher dispatcher)
	{
		// Null and duplicate dispatchers are ignored, so each one gets source-added only once.
		if (dispatcher != null && !dispatchers.contains(dispatcher))
		{
			dispatchers.add(dispatcher);
			dispatcher.fireSourceAddedEvent(sourceID, System.currentTimeMillis());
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
			dispatcher.fireSourceRemovedEvent(sourceID, System.currentTimeMillis());	
		}
	}

	/**
	 * Remove all dispatchers of pen events
	 */
	public void removeDispatchers()
	{
		// Unlike removeDispatcher, no source-removed events are sent.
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
		driver.shutdown();
	}
}
