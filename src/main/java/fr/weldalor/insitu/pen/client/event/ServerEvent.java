/*
 * Carries a notification about a pen source server as an AWT event whose source is the server ID
 * string. It holds a type code from 2000 to 2005, a timestamp, and, set separately after
 * construction, a list of source names or a map of string arrays keyed by string. Codes outside
 * that range become SERVER_UNKNOWN, and setSource accepts only String sources, so the cast in
 * getServerID holds. toString renders the event as a slash-separated path with its fields.
 */
package fr.weldalor.insitu.pen.client.event;

import java.awt.AWTEvent;
import java.util.HashMap;

public class ServerEvent extends AWTEvent
{
	private static final long serialVersionUID = 4160578217973056687L;

	public static final int SERVER_CONNECTION = 2000;
	public static final int SERVER_SOURCES = 2001;
	public static final int SERVER_SOURCE_ADDED = 2002;
	public static final int SERVER_SOURCE_REMOVED = 2003;
	public static final int SERVER_PENS = 2004;
	public static final int SERVER_UNKNOWN = 2005;

	private static final int SMALLER_ID = SERVER_CONNECTION;
	private static final int HIGHER_ID = SERVER_UNKNOWN;

	protected long timestamp;
	
	/**
	 * Null until setSources is called; toString needs it for the sources, source-added and
	 * source-removed codes, and the latter two read only element 0.
	 */
	private String[] sources;
	private HashMap<String, String[]> pens;

	
	public ServerEvent( String serverID, int id, long when )
	{
		super( serverID, id );

		if ( !isAServerEventID( id ) )
			this.id = SERVER_UNKNOWN;

		timestamp = when;
	}

	private boolean isAServerEventID( int i )
	{
		if ( i >= SMALLER_ID && i <= HIGHER_ID )
			return true;

		return false;
	}

	public String getServerID()
	{
		return ( source != null ) ? (String) source : "";
	}
	
	/**
	 * Returns the stored array itself, so changes made by the caller show in the event.
	 */
	public String[] getSources() 
	{
		return sources;
	}
	
	public void setSources(String[] sources) 
	{
		this.sources = sources;
	}

	public HashMap<String, String[]> getPens() 
	{
		return pens;
	}
	
	public void setPens(HashMap<String, String[]> pens) 
	{
		this.pens = pens;
	}
	
	@Override
	public void setSource( Object source )
	{
		if ( source instanceof String )
			super.setSource( source );
	}

	public long getWhen()
	{
		return timestamp;
	}

	/**
	 * Joins the names with single spaces, e.g. {"a", "b"} gives "a b".
	 */
	private String getSourcesString()
	{
		String ret = "";
		for(String source : this.sources) 
		{
			if(ret.equals("")) 
				ret += source;
			else 
				ret += " " + source;
		}
		return ret;
	}
	
	/**
	 * Returns a string representing the state of this <code>ServerEvent</code>
	 * object. This method is intended to be used only for debugging purposes,
	 * and the content of the returned string may be empty but may not be
	 * <code>null</code>.
	 * 
	 * @return a string identifying this event for debugging purposes
	 */
	@Override
	public String toString()
	{
		switch ( getID() )
		{
			case SERVER_CONNECTION:
			{
				return "/register | /unregister " + getServerID() + " " + getWhen();
			}

			case SERVER_SOURCES:
			{
				return "/info/sources " + getServerID() + " " + getSourcesString()
						+ " " + getWhen();
			}
			
			case SERVER_SOURCE_ADDED:
			{
				return "/source/added " + getServerID() + " " + getSources()[0]
						+ " " + getWhen();
			}
			
			case SERVER_SOURCE_REMOVED:
			{
				return "/source/removed " + getServerID() + " " + getSources()[0]
						+ " " + getWhen();
			}
			
			case SERVER_PENS:
			{
				return "/info/pens " + getServerID() + " " + getPens()
						+ " " + getWhen();
			}
			
			case SERVER_UNKNOWN:
			{
				return "Server unknown " + getServerID() + " " + getWhen();
			}

			default:
			{
				return "Unknown server event";
			}
		}
	}
}
