// Stand-in for the MundoCore middleware (org.mundo.rt), written for this project: only what the
// generated org.talmeto proxies (Do*, Srv*, Meta*) use. No networking: a proxy reaches only the
// object it is bound to in this process.
package org.mundo.rt;

import java.util.ArrayList;

/**
 * An array of values passed through a call.
 */
public class TypedArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;
}
