/*
 * Treats a pen stroke drawn on a substrate as a time-range selector. The constructor records the x
 * positions in mm of the stroke's leftmost and rightmost points, and getTimes maps them through
 * the substrate's x transform into two times. selectAndPlay sends those times as an OSC "play"
 * message to the parent's address and also hands them to the local Player. It draws itself as a
 * thin red line.
 */
package fr.weldalor.insitu.paper.pui.components.selector;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Point2D;

public class PSelectorCurve extends PStroke {

	/**
	 * Left and right x in mm, captured once in the constructor; later changes to the wrapped
	 * stroke do not move them.
	 */
	private double x1;
	private double x2;
	
	public PSelectorCurve(PSubstrate parent, PenStroke penStroke) {
		super(parent, penStroke);

		Point2D p1 = stroke.getLeftPointinMM();
		Point2D p2 = stroke.getRightPointinMM();

		x1 = p1.getX();
		x2 = p2.getX();
		acceptsEvents = true; 
	}
	
	@Override
	public void initLive() {
		super.initLive();
		acceptEvents(true);
	} 
	
	public void selectAndPlay() {

		// add a request to the OSCManager
		OSCMessage message = new OSCMessage();
		message.setAddress(parent.getOSCAddress());
		message.addArgument("play");

		// getTimes is called once per argument, so the transform runs again each time rather than
		// reusing one result.
		message.addArgument(getTimes()[0]);

		message.addArgument(getTimes()[1]);

		CommunicationManager.sendMessage(message);
		
		// directly play the sequence
		
		Player.playSequence((int)(getTimes()[0]),(int)(getTimes()[1])); 
		
	} 
	
	/**
     * default paint on screen 
     * @param g
     */
    @Override
	public void paintOnScreen(Graphics g) {
    	
    	Graphics2D g2 = (Graphics2D)g;
        Stroke s = g2.getStroke();
        g2.setStroke(new BasicStroke(1.0f)); 
        g2.setColor(Color.RED);
        g2.draw(stroke.getShapeInPixels());
        g2.setStroke(s);

    }
    
	/**
	 * The parent must be a PSubstrate or the cast throws ClassCastException. t1 comes from the
	 * left point and t2 from the right point, so t1 <= t2 only when the transform increases with
	 * x.
	 */
	public float[] getTimes() {
		//points have to be converted to mm beforehand
		XCoordinatesTransform transform = ((PSubstrate)parent).getXTransform();

		float t1 = (float)transform.getValueFromPosition(x1);
		float t2 = (float) transform.getValueFromPosition(x2);
		
		return  (new float[] {t1, t2});
	}
	
}
