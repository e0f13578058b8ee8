/*
 * Callbacks for a pen's proximity, hover and stroke (down, moved, up) events, each receiving a
 * PenEvent.
 */
package fr.weldalor.insitu.pen.client.event;

public interface PenListener extends PenEventListener
{	
	void penEnteredProximity( PenEvent pe );
	void penExitedProximity( PenEvent pe );
	void penHovered( PenEvent pe );
	void penDown( PenEvent pe );
	void penMoved( PenEvent pe );
	void penUp( PenEvent pe );
}
