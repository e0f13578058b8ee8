// Stand-in for the MundoCore middleware (org.mundo.rt), written for this project: only what the
// generated org.talmeto proxies (Do*, Srv*, Meta*) use. No networking: a proxy reaches only the
// object it is bound to in this process.
package org.mundo.rt;

/**
 * A call of a method through a proxy. The reply map holds the result under "value"; a failed
 * call holds its exception.
 */
public class AsyncCall {

	private final DoObject target;
	private final String interfaceName;
	private final TypedMap params;
	private final TypedMap reply = new TypedMap();
	private Exception exception;

	public AsyncCall(DoObject target, String interfaceName, String method, TypedMap params) {
		this.target = target;
		this.interfaceName = interfaceName;
		this.params = params;
		params.putString("request", method);
	}

	/**
	 * Runs the call through the proxy's server stub on the object it is bound to. There is no
	 * remote side: without a bound object the call fails.
	 */
	public void invoke(DoObject.Options opts) {
		Object obj = target._getLocalObject();
		if (obj == null) {
			exception = new RMCException("no object bound for " + interfaceName + "." + params.getString("request"));
			return;
		}
		target._getServerStub().invoke(obj, params, reply);
		exception = (Exception)reply.get("exception");
	}

	/**
	 * @return false if the call failed
	 */
	public boolean waitForReply() { return exception == null; }
	public Exception getException() { return exception; }
	public TypedMap getMap() { return reply; }
	public Object getObj() { return reply.get("value"); }
}
