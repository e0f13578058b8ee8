/*
 * Client proxy for IRegionSet. It calls a local set directly when localObj is present, otherwise
 * it issues remote calls. uri and channel return strings read from the reply map's "value" entry.
 * regions returns a TypedArray taken from the reply object. _of reuses one proxy per session and
 * object, and _getServerStub points at SrvIRegionSet.
 */
package org.talmeto.psi.iregion;

import org.mundo.rt.AsyncCall;
import org.mundo.rt.Channel;
import org.mundo.rt.DoObject;
import org.mundo.rt.RMCException;
import org.mundo.rt.ServerStub;
import org.mundo.rt.Service;
import org.mundo.rt.Session;
import org.mundo.rt.TypedArray;
import org.mundo.rt.TypedMap;

/**
 * Provides acess a set of {@link IRegion}s.
 *
 */
public class DoIRegionSet extends DoObject implements IRegionSet {








	public DoIRegionSet() { super(); }
	public DoIRegionSet(Session session, Object obj) throws RMCException { _bind(session, obj); }
	public DoIRegionSet(Channel channel) throws RMCException { _setPublisher(channel.getSession().publish(channel.getZone(), channel.getName())); }
	public DoIRegionSet(DoObject doObj) { _assign(doObj); }

	public ServerStub _getServerStub() { return SrvIRegionSet._getObject(); }

	/**
	 * Reuses the proxy already registered for the session and object. Only when none exists is a
	 * new one bound and stored.
	 */
	public static DoIRegionSet _of(Session session, Object obj) {
		DoIRegionSet pdo = (DoIRegionSet)_getDoObject(session, DoIRegionSet.class, obj);
		if (pdo == null) {
			pdo = new DoIRegionSet(session, obj);
			_putDoObject(session, obj, pdo);
		}
		return pdo;
	}

	public static DoIRegionSet _of(Service service) {
		return _of(service.getSession(), service);
	}

	public String _getInterfaceName() { return "org.talmeto.psi.iregion.IRegionSet"; }
	public static IRegionSet _localObject(IRegionSet obj) {
		return (obj instanceof DoObject)
			? (IRegionSet)(((DoObject)obj)._getLocalObject())
			: obj;
	}


	public String uri( ) {
		if(localObj != null) return ((IRegionSet)localObj).uri();
		return uri(SYNC).getMap().getString("value");
	}

	public AsyncCall uri(Options opts) {
		TypedMap _tmap = new TypedMap();
		
		_tmap.putString("ptypes", "");
		_tmap.putString("rtype", "s");
		
		AsyncCall _call = new AsyncCall(this, "org.talmeto.psi.iregion.IRegionSet", "uri", _tmap);
		_call.invoke(opts);
		
		// With SYNC the call waits. A false waitForReply throws the call's exception, and checked
		// exceptions become RMCException. Other options return the AsyncCall without waiting.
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
		if(localObj != null) return ((IRegionSet)localObj).channel();
		return channel(SYNC).getMap().getString("value");
	}

	public AsyncCall channel(Options opts) {
		TypedMap _tmap = new TypedMap();
		
		_tmap.putString("ptypes", "");
		_tmap.putString("rtype", "s");
		
		AsyncCall _call = new AsyncCall(this, "org.talmeto.psi.iregion.IRegionSet", "channel", _tmap);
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


	public TypedArray regions( ) {
		if(localObj != null) return ((IRegionSet)localObj).regions();
		// The array comes back as the reply object, not as a map entry, hence getObj and the cast.
		return (TypedArray)regions(SYNC).getObj();
	}

	public AsyncCall regions(Options opts) {
		TypedMap _tmap = new TypedMap();
		
		_tmap.putString("ptypes", "");
		// The rtype is the full TypedArray class name because the result is an object rather than
		// a primitive or string code.
		_tmap.putString("rtype", "org.mundo.rt.TypedArray");
		
		AsyncCall _call = new AsyncCall(this, "org.talmeto.psi.iregion.IRegionSet", "regions", _tmap);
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
