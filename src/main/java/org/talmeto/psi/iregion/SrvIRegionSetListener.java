package org.talmeto.psi.iregion;

import org.mundo.rt.ServerStub;
import org.mundo.rt.TypedMap;

/**
 * Interface that will produce notfications when the set of regions is changed
 *
 */
public class SrvIRegionSetListener extends ServerStub {

	private static ServerStub _obj;

	/**
	 * Lazily creates one stub instance, which is then shared by every caller.
	 */
	public static ServerStub _getObject() {
		if (_obj == null)
			_obj = new SrvIRegionSetListener();
		return _obj;
	}

	/**
	 * Dispatches on the request name. regionSetUpdated returns nothing, so no value is written.
	 */
	public void invoke(Object obj, TypedMap pmap, TypedMap mm) {
		String req = pmap.getString("request");
		IRegionSetListener tobj = (IRegionSetListener)obj;

		try {
			if(req.equals("regionSetUpdated")) {
				if(pmap.getString("ptypes").equals("")) {
					tobj.regionSetUpdated( );
					return;
				}
			} else if(req.equals("_getMethods") && pmap.getString("ptypes").equals("")) {
				mm.putString("value", 
					"regionSetUpdated()\n");
				return;
			}
		} catch (Exception e) { exceptionOccured(e, obj, pmap, mm); }
	}

}
