// Stand-in for the MundoCore middleware (org.mundo.rt), written for this project: only what the
// generated org.talmeto proxies (Do*, Srv*, Meta*) use. No networking: a proxy reaches only the
// object it is bound to in this process.
package org.mundo.rt;

/**
 * Base of the proxies of an interface. A proxy bound to an object of this process calls it
 * directly; one bound to a channel has nothing to reach here, and its calls fail.
 */
public abstract class DoObject {

	/**
	 * How a call is made: SYNC waits for the reply.
	 */
	public static class Options {}
	public static final Options SYNC = new Options();

	/**
	 * The object this proxy is bound to, or null
	 */
	protected Object localObj;
	private Publisher publisher;

	public abstract ServerStub _getServerStub();
	public abstract String _getInterfaceName();

	protected void _bind(Session session, Object obj) { localObj = obj; }
	protected void _setPublisher(Publisher publisher) { this.publisher = publisher; }
	protected void _assign(DoObject doObj) {
		localObj = doObj.localObj;
		publisher = doObj.publisher;
	}
	public Object _getLocalObject() { return localObj; }

	/**
	 * @return the proxy of this class registered in the session for the object, or null
	 */
	protected static DoObject _getDoObject(Session session, Class<?> c, Object obj) {
		DoObject pdo = session.doObjects.get(obj);
		return c.isInstance(pdo) ? pdo : null;
	}

	protected static void _putDoObject(Session session, Object obj, DoObject pdo) {
		session.doObjects.put(obj, pdo);
	}
}
