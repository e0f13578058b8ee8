/*
 * Feeds pen or mouse input into the listener-facing event manager. A single shared instance
 * registers itself as dispatcher on the pen wrapper when it is built and receives the wrapper's
 * fire callbacks. Each callback is logged when a logger is set, then forwarded to the inherited
 * handler with each page object replaced by its numeric ID. loadMouseWrapper and
 * unloadMouseWrapper swap which wrapper feeds this dispatcher. The base-class port and message
 * hooks and the server-reply methods do nothing here. shutdown closes the pen wrapper, so it
 * belongs at the end.
 */
package fr.weldalor.insitu.pen.client;

import fr.weldalor.insitu.pen.input.Mouse;
import fr.weldalor.insitu.pen.input.Page;
import fr.weldalor.insitu.pen.input.Pen;
import fr.weldalor.insitu.pen.server.dispatchers.Logger;
import fr.weldalor.insitu.pen.server.dispatchers.PenEventDispatcher;
import fr.weldalor.insitu.pen.server.wrappers.ADP301PenWrapper;
import fr.weldalor.insitu.pen.server.wrappers.SimpleMouseWrapper;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JComponent;

public class SimpleJavaPenEventManager 
	extends AbstractPenEventManager 
	implements PenEventDispatcher 
{
	/**
	 * Created lazily by getInstance; the private constructor keeps all callers on this one object,
	 * so its pen dispatcher registration is done by construction alone.
	 */
	private static SimpleJavaPenEventManager instance;

	private ADP301PenWrapper penWrapper;
	private SimpleMouseWrapper mouseWrapper;
	/**
	 * Component the mouse wrapper was loaded on, kept so shutdown can unload it;
	 * unloadMouseWrapper does not clear it, which is why shutdown also checks mouseWrapper.
	 */
	private JComponent mouseComponent;
	
	/**
	 * Optional; while null, the fire methods skip logging and only forward.
	 */
	private Logger logger = null;
	
	/**
	 * Passed as the server identity to sourceAdded and sourceRemoved; setServerID affects only
	 * events fired after the call.
	 */
	private String serverID = "Bluetooth-enabled Java event manager";
	
	
	/* CONSTRUCTOR =========================================================*/

	private SimpleJavaPenEventManager() 
	{
		// Subscribing here means pen events reach the fire methods as soon as the instance exists,
		// with no separate start call.
		penWrapper = ADP301PenWrapper.getInstance();
		penWrapper.addDispatcher( this );
	}

	public static SimpleJavaPenEventManager getInstance() 
	{
		if(instance == null)
			instance = new SimpleJavaPenEventManager();
		
		return instance;
	}
	
	public void setLogger(Logger logger) 
	{
		this.logger = logger;
	}
	
	public void setServerID(String serverID) 
	{
		this.serverID = serverID;
	}
	
	public String getServerID() 
	{
		return serverID;
	}
	
	/**
	 * The port and message hooks required by the base class do nothing here; events arrive through
	 * the wrapper dispatchers instead.
	 */
	@Override
	protected void createInputPort(int port) throws Exception
	{
		// NOTHING
	}

	@Override
	protected void createInputPortForSourcesList(int port) throws Exception
	{
		// NOTHING
	}

	@Override
	protected void sendRegistrationMessage( String serverHost, 
			int serverPort, String host, int port, String appID, String sources 
			) throws Exception
	{
		// NOTHING
	}

	@Override
	protected void sendUnregisterMessage(String appID) throws Exception
	{
		// NOTHING
	}

	@Override
	protected void sendSourceListRequest(String serverHost, 
			int serverPort, String host, int port, String appID) throws Exception 
	{
		// NOTHING
	}

	@Override
	protected void sendPenListRequest(String appID, String sources) throws Exception
	{
		// NOTHING		
	}

	/**
	 * Switches input from the pen to the mouse: the wrapper is given comp plus the page ID, scale,
	 * offsets and orientation, the cursor becomes a crosshair while this mode is active, and this
	 * manager is detached from the pen wrapper.
	 */
	public void loadMouseWrapper(JComponent comp, int pageID, float scaleFactor, 
			float offx, float offy, boolean isPortrait) 
	{
		mouseWrapper = 
			SimpleMouseWrapper.getInstance( 
					new Mouse("MOUSE_1", ""), comp, pageID, 
					scaleFactor, offx, offy, isPortrait
			);
		
		mouseComponent = comp;
		comp.setCursor( new Cursor( Cursor.CROSSHAIR_CURSOR ) );
		
		mouseWrapper.addDispatcher( this );
		// Removing the pen dispatcher only after the mouse one is added leaves no moment with
		// neither source attached.
		penWrapper.removeDispatcher( this );
	}
	
	/**
	 * Reverses loadMouseWrapper and restores the default cursor; the pen dispatcher is re-added
	 * even when no mouse wrapper was loaded.
	 */
	public void unloadMouseWrapper(JComponent comp) 
	{
		if( mouseWrapper != null )
		{
			// Listeners are removed from comp and its direct children, where the wrapper added them.
			comp.removeMouseListener( mouseWrapper );
			comp.removeMouseMotionListener( mouseWrapper );
			for(Component c : comp.getComponents()) 
			{
				c.removeMouseListener( mouseWrapper );
				c.removeMouseMotionListener( mouseWrapper );
			}
			
			mouseWrapper.close();
			mouseWrapper.removeDispatcher( this );
			// Nulling the field makes later unload calls and shutdown skip this block.
			mouseWrapper = null;
		}
		
		penWrapper.addDispatcher( this );
		
		comp.setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
	}
	
	@Override
	protected void disconnect() 
	{
		// NOTHING
	}

	@Override
	public void sendClientRegisteredConfirmation(String appID, String pens) 
	{
		// NOTHING
	}
	
	@Override
	public void sendClientUnregisteredConfirmation(String appID) 
	{
		// NOTHING
	}
	
	@Override
	public void sendSources(String string)
	{
		// NOTHING
	}
	
	@Override
	public void sendSources(String string, String host, int port) 
	{
		// NOTHING
	}
	
	@Override
	public void sendPens(String senderID, String msg) 
	{
		// NOTHING
	}

	/**
	 * Order matters: listener registrations are dropped first, then the mouse wrapper is unloaded,
	 * which re-adds this dispatcher to the pen wrapper, and only after that are all pen
	 * dispatchers removed and the pen wrapper closed.
	 */
	public void shutdown() 
	{
		removePenListener();
		removeServerListener();
		removePenConnectionListener();
		
		if( mouseWrapper != null && mouseComponent != null )
			unloadMouseWrapper( mouseComponent );
		
		penWrapper.removeDispatchers();
		penWrapper.close();
	}
	
	/**
	 * Every fire method follows this shape: log when a logger is set, forward to the inherited
	 * handler, and print any exception instead of letting it reach the calling wrapper.
	 */
	@Override
	public void fireSourceAddedEvent(String devID, long timestamp) 
	{
		if(logger != null)
			logger.logMessage( "Source Added: " + devID );
		
		try 
		{
			this.sourceAdded( serverID, timestamp, devID );
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void fireSourceRemovedEvent(String devID, long timestamp) 
	{
		if(logger != null)
			logger.logMessage( "Source Removed: " + devID );

		try 
		{
			this.sourceRemoved( serverID, timestamp, devID );
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void firePenConnectedEvent(String devID, Pen pen, long timestamp) 
	{
		// pen.getID() runs outside the try, so when a logger is set the pen must not be null.
		if(logger != null)
			logger.logMessage( "Pen Connected: " + pen.getID() );
		
		try 
		{
			this.penConnected( pen, timestamp );
		} 
		catch (Exception e)
		{ 
			e.printStackTrace(); 
		}
	}

	@Override
	public void firePenDisconnectedEvent(String devID, Pen pen, long timestamp) 
	{
		if(logger != null) 
			logger.logMessage( "Pen Disconnected: " + pen.getID() );

		try
		{
			this.penDisconnected( pen, timestamp );
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void firePenEnteredProximity(String devID, Pen pen, long timestamp, 
			Page page, double x, double y, float angle) 
	{
		if(logger != null)
			logger.logMessage( "Pen Entered Proximity: " + pen.getID() );
		
		try
		{
			// page.getID() is evaluated inside the try, so a null page is printed as an exception
			// and the event is not forwarded.
			this.penEnteredProximity( pen, timestamp, page.getID(), x, y, angle );
		}
		catch (Exception e)
		{ 
			e.printStackTrace(); 
		}
	}

	@Override
	public void firePenHovered(String devID, Pen pen, long timestamp, 
			Page page, double x, double y, float angle) 
	{
		if(logger != null) 
			logger.logMessage( "Pen Hovered: "+ x + ", " + y );
		
		try 
		{
			this.penHovered( pen, timestamp, page.getID(), x, y, angle );
		} 
		catch (Exception e)
		{ 
			e.printStackTrace(); 
		}
	}

	@Override
	public void firePenExitedProximity(String devID, Pen pen, long timestamp, 
			Page page, double x, double y, float angle) 
	{
		if(logger != null) 
			logger.logMessage( "Pen Exited Proximity: " + pen.getID() );
		
		try
		{
			this.penExitedProximity( pen, timestamp, page.getID(), x, y, angle );
		} 
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
	}

	@Override
	public void firePenDown(String devID, Pen pen, long timestamp, Page page,
			double x, double y, float angle, int pressure) 
	{
		if(logger != null)
			logger.logMessage( "Pen Down: "+ x + ", " + y );
		
		try
		{
			this.penDown( pen, timestamp, page.getID(), x, y, angle, pressure );
		} 
		catch (Exception e) 
		{
			e.printStackTrace(); 
		}
	}

	@Override
	public void firePenMoved(String devID, Pen pen, long timestamp, Page page, 
			double x, double y, float angle, int pressure) 
	{
		if(logger != null) 
			logger.logMessage( "Pen Moved: "+ x + ", " + y );

		try
		{
			this.penMoved( pen, timestamp, page.getID(), x, y, angle, pressure );
		} 
		catch (Exception e)
		{ 
			e.printStackTrace(); 
		}
	}

	@Override
	public void firePenUp(String devID, Pen pen, long timestamp, Page page, 
			double x, double y, float angle, int pressure) 
	{
		if(logger != null) 
			logger.logMessage( "Pen Up: "+ x + ", " + y );
		
		try
		{
			this.penUp( pen, timestamp, page.getID(), x, y, angle, pressure );
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		}
	}
}
