// Stand-in for the MundoCore middleware (org.mundo.rt), written for this project: only what the
// generated org.talmeto proxies (Do*, Srv*, Meta*) use. No networking: a proxy reaches only the
// object it is bound to in this process.
package org.mundo.rt;

/**
 * A named channel in a zone of a session.
 */
public class Channel {

	private final Session session;
	private final String zone, name;

	public Channel(Session session, String zone, String name) {
		this.session = session;
		this.zone = zone;
		this.name = name;
	}

	public Session getSession() { return session; }
	public String getZone() { return zone; }
	public String getName() { return name; }
}
