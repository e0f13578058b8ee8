/*
 * Client proxy for IRegion. Each accessor uses localObj directly when it is set. Otherwise it
 * makes a blocking remote call through its Options overload and reads the reply. uri and channel
 * return strings and hungry returns a boolean, all taken from the reply map's "value" entry. shape
 * instead returns the reply's object, cast to IShape. _of caches one proxy per session and object,
 * and _getServerStub links the proxy to SrvIRegion.
 */
package org.talmeto.psi.iregion;

import org.talmeto.psi.iregion.shape.IShape;
import org.mundo.rt.AsyncCall;
import org.mundo.rt.Channel;
import org.mundo.rt.DoObject;
import org.mundo.rt.RMCException;
import org.mundo.rt.ServerStub;
import org.mundo.rt.Service;
import org.mundo.rt.Session;
import org.mundo.rt.TypedMap;

/**
 * This interface allows the acess to a IRegion.
 *
 */
public class DoIRegion extends DoObject implements IRegion {








	/**
	 * Four ways to build the proxy: empty, bound to a session and target object, publishing on a
	 * channel's zone and name, or copying the binding of another DoObject.
	 */
	public DoIRegion() { super(); }
	public DoIRegion(Session session, Object obj) throws RMCException { _bind(session, obj); }
	public DoIRegion(Channel channel) throws RMCException { _setPublisher(channel.getSession().publish(channel.getZone(), channel.getName())); }
	public DoIRegion(DoObject doObj) { _assign(doObj); }

	public ServerStub _getServerStub() { return SrvIRegion._getObject(); }

	public static DoIRegion _of(Session session, Object obj) {
		DoIRegion pdo = (DoIRegion)_getDoObject(session, DoIRegion.class, obj);
		if (pdo == null) {
			pdo = new DoIRegion(session, obj);
			_putDoObject(session, obj, pdo);
		}
		return pdo;
	}

	public static DoIRegion _of(Service service) {
		return _of(service.getSession(), service);
	}

	public String _getInterfaceName() { return "org.talmeto.psi.iregion.IRegion"; }
	/**
	 * Unwraps a proxy to the object it stands for. Any other IRegion is returned as is, so callers
	 * can pass either kind.
	 */
	public static IRegion _localObject(IRegion obj) {
		return (obj instanceof DoObject)
			? (IRegion)(((DoObject)obj)._getLocalObject())
			: obj;
	}


	public String uri( ) {
		if(localObj != null) return ((IRegion)localObj).uri();
		return uri(SYNC).getMap().getString("value");
	}

	public AsyncCall uri(Options opts) {
		TypedMap _tmap = new TypedMap();
		
		_tmap.putString("ptypes", "");
		_tmap.putString("rtype", "s");
		
		AsyncCall _call = new AsyncCall(this, "org.talmeto.psi.iregion.IRegion", "uri", _tmap);
		_call.invoke(opts);
		
		// Only SYNC blocks. A failed wait throws the stored exception, runtime exceptions pass
		// through unchanged, and checked ones are wrapped in RMCException.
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


	public IShape shape( ) {
		if(localObj != null) return ((IRegion)localObj).shape();
		// The result is an object rather than a map value, so it comes from getObj and is cast.
		// Its rtype is the full IShape interface name instead of a one-letter code.
		return (IShape)shape(SYNC).getObj();
	}

	public AsyncCall shape(Options opts) {
		TypedMap _tmap = new TypedMap();
		
		_tmap.putString("ptypes", "");
		_tmap.putString("rtype", "org.talmeto.psi.iregion.shape.IShape");
		
		AsyncCall _call = new AsyncCall(this, "org.talmeto.psi.iregion.IRegion", "shape", _tmap);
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


	public String channel( ) {
		if(localObj != null) return ((IRegion)localObj).channel();
		return channel(SYNC).getMap().getString("value");
	}

	public AsyncCall channel(Options opts) {
		TypedMap _tmap = new TypedMap();
		
		_tmap.putString("ptypes", "");
		_tmap.putString("rtype", "s");
		
		AsyncCall _call = new AsyncCall(this, "org.talmeto.psi.iregion.IRegion", "channel", _tmap);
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


	public boolean hungry( ) {
		if(localObj != null) return ((IRegion)localObj).hungry();
		return hungry(SYNC).getMap().getBoolean("value");
	}

	public AsyncCall hungry(Options opts) {
		TypedMap _tmap = new TypedMap();
		
		_tmap.putString("ptypes", "");
		// The code "t" pairs with the getBoolean read in hungry.
		_tmap.putString("rtype", "t");
		
		AsyncCall _call = new AsyncCall(this, "org.talmeto.psi.iregion.IRegion", "hungry", _tmap);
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
