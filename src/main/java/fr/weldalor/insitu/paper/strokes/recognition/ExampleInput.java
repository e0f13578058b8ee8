package fr.weldalor.insitu.paper.strokes.recognition;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.strokes.MultiStroke;

/**
 * A widget to draw number gestures, recognize them and add them as
 * training examples to the number library. A tap selects the next number,
 * a hold stores the current gesture for it and a double tap saves the library.
 */

public class ExampleInput extends PSubstrate implements PStrokeEventListener, PHoldEventListener, PEventListener {

	MultiStroke _ms = null;

	/**
	 * Static, so every ExampleInput shares the current label. Taps cycle it through 0 to 9.
	 */
	private static int NUMBER=0;
	
	
	// the paper API dictates that this type of widget
	// should be explicitely declared as an event accepter.
	{
		// An instance initializer, so this runs before the constructor body.
		acceptsEvents=true;
	}
	
	@Override 
	public void initLive(){
		super.initLive();

		//Register the event listener who will actually receive the events.
		this.addPStrokeEventListener(this);	
		this.addPHoldEventListener(this);
		this.addPEventListener(this);
		
		
	}


	public ExampleInput(){
	}
	
	/**
	 * Every stroke extends the current gesture until a hold. Recognition reruns on all strokes
	 * gathered so far.
	 */
	@Override
	public void strokeCreated(PStrokeEvent e) {
		
		// create or update the multistroke for
		// the current gesture
		if (_ms == null)
			_ms = new MultiStroke(e.getStroke());
		else
			_ms.addPenStroke(e.getStroke());
		
		int res =NumberRecognizer.getInstance().process(_ms);
		System.out.println("Recognizer gives " + res);
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
	}

	@Override
	public void PenHeld(PEvent e) {
		// A hold with no strokes stores nothing. Either way the next stroke starts a new gesture.
		if (_ms != null)
			NumberApp.addMsToDef(_ms, NUMBER);
		// reset the current multistroke
		_ms = null;
	}

	@Override
	public void penDown(PEvent e) {

	}

	@Override
	public void penUp(PEvent e) {

	}

	@Override
	public void penTapped(PEvent e) {
		NUMBER =  (NUMBER+1)%10;
		System.out.println("Reday for " + NUMBER);
	}

	@Override
	public void penDoubleTapped(PEvent e) {
		NumberApp.storeLibrairy();
	}

}
