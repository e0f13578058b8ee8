/*
 * Holds the pen strokes of one session, keyed by page number, along with a calendar and a user
 * label that together form its string name. A page gets its stroke list lazily when its first
 * stroke is added, and both additions and single-page lookups lock on the stroke map.
 */
package fr.weldalor.insitu.paper.storage;

import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

/**
 * A Session is a set of pen strokes, grouped by page number
 */
public class Session implements Serializable {
	private static final long serialVersionUID = 1L;
	private HashMap<Integer, ArrayList<PenStroke>> strokes;
	private Calendar calendar;
	private String userLabel;

	public Session(Calendar c){
		this.calendar = c;
		strokes = new HashMap<Integer, ArrayList<PenStroke>>();
		userLabel = "default";
	}

	public Calendar getCalendar(){
		return calendar;
	}

	public void addStroke(PenStroke p, int pagenum){
		synchronized(strokes){
			if(strokes.get(pagenum) == null)
				strokes.put(pagenum, new ArrayList<PenStroke>() );
			strokes.get(pagenum).add(p);
		}
	}

	/**
	 * A page only gets a list through addStroke, so this returns null for a page that never had a
	 * stroke.
	 */
	public ArrayList<PenStroke> getStrokes(int pagenum){
		synchronized(strokes){
			return strokes.get(pagenum);
		}
	}

	@Override
	public String toString(){
		return getCalendartoString() + "__" + getLabel();
	}

	public String getCalendartoString(){
		// Fields are not zero-padded, and the month counts from zero, as Calendar.MONTH does.
		return calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.MONTH) + "_" + calendar.get(Calendar.DAY_OF_MONTH) + "--" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
	}

	public void setLabel( String uname ){
		this.userLabel = uname;
	}

	public String getLabel(){
		return userLabel;
	}

	/**
	 * @return true if there is no PenStroke in this Session
	 */
	public boolean isEmpty(){
		// Checks for page entries, not list contents.
		return strokes.isEmpty();
	}

	/**
	 * Returns the live map without locking, so callers see later additions and can change it.
	 */
	public HashMap<Integer, ArrayList<PenStroke>> getStrokes(){
		return strokes;
	}

	public Collection<ArrayList<PenStroke>> getAllStrokes(){
		return strokes.values();
	}

	public void ClearStrokes(){
		strokes.clear();
	}
}
