// Stand-in for the MundoCore middleware (org.mundo.rt), written for this project: only what the
// generated org.talmeto proxies (Do*, Srv*, Meta*) use. No networking: a proxy reaches only the
// object it is bound to in this process.
package org.mundo.rt;

/**
 * Base of the objects a node offers, each in its own session.
 */
public class Service {

	private final Session session = new Session();

	public Session getSession() { return session; }
}
