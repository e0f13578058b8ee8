/*
 * A substrate that adds its own numbered text buttons the first time its scale is drawn and, once
 * live, listens for pen holds on them. A hold prints a page through XPApp.updateAndPrintPart, and
 * the page index comes from the held button's label.
 */
package fr.weldalor.insitu.project.xp;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.PTextComponent;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

/**
 * Printing Subtrate that expands the range of printing
 * 
 * 
 *
 */
	
public class PExpanderPrinter extends PSubstrate implements PHoldEventListener{

	private static final String ICON_FILENAME = "res/icons/expand-icon.png";
	private static final String DESCRIPTION = "Expander Printer";
	
	/**
	 * Shared counter; each new instance takes the next number, so the first printer's address is
	 * "/Expander Printer:1".
	 */
	private static int pCount = 0;

	protected static int DEFAULT_HEIGHT = 30;
	protected static int DEFAULT_WIDTH = 400;

	public PExpanderPrinter() {
		super();
		
		pCount++;
		pinstance = pCount;
		address = "/" + getDescription() + ":" + String.valueOf(pCount);
	}

	/**
	 * Centers a 400×30 pixel default box on (x, y), converted to millimetres.
	 */
	public void init(int x, int y) {
		shape = new Rectangle2D.Double(UnitConverter.fromPixelsToMM(x - DEFAULT_WIDTH / 2),
				UnitConverter.fromPixelsToMM(y - DEFAULT_HEIGHT / 2),
				UnitConverter.fromPixelsToMM(DEFAULT_WIDTH),
				UnitConverter.fromPixelsToMM(DEFAULT_HEIGHT));
	}
	
    public void initLive() {
        super.initLive();

        // Only text components that exist at this point get the hold listener, so the buttons
        // created in drawScale must already be there.
        for(PComponent p : getChildren()) {
            if (p instanceof PTextComponent) {
            	
            	// add PHoldListener
            	p.addPHoldEventListener(this);
            }
        }
    }
    
	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}

	public static String getDescription() {
		return DESCRIPTION;
	}

	@Override
	protected void drawScale(Graphics2D g2) {
		// we check that we have not already added the text components
		if (children.size() < 5) {
			int imax = 5;
			for (int i = 0; i < imax; i++) {
				
			// create TextComponent 
			PTextComponent txt = new PTextComponent(this, String.valueOf(i + 1));

			// set TextComponent into substrate
			double ratio = 1.0 / imax;
			// Sizes are fractions of the substrate: button i spans i/5 to (i+1)/5, so label 3
			// covers 0.4–0.6 of the width.
			Rectangle2D b = new Rectangle2D.Double(i * ratio, 0, ratio, 1.0);
			
			txt.setScalableShapeinMM(b);

			// add to children
			addChild(txt);
			}
			
			// add extra for printing all
			PTextComponent txt = new PTextComponent(this, String.valueOf(0));
			// Label 0 sits in a thin strip just left of the substrate's left edge.
			Rectangle2D b = new Rectangle2D.Double(-0.03, 0, 0.03, 1.0);
			txt.setScalableShapeinMM(b);
			addChild(txt);
			
			return;
		}
	}

	/**
	 * When TextComponent is pushed, active selection is printed
	 */
	public void PenHeld(PEvent e) {
		System.out.println(e);
		// The label selects the page: label 2 prints page 5 and label 0 prints page 1; a label
		// that is not a number throws NumberFormatException.
		int val = Integer.parseInt(((PTextComponent)e.getSource()).getCommande());
		
		XPApp.updateAndPrintPart(2*val+1);
	};
}
