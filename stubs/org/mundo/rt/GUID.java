// Stand-in for the MundoCore middleware (org.mundo.rt), written for this project: only what the
// generated org.talmeto proxies (Do*, Srv*, Meta*) use. No networking: a proxy reaches only the
// object it is bound to in this process.
package org.mundo.rt;

import java.util.UUID;

/**
 * A globally unique identifier.
 */
public class GUID {

	private final UUID id = UUID.randomUUID();

	public boolean equals(Object o) { return o instanceof GUID && ((GUID)o).id.equals(id); }
	public int hashCode() { return id.hashCode(); }
	public String toString() { return id.toString(); }
}
