// Stand-in for the MundoCore middleware (org.mundo.rt), written for this project: only what the
// generated org.talmeto proxies (Do*, Srv*, Meta*) use. No networking: a proxy reaches only the
// object it is bound to in this process.
package org.mundo.rt;

import java.util.HashMap;
import java.util.Map;

/**
 * A session of a service: keeps the proxies made for its objects.
 */
public class Session {

	final Map<Object, DoObject> doObjects = new HashMap<Object, DoObject>();

	/**
	 * @return a publisher on the channel; with no network, nothing receives what is published
	 */
	public Publisher publish(String zone, String name) {
		return new Publisher(zone, name);
	}
}
