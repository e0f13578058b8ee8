/*
 * Describes PenSample to the org.mundo.rt type system: x, y, force and timestamp are written to a
 * TypedMap by passivate and restored by activate. The keys used by getFields, passivate and
 * activate must stay identical.
 */
package org.talmeto.psi.ipen;

import org.mundo.rt.Metaclass;
import org.mundo.rt.TypedMap;

public class MetaPenSample
	extends Metaclass
{
	public String getExternalTypeName()		{ return "org.talmeto.psi.ipen.PenSample"; }
	public Class  getJavaClass()			{ return PenSample.class; }
	/**
	 * Appends one "code name;" entry per field to the superclass list: d for the doubles x and y,
	 * i for the int force, l for the long timestamp.
	 */
	public String getFields()               { return super.getFields() + "d x;d y;i force;l timestamp;"; }
	
	public PenSample newInstance() throws InstantiationException {
		return 	new PenSample();}
	
	public void passivate(Object obj, TypedMap tmap)
		throws Exception {
		super.passivate(obj, tmap);
	
		tmap.putDouble("x", ((PenSample)obj).x);
		tmap.putDouble("y", ((PenSample)obj).y);
		tmap.putInt("force", ((PenSample)obj).force);
		tmap.putLong("timestamp", ((PenSample)obj).timestamp);
	}
	
	public void activate(Object obj, TypedMap tmap, TypedMap mm)
		throws Exception {
		super.activate(obj, tmap, mm);
	
		// Separate try blocks mean one bad entry prints a trace and keeps that field's current
		// value, while the remaining fields are still restored.
		try {((PenSample)obj).x = tmap.getDouble("x");}
		catch(Exception e) {e.printStackTrace();}
		try {((PenSample)obj).y = tmap.getDouble("y");}
		catch(Exception e) {e.printStackTrace();}
		try {((PenSample)obj).force = tmap.getInt("force");}
		catch(Exception e) {e.printStackTrace();}
		try {((PenSample)obj).timestamp = tmap.getLong("timestamp");}
		catch(Exception e) {e.printStackTrace();}
	}
}
