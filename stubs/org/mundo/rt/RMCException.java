// Stand-in for the MundoCore middleware (org.mundo.rt), written for this project: only what the
// generated org.talmeto proxies (Do*, Srv*, Meta*) use. No networking: a proxy reaches only the
// object it is bound to in this process.
package org.mundo.rt;

/**
 * A failed remote method call.
 */
public class RMCException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RMCException(String msg) { super(msg); }
	public RMCException(String msg, Throwable cause) { super(msg, cause); }
}
