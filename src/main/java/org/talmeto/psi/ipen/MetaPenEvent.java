/*
 * Describes PenEvent to the org.mundo.rt type system, with the two int fields oldState and
 * newState. passivate writes them to a TypedMap under those names, and activate reads them back.
 * The names must match across getFields, passivate and activate.
 */
package org.talmeto.psi.ipen;

import org.mundo.rt.Metaclass;
import org.mundo.rt.TypedMap;

public class MetaPenEvent
	extends Metaclass
{
	public String getExternalTypeName()		{ return "org.talmeto.psi.ipen.PenEvent"; }
	public Class  getJavaClass()			{ return PenEvent.class; }
	public String getFields()               { return super.getFields() + "i oldState;i newState;"; }
	
	public PenEvent newInstance() throws InstantiationException {
		return 	new PenEvent();}
	
	public void passivate(Object obj, TypedMap tmap)
		throws Exception {
		super.passivate(obj, tmap);
	
		tmap.putInt("oldState", ((PenEvent)obj).oldState);
		tmap.putInt("newState", ((PenEvent)obj).newState);
	}
	
	public void activate(Object obj, TypedMap tmap, TypedMap mm)
		throws Exception {
		super.activate(obj, tmap, mm);
	
		// Each field is read in its own try. A missing or mistyped entry prints a stack trace and
		// leaves only that field unchanged, while the other field is still read.
		try {((PenEvent)obj).oldState = tmap.getInt("oldState");}
		catch(Exception e) {e.printStackTrace();}
		try {((PenEvent)obj).newState = tmap.getInt("newState");}
		catch(Exception e) {e.printStackTrace();}
	}
}
