package fr.weldalor.insitu.pen.client.event;

/**
 * Callbacks for server-level events, each given a ServerEvent.
 */
public interface ServerListener extends ServerEventListener
{	
	/**
	 * Called when a pen source server confirms the registration of the client.
	 */
	void registrationConfirmed( ServerEvent pse );
	void unregisterConfirmed( ServerEvent pse );
	
	/**
	 * Called when the pen source list of a server is received.
	 */
	void receivedSourcesList( ServerEvent pse );
	
	/**
	 * Called when the pen list of a server is received.
	 */
	void receivedPensList( ServerEvent pse );

	
	/**
	 * Single source changes, as opposed to the full list.
	 */
	void sourceAdded( ServerEvent pse );
	void sourceRemoved( ServerEvent pse );
}
