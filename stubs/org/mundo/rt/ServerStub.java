// Stand-in for the MundoCore middleware (org.mundo.rt), written for this project: only what the
// generated org.talmeto proxies (Do*, Srv*, Meta*) use. No networking: a proxy reaches only the
// object it is bound to in this process.
package org.mundo.rt;

/**
 * Server side of an interface: calls the method named by the request "request" on the object.
 */
public abstract class ServerStub {

	public abstract void invoke(Object obj, TypedMap pmap, TypedMap mm);

	/**
	 * Puts the exception into the reply, where AsyncCall finds it.
	 */
	protected void exceptionOccured(Exception e, Object obj, TypedMap pmap, TypedMap mm) {
		mm.put("exception", e);
	}
}
