/*
 * Common contract for pen input sources: they notify attached dispatchers under one source ID and
 * can be closed.
 */
package fr.weldalor.insitu.pen.server.wrappers;

import fr.weldalor.insitu.pen.server.dispatchers.PenEventDispatcher;

public interface Wrapper {
	void addDispatcher(PenEventDispatcher dispatcher);
	void removeDispatcher(PenEventDispatcher dispatcher);
	void removeDispatchers();
	String getSourceID();
	void close();
}
