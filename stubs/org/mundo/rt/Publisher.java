// Stand-in for the MundoCore middleware (org.mundo.rt), written for this project: only what the
// generated org.talmeto proxies (Do*, Srv*, Meta*) use. No networking: a proxy reaches only the
// object it is bound to in this process.
package org.mundo.rt;

/**
 * Publishes on a channel (zone and name) of a session.
 */
public class Publisher {

	final String zone, name;

	Publisher(String zone, String name) {
		this.zone = zone;
		this.name = name;
	}
}
