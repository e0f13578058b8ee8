/*
 * Client proxy for IRegionSetListener, used to deliver the regionSetUpdated notification. A local
 * listener is called directly. Otherwise a blocking remote call is made through the Options
 * overload. The Channel constructor publishes on the channel's zone and name, and _of keeps one
 * proxy per session and object.
 */
package org.talmeto.psi.iregion;

import org.mundo.rt.AsyncCall;
import org.mundo.rt.Channel;
import org.mundo.rt.DoObject;
import org.mundo.rt.RMCException;
import org.mundo.rt.ServerStub;
import org.mundo.rt.Service;
import org.mundo.rt.Session;
import org.mundo.rt.TypedMap;

/**
 * Interface that will produce notfications when the set of regions is changed
 *
 */
public class DoIRegionSetListener extends DoObject implements IRegionSetListener {










	public DoIRegionSetListener() { super(); }
	public DoIRegionSetListener(Session session, Object obj) throws RMCException { _bind(session, obj); }
	public DoIRegionSetListener(Channel channel) throws RMCException { _setPublisher(channel.getSession().publish(channel.getZone(), channel.getName())); }
	public DoIRegionSetListener(DoObject doObj) { _assign(doObj); }

	public ServerStub _getServerStub() { return SrvIRegionSetListener._getObject(); }

	public static DoIRegionSetListener _of(Session session, Object obj) {
		DoIRegionSetListener pdo = (DoIRegionSetListener)_getDoObject(session, DoIRegionSetListener.class, obj);
		if (pdo == null) {
			pdo = new DoIRegionSetListener(session, obj);
			_putDoObject(session, obj, pdo);
		}
		return pdo;
	}

	public static DoIRegionSetListener _of(Service service) {
		return _of(service.getSession(), service);
	}

	public String _getInterfaceName() { return "org.talmeto.psi.iregion.IRegionSetListener"; }
	public static IRegionSetListener _localObject(IRegionSetListener obj) {
		return (obj instanceof DoObject)
			? (IRegionSetListener)(((DoObject)obj)._getLocalObject())
			: obj;
	}


	public void regionSetUpdated( ) {
		// The return after the local call keeps the notification from also going out as a remote
		// call.
		if(localObj != null) {
			((IRegionSetListener)localObj).regionSetUpdated();
			return;
		}
		// The AsyncCall returned by the SYNC call is discarded because the method has no result.
		// Only its exceptions reach the caller.
		regionSetUpdated(SYNC);
	}

	public AsyncCall regionSetUpdated(Options opts) {
		TypedMap _tmap = new TypedMap();
		
		_tmap.putString("ptypes", "");
		// An empty rtype marks a method with no return value.
		_tmap.putString("rtype", "");
		
		AsyncCall _call = new AsyncCall(this, "org.talmeto.psi.iregion.IRegionSetListener", "regionSetUpdated", _tmap);
		_call.invoke(opts);
		
		if (opts == SYNC) {
			try {
				if (!_call.waitForReply())  throw _call.getException();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RMCException("unexpected exception", e);
			}
		}
		return _call;
	}

}
