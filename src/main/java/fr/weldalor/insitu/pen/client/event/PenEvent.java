/*
 * Carries one pen input event as an AWT event whose source is the Pen: a type code from 2000 to
 * 2008, a timestamp, and optionally a page ID, position, angle and pressure. Codes outside that
 * range are stored as PEN_UNKNOWN, and setSource only replaces the source with another Pen, which
 * keeps the cast in getPenID valid. toString renders the event as a slash-separated path followed
 * by space-separated fields.
 */
package fr.weldalor.insitu.pen.client.event;

import fr.weldalor.insitu.pen.input.Pen;

import java.awt.AWTEvent;
import java.awt.geom.Point2D;

public class PenEvent extends AWTEvent
{
	private static final long serialVersionUID = -1058481585019429766L;

	/**
	 * The codes sit above AWTEvent.RESERVED_ID_MAX (1999); ServerEvent reuses the same numbers, so
	 * the event class, not the code, tells the two apart.
	 */
	public static final int PEN_CONNECTED = 2000;
	public static final int PEN_DISCONNECTED = 2001;
	public static final int PEN_ENTERED_PROXIMITY = 2002;
	public static final int PEN_EXITED_PROXIMITY = 2003;
	public static final int PEN_HOVERED = 2004;
	public static final int PEN_DOWN = 2005;
	public static final int PEN_MOVED = 2006;
	public static final int PEN_UP = 2007;
	public static final int PEN_UNKNOWN = 2008;

	private static final int SMALLER_ID = PEN_CONNECTED;
	private static final int HIGHER_ID = PEN_UNKNOWN;

	protected long timestamp;

	protected int pageID;
	protected double x;
	protected double y;
	protected float angle;
	protected int pressure;

	/**
	 * Used for connection events, where page, position, angle and pressure stay zero. An id of
	 * 1999 or 2009, for example, is turned into PEN_UNKNOWN after the superclass has stored it.
	 */
	public PenEvent( Pen source, int id, long when )
	{
		super( source, id );

		if ( !isAPenEventID( id ) )
			this.id = PEN_UNKNOWN;

		timestamp = when;
	}

	public PenEvent( Pen source, int id, long when, 
		int pageID, double x, double y, float angle, int pressure )
	{
		this( source, id, when );

		this.pageID = pageID;
		this.x = x;
		this.y = y;
		this.angle = angle;
		this.pressure = pressure;
	}

	private boolean isAPenEventID( int i )
	{
		if ( i >= SMALLER_ID && i <= HIGHER_ID )
			return true;

		return false;
	}

	public String getPenID()
	{
		return ( source != null ) ? ( (Pen) source ).getID() : "";
	}

	@Override
	public void setSource( Object source )
	{
		if ( source instanceof Pen )
			super.setSource( source );
	}

	public long getWhen()
	{
		return timestamp;
	}

	public int getPageID()
	{
		return pageID;
	}

	/**
	 * Builds a new point on each call, so changing the returned point leaves the event untouched.
	 */
	public Point2D getPosition()
	{
		return new Point2D.Double( x, y );
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public float getAngle()
	{
		return angle;
	}

	public int getPressure()
	{
		return pressure;
	}

	/**
	 * Returns a string representing the state of this <code>PenEvent</code>
	 * object. This method is intended to be used only for debugging purposes,
	 * and the content of the returned string may be empty but may not be
	 * <code>null</code>.
	 * 
	 * @return a string identifying this event for debugging purposes
	 */
	@Override
	public String toString()
	{
		// Connection events print pen and time; proximity and hover add page, x, y and angle;
		// down, moved and up also add pressure, e.g. pen P1 down at time 10 on page 3 at (1.5,
		// 2.0), angle 0.0, pressure 40 gives "/pen/down P1 10 3 1.5 2.0 0.0 40".
		switch ( getID() )
		{
			case PEN_CONNECTED:
			{
				return "/pen/connected " + getPenID() + " " + getWhen();
			}

			case PEN_DISCONNECTED:
			{
				return "/pen/disconnected " + getPenID() + " " + getWhen();
			}

			case PEN_ENTERED_PROXIMITY:
			{
				return "/pen/enteredProximity " + getPenID() + " " + getWhen() 
					+ " " + getPageID() 
					+ " " + getX() + " " + getY() + " " + getAngle();
			}

			case PEN_EXITED_PROXIMITY:
			{
				return "/pen/exitedProximity " + getPenID() + " " + getWhen() 
					+ " " + getPageID() 
					+ " " + getX() + " " + getY() + " " + getAngle();
			}

			case PEN_HOVERED:
			{
				return "/pen/hovered " + getPenID() + " " + getWhen() 
					+ " " + getPageID() 
					+ " " + getX() + " " + getY() + " " + getAngle();
			}

			case PEN_DOWN:
			{
				return "/pen/down " + getPenID() + " " + getWhen() 
					+ " " + getPageID() 
					+ " " + getX() + " " + getY() + " " + getAngle()
					+ " " + getPressure();
			}

			case PEN_MOVED:
			{
				return "/pen/moved " + getPenID() + " " + getWhen() 
					+ " " + getPageID() 
					+ " " + getX() + " " + getY() + " " + getAngle()
					+ " " + getPressure();
			}

			case PEN_UP:
			{
				return "/pen/up " + getPenID() + " " + getWhen() 
					+ " " + getPageID() 
					+ " " + getX() + " " + getY() + " " + getAngle()
					+ " " + getPressure();
			}

			case PEN_UNKNOWN:
			{
				return "Pen unknown " + getPenID();
			}

			default:
			{
				return "Unknown pen event";
			}
		}
	}
}
