/*
 * Callbacks for a pen connecting and disconnecting, each given a PenEvent.
 */
package fr.weldalor.insitu.pen.client.event;

public interface PenConnectionListener extends PenEventListener
{
	void penConnected( PenEvent se );
	void penDisconnected( PenEvent se );
}
