/*
 * Provides a rectangular paper button that sends one OSC message through CommunicationManager on
 * pen down, to its address prefixed per pen by PhonoAddress. The argument is the string "status",
 * or for any other message text, that text parsed as an integer. drawScale renders the label
 * stretched to fill the button's pixel bounds.
 */
package fr.weldalor.insitu.project.phonotonic;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

/**
 * Implements the PPhonoButton for the GetPhono specialization of PUI
 * This button is used to activate the different instruments. 
 */
@SuppressWarnings("serial")
public class PPhonoButton extends PSubstrate implements PEventListener {

	/////////////
	//Resources//
	private static final String ICON_FILENAME = "res/icons/slider-icon-2.png";
	private static final String DESCRIPTION = "Slider";
	private static final int DELTA = 10;
	/////////////
	
	//Necessary to manage the different instances of the button.
	private static int pCount=0;
	private int pInstance;
	
	//The OSC message we will send
	private String mess = "status";
	
	public PPhonoButton() {
		super();
		// pCount is static and shared by every button, and preload also increments it, so the
		// default "/sliderN" suffix counts both constructions and preloads.
		pCount++;
		pInstance=pCount;
		address = "/slider"+String.valueOf(pCount);

		setXTransform(new XCoordinatesTransform(this,0,1));
		setYTransform(new YCoordinatesTransform(this,0,1));		
	}
	@Override
	public void preload(){
		pCount++;
	}

	/**
	 * Draw the button body in accordance with the message it send (primitive rendering)
	 */
	@Override
	public void drawScale(Graphics2D g2){
		Rectangle2D rect = getBoundsInPixels();
		FontRenderContext frc = g2.getFontRenderContext();
		Font font = g2.getFont().deriveFont(16f);
		g2.setFont(font);
		g2.setColor(colorManager.STAFF_COLOR);
		
		// Spaces pad the label so the stretched text keeps margins. Any message containing
		// "status" is shown as on/off instead.
		String m = "   "+mess+"   ";
		if (mess.contains("status")) m= "     on/off      ";
		
		float sw = (float)font.getStringBounds(m, frc).getWidth();
		LineMetrics lm =font.getLineMetrics(m, frc);
		float sh = lm.getAscent()+lm.getDescent();
		
		// Each axis is scaled separately so the text fills the rectangle and the glyphs are
		// distorted: a box 100 pixels wide and a label 50 wide give an xScale of 2.
		double xScale = rect.getWidth()/sw;
		double yScale = rect.getHeight()/sh;
		// Since xScale*sw equals the rectangle width, the centring term is zero and the text
		// starts at the left edge.
		double x = (rect.getMinX()+ xScale*(rect.getWidth()-xScale*sw)/2);
		// The baseline is raised by the scaled descent so descenders end at the bottom edge.
		double y = (rect.getMaxY()- yScale*lm.getDescent());
		
        AffineTransform at = AffineTransform.getTranslateInstance(x, y);
        at.scale(xScale, yScale);
        g2.setFont(font.deriveFont(at));

        g2.drawString(m, 0, 0);
        // Undoing the scale leaves the graphics font with only the translation applied.
        at.scale(1/xScale,1/yScale);
        g2.setFont(font.deriveFont(at));
	}
	
	@Override
	public void initLive() {
		super.initLive();

		addPEventListener(this);
	}

	public static String getDescription() {
		return DESCRIPTION;
	}
	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}
	
	@Override
	public void penDown(PEvent e) {
		sendValue(e);
	}

	@Override
	public void penUp(PEvent e) {
	}

	@Override
	public void penTapped(PEvent e) {
		
	}

	@Override
	public void penDoubleTapped(PEvent e) {
	}
	
	private void sendValue(PEvent e){
		OSCMessage message = new OSCMessage();
		message.setAddress(PhonoAddress.prependAddress(e.getPenSource(), getAddress()));
		// Any other text that is not a valid integer makes Integer.parseInt throw
		// NumberFormatException, and no message is sent.
		if (mess.equals("status")) message.addArgument(mess);
		else message.addArgument(Integer.parseInt(mess));
		CommunicationManager.sendMessage(message);	}

	/**
	 * Replaces the default "status" after construction. The value decides both the drawn label and
	 * the argument sent.
	 */
	public void setMess(String m) {
		this.mess = m;
	}


}
