package org.talmeto.psi.iregion;

import org.mundo.rt.ServerStub;
import org.mundo.rt.TypedMap;

/**
 * Provides acess a set of {@link IRegion}s.
 *
 */
public class SrvIRegionSet extends ServerStub {

	private static ServerStub _obj;

	/**
	 * Lazily creates one stub instance, which is then shared by every caller.
	 */
	public static ServerStub _getObject() {
		if (_obj == null)
			_obj = new SrvIRegionSet();
		return _obj;
	}

	/**
	 * Dispatches on the request name and matches only parameterless calls, as DoIRegionSet sends
	 * them. The regions array is put under "value" as it is, for AsyncCall.getObj.
	 */
	public void invoke(Object obj, TypedMap pmap, TypedMap mm) {
		String req = pmap.getString("request");
		IRegionSet tobj = (IRegionSet)obj;

		try {
			if(req.equals("uri")) {
				if(pmap.getString("ptypes").equals("")) {
					String _rtn_val = tobj.uri( );
					mm.putString("value", _rtn_val);
					return;
				}
			} else if(req.equals("channel")) {
				if(pmap.getString("ptypes").equals("")) {
					String _rtn_val = tobj.channel( );
					mm.putString("value", _rtn_val);
					return;
				}
			} else if(req.equals("regions")) {
				if(pmap.getString("ptypes").equals("")) {
					Object _rtn_val = tobj.regions( );
					mm.put("value", _rtn_val);
					return;
				}
			} else if(req.equals("_getMethods") && pmap.getString("ptypes").equals("")) {
				// Lists the callable methods with their return types, one per line.
				mm.putString("value", 
					"s uri()\n"+
					"s channel()\n"+
					"org.mundo.rt.TypedArray regions()\n");
				return;
			}
		} catch (Exception e) { exceptionOccured(e, obj, pmap, mm); }
	}

}
