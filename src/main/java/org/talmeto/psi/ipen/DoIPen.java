/*
 * Client proxy for IPen that forwards each call either to a local object or to a remote method
 * call through the org.mundo.rt runtime. Each getter checks localObj first. If there is none, it
 * calls its Options overload with SYNC and reads the reply map's "value" entry. The Options
 * overloads describe the call in a TypedMap, invoke an AsyncCall, and block only for SYNC. _of
 * keeps one proxy per session and object, and _getServerStub ties the proxy to the SrvIPen
 * dispatcher.
 */
package org.talmeto.psi.ipen;

import org.mundo.rt.AsyncCall;
import org.mundo.rt.Channel;
import org.mundo.rt.DoObject;
import org.mundo.rt.RMCException;
import org.mundo.rt.ServerStub;
import org.mundo.rt.Service;
import org.mundo.rt.Session;
import org.mundo.rt.TypedMap;

/**
 * Interface that defines a pen to be used in the digital ink.
 *
 */
public class DoIPen extends DoObject implements IPen {








	public DoIPen() { super(); }
	public DoIPen(Session session, Object obj) throws RMCException { _bind(session, obj); }
	public DoIPen(Channel channel) throws RMCException { _setPublisher(channel.getSession().publish(channel.getZone(), channel.getName())); }
	public DoIPen(DoObject doObj) { _assign(doObj); }

	public ServerStub _getServerStub() { return SrvIPen._getObject(); }

	/**
	 * Looks for a proxy already registered for this session and object. A new one is bound and
	 * registered only when none is found, so repeated calls return the same proxy.
	 */
	public static DoIPen _of(Session session, Object obj) {
		DoIPen pdo = (DoIPen)_getDoObject(session, DoIPen.class, obj);
		if (pdo == null) {
			pdo = new DoIPen(session, obj);
			_putDoObject(session, obj, pdo);
		}
		return pdo;
	}

	public static DoIPen _of(Service service) {
		return _of(service.getSession(), service);
	}

	public String _getInterfaceName() { return "org.talmeto.psi.ipen.IPen"; }
	public static IPen _localObject(IPen obj) {
		return (obj instanceof DoObject)
			? (IPen)(((DoObject)obj)._getLocalObject())
			: obj;
	}


	public String penId( ) {
		if(localObj != null) return ((IPen)localObj).penId();
		return penId(SYNC).getMap().getString("value");
	}

	public AsyncCall penId(Options opts) {
		TypedMap _tmap = new TypedMap();
		
		_tmap.putString("ptypes", "");
		// Empty ptypes marks a call with no arguments. The rtype code "s" matches the getString
		// read of the reply, as "i" matches getInt in penState.
		_tmap.putString("rtype", "s");
		
		AsyncCall _call = new AsyncCall(this, "org.talmeto.psi.ipen.IPen", "penId", _tmap);
		_call.invoke(opts);
		
		// Only SYNC waits. A false waitForReply throws the call's stored exception. Runtime
		// exceptions pass through unchanged, and checked ones are wrapped in RMCException. Other
		// options return the pending call at once, so the caller reads its result later.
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
		if(localObj != null) return ((IPen)localObj).channel();
		return channel(SYNC).getMap().getString("value");
	}

	public AsyncCall channel(Options opts) {
		TypedMap _tmap = new TypedMap();
		
		_tmap.putString("ptypes", "");
		_tmap.putString("rtype", "s");
		
		AsyncCall _call = new AsyncCall(this, "org.talmeto.psi.ipen.IPen", "channel", _tmap);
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


	public int penState( ) {
		if(localObj != null) return ((IPen)localObj).penState();
		return penState(SYNC).getMap().getInt("value");
	}

	public AsyncCall penState(Options opts) {
		TypedMap _tmap = new TypedMap();
		
		_tmap.putString("ptypes", "");
		_tmap.putString("rtype", "i");
		
		AsyncCall _call = new AsyncCall(this, "org.talmeto.psi.ipen.IPen", "penState", _tmap);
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
