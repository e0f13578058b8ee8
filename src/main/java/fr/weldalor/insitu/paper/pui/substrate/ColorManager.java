/*
 * Derives a substrate's drawing colors from a numbered theme: setTheme picks the scale color and
 * derives the grid and staff colors from it, while the fill color is kept apart, starting white.
 */
package fr.weldalor.insitu.paper.pui.substrate;

import java.awt.Color;

/**
 * Manage the colors.
 */
public class ColorManager {
	public Color LABEL_COLOR;
	public Color STAFF_COLOR;
	public Color SCALE_COLOR;
	public Color GRID_COLOR;
	public Color FILL_COLOR;
	
	private int theme=4;
	
	public ColorManager(){
		this(4);
	}
	
	public ColorManager(int theme){
		setTheme(theme);
		FILL_COLOR = new Color(255,255,255);
	}
	
	/**
	 * Define the theme of the colors on a particular substrate.
	 * @param colorTheme The id of the theme. Must be between 1 and 9.
	 */
	public void setTheme(int colorTheme){
		// Ids outside 1 to 9 fall back to theme 1 on both sides, so 0 and 12 both become 1.
		if(colorTheme<1)
			colorTheme=1;
		if(colorTheme>9)
			colorTheme=1;
		theme=colorTheme;
		
		LABEL_COLOR = new Color(150,150,170);
		
		switch(colorTheme){
			case 1:
				SCALE_COLOR = new Color(110,110,110);
				break;
			case 2:
				SCALE_COLOR = new Color(180,110,110);
				break;
			case 3:
				SCALE_COLOR = new Color(110,180,110);
				break;
			case 4:
				SCALE_COLOR = new Color(110,110,180);
				break;
			case 5:
				SCALE_COLOR = new Color(180,180,110);
				break;
			case 6:
				SCALE_COLOR = new Color(180,110,180);
				break;
			case 7:
				SCALE_COLOR = new Color(110,180,180);
				break;
			case 8:
				SCALE_COLOR = new Color(150,150,150);
				break;
			case 9:
				SCALE_COLOR = new Color(180,180,180);
				break;
			default:
					SCALE_COLOR = new Color(110,110,110);
				break;
		}
		
		// Adding 70 per channel stays within Color's 0–255 range because no scale channel exceeds
		// 180, e.g. theme 4's (110,110,180) gives (180,180,250).
		GRID_COLOR = new Color(SCALE_COLOR.getRed()+70,SCALE_COLOR.getGreen()+70,SCALE_COLOR.getBlue()+70);
		// Staff gets its own Color instance with the scale's channels.
		STAFF_COLOR = new Color(SCALE_COLOR.getRed(),SCALE_COLOR.getGreen(),SCALE_COLOR.getBlue());
	}
	
	public void setFillColor(Color fillColor, double alpha){
		FILL_COLOR = fillColor;
	}
	
	public Color getFillColor(){
		return FILL_COLOR;
	}
	
	public int getTheme(){
		return theme;
	}

}
