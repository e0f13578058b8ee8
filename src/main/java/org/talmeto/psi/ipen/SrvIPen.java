/*
 * Server-side dispatcher for IPen. invoke reads the "request" name and, for the no-argument form
 * (empty ptypes), calls the matching method on the target. It stores the result under "value" in
 * the reply map, the key that DoIPen reads back.
 */
package org.talmeto.psi.ipen;

import org.mundo.rt.ServerStub;
import org.mundo.rt.TypedMap;

/**
 * Interface that defines a pen to be used in the digital ink.
 *
 */
public class SrvIPen extends ServerStub {

	private static ServerStub _obj;

	/**
	 * Lazily creates one shared instance, which every DoIPen returns from _getServerStub.
	 */
	public static ServerStub _getObject() {
		if (_obj == null)
			_obj = new SrvIPen();
		return _obj;
	}

	public void invoke(Object obj, TypedMap pmap, TypedMap mm) {
		String req = pmap.getString("request");
		IPen tobj = (IPen)obj;

		try {
			if(req.equals("penId")) {

			if(pmap.getString("ptypes").equals("")) {



					String _rtn_val = tobj.penId( );
					mm.putString("value", _rtn_val);




					return;

			}

			} else if(req.equals("channel")) {

			if(pmap.getString("ptypes").equals("")) {



					String _rtn_val = tobj.channel( );
					mm.putString("value", _rtn_val);




					return;

			}

			} else if(req.equals("penState")) {

			if(pmap.getString("ptypes").equals("")) {



					int _rtn_val = tobj.penState( );
					mm.putInt("value", _rtn_val);




					return;

			}

			} else if(req.equals("_getMethods") && pmap.getString("ptypes").equals("")) {
				// Answers a method-listing request with one line per method, giving its return
				// code and name. These codes match the rtype values the proxy sends. A request
				// that matches no branch writes nothing to the reply.
				mm.putString("value", 
					"s penId()\n"+
					"s channel()\n"+
					"i penState()\n");
				return;
			}
		} catch (Exception e) { exceptionOccured(e, obj, pmap, mm); }
	}

}
