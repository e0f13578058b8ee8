package org.talmeto.psi.iregion;

import org.mundo.rt.ServerStub;
import org.mundo.rt.TypedMap;

/**
 * This interface allows the acess to a IRegion.
 *
 */
public class SrvIRegion extends ServerStub {

	private static ServerStub _obj;

	/**
	 * Lazily creates one stub instance, which is then shared by every caller.
	 */
	public static ServerStub _getObject() {
		if (_obj == null)
			_obj = new SrvIRegion();
		return _obj;
	}

	/**
	 * Dispatches on the request name and matches only parameterless calls, as DoIRegion sends
	 * them. An object result is put under "value" as it is, for AsyncCall.getObj.
	 */
	public void invoke(Object obj, TypedMap pmap, TypedMap mm) {
		String req = pmap.getString("request");
		IRegion tobj = (IRegion)obj;

		try {
			if(req.equals("uri")) {
				if(pmap.getString("ptypes").equals("")) {
					String _rtn_val = tobj.uri( );
					mm.putString("value", _rtn_val);
					return;
				}
			} else if(req.equals("shape")) {
				if(pmap.getString("ptypes").equals("")) {
					Object _rtn_val = tobj.shape( );
					mm.put("value", _rtn_val);
					return;
				}
			} else if(req.equals("channel")) {
				if(pmap.getString("ptypes").equals("")) {
					String _rtn_val = tobj.channel( );
					mm.putString("value", _rtn_val);
					return;
				}
			} else if(req.equals("hungry")) {
				if(pmap.getString("ptypes").equals("")) {
					boolean _rtn_val = tobj.hungry( );
					mm.putBoolean("value", _rtn_val);
					return;
				}
			} else if(req.equals("_getMethods") && pmap.getString("ptypes").equals("")) {
				// Lists the callable methods with their return types, one per line.
				mm.putString("value", 
					"s uri()\n"+
					"org.talmeto.psi.iregion.shape.IShape shape()\n"+
					"s channel()\n"+
					"t hungry()\n");
				return;
			}
		} catch (Exception e) { exceptionOccured(e, obj, pmap, mm); }
	}

}
