package fr.weldalor.insitu.project.xp;

import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

import java.awt.Graphics2D;

/**
 * Calibration Substrate for Top Substrates
 * 
 * 
 *
 */

public class PStructure extends PSubstrate {
	
	public PStructure() {
		// No fill or border is drawn, so only the lines from drawScale show.
		setPaint(false);
		
		scaleDrawer.setPaintBorder(false);
		
	}
	
	@Override
	/**
	 * Function that draws lines
	 * For calibration purposes, lines should correspond to categories
	 * Lines start at x_min and ends at x_max
	 */
	public void drawScale(Graphics2D g2) {
		
		// get points 
		int x_min = (int) getBoundsInPixels().getMinX();
		int x_max = (int) getBoundsInPixels().getMaxX();
		
		int y_min = (int) getBoundsInPixels().getMinY();
		int y_max = (int) getBoundsInPixels().getMaxY();
		
		getHeightInPixels();
		
		g2.drawLine(x_min, y_max, x_max, y_max);
		
		int offset = 4;
		
		// Draws SPLITNUMBER lines 4 pixels apart from the top. With 5 they run from y_min to
		// y_min+16, plus one line at the bottom edge.
		for(int i = 0; i < ConfigurationXP.SPLITNUMBER; i++) g2.drawLine(x_min, y_min+i*offset, x_max, y_min+i*offset); 
	}
}
