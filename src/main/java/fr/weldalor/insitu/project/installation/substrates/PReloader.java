/*
 * A strip substrate that shows an instruction stretched to fill its width. When a stroke longer
 * than 10 mm is drawn on it, it calls InstallationApp.SaveAndReload. Each instance numbers itself
 * into an address such as "/Reloaderz:2", and initLive must run for strokes to be received.
 */
package fr.weldalor.insitu.project.installation.substrates;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.project.installation.InstallationApp;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

/**
 * Substrate that saves and reloads the installation when a line is drawn on it.
 */
@SuppressWarnings("serial")
public class PReloader extends PSubstrate implements PStrokeEventListener {

    private static final String ICON_FILENAME = "res/icons/expand-icon.png";
    private static final String DESCRIPTION = "Reloaderz";

   
    private static int pCount = 0;
    
    /** Default size for the element on the paper */
    protected static int DEFAULT_HEIGHT = 30;
    /**
     * Size in screen pixels; init converts both the position and the size to millimetres.
     */
    protected static int DEFAULT_WIDTH = 400;
    
    public PReloader(){
    	pCount++;
        pinstance = pCount;
        address = "/Reloaderz:" + String.valueOf(pCount);
    }
    
    @Override
    public void init(int x, int y){
    	
    	// Centres the strip on the click in pixels before conversion: a click at (500, 100) spans
    	// 300 to 700 horizontally and 85 to 115 vertically.
    	shape = new Rectangle2D.Double(UnitConverter.fromPixelsToMM(x-DEFAULT_WIDTH/2),
    								   UnitConverter.fromPixelsToMM(y-DEFAULT_HEIGHT/2),
    								   UnitConverter.fromPixelsToMM(DEFAULT_WIDTH),
    								   UnitConverter.fromPixelsToMM(DEFAULT_HEIGHT));
    	

    }
    
    @Override public void initLive(){
    	super.initLive();
    	addPStrokeEventListener(this);
    }
    
    
    /** Describe the substrate into the generic substrate factory. */

    public static ImageIcon getThumbIcon(){ return new ImageIcon(ICON_FILENAME); }
    public static String getDescription(){ return DESCRIPTION; }

 
    @Override
    protected void drawScale(Graphics2D g2){
    	Rectangle2D rect = getBoundsInPixels();
    	FontRenderContext frc = g2.getFontRenderContext();
    	Font font = g2.getFont().deriveFont(16f);
    	g2.setFont(font);
    	g2.setColor(colorManager.STAFF_COLOR);

    	String m = "   Tracez un trait pour utiliser les nouveaux paysages   ";
    	float sw = (float)font.getStringBounds(m, frc).getWidth();
    	LineMetrics lm = font.getLineMetrics(m, frc);
    	// The text box counts as four line heights, so the scaled line occupies a quarter of the
    	// strip's height.
    	float sh = (lm.getAscent() + lm.getDescent())*4;
    	
    	double xScale = rect.getWidth()/((double)sw);
    	double yScale = rect.getHeight()/((double)sh);
    	// Since xScale times sw equals the width, the centring term is zero and the text starts at
    	// the left edge.
    	double x = rect.getMinX()+(xScale*(rect.getWidth()-(xScale*sw)))/2;
    	// The baseline sits four scaled descents below the top.
    	double y = rect.getMinY()+(4*(yScale*lm.getDescent()));
    	
    	AffineTransform at = AffineTransform.getTranslateInstance(x, y);
    	at.scale(xScale, yScale);
    	g2.setFont(font.deriveFont(at));
    	g2.drawString(m,0,0);
    	
    	// Undoing the scale leaves only the translation on the font set on g2.
    	at.scale(1/xScale, 1/yScale);
    	g2.setFont(font.deriveFont(at));
    }
    
    
    
	@Override
	public void strokeCreated(PStrokeEvent e) {
		// Strokes of 10 mm or less, such as taps, do not trigger a reload.
		if (e.getStroke().getLengthInMM() > 10){
			InstallationApp.SaveAndReload();
		}
		
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		
	}

    
}
