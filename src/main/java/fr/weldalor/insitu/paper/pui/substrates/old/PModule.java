/*
 * Defines a substrate that only carries a numbered label; its update and scale drawing do nothing.
 * A static counter shared by all instances sets the number, preload reserves one more, and
 * finalize gives back the highest number.
 */
package fr.weldalor.insitu.paper.pui.substrates.old;

import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

import java.awt.Graphics2D;

import javax.swing.ImageIcon;

public class PModule extends PSubstrate{

	private static final String ICON_FILENAME="res/icons/module-icon.png";
	private static final String DESCRIPTION = "PModule";
	
	private static int pCount = 0;
	private int pInstance;
	
	public PModule (){
		super();
		pCount++;
		pInstance = pCount;
		label = "PModule:"+pInstance;
	}
	
	@Override
	public void initLive() {
		super.initLive();
	}
	
    @Override
    public void preload() {
        pCount++;
    }

	@Override
	public void submitUpdate() {
	}

	public static String getDescription () {
		return DESCRIPTION;
	}
	
	public static ImageIcon getThumbIcon(){
		return new ImageIcon(ICON_FILENAME);
	}

	@Override
	public void drawScale(Graphics2D g2) {
	}
	
	@Override
	public void finalize() {
		if (pInstance == pCount) pCount--;
	}
}
