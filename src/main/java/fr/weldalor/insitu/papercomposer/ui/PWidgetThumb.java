/*
 * Shows one substrate tool as a centred, padded thumbnail with the tool's description as its
 * tooltip, and keeps the tool so callers can get it back.
 */
package fr.weldalor.insitu.papercomposer.ui;

import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateTool;

import java.awt.Color;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class PWidgetThumb extends JLabel {	
	
	private static final Color BACK_COLOR = new Color(255, 255, 255, 0);
	private static final double SIZE_FACTOR = 1;
	
	private ImageIcon icon = null;
    private PSubstrateTool widgetTool = null;    

    public PWidgetThumb(PSubstrateTool widgetTool) {

        this.widgetTool = widgetTool;
        icon = widgetTool.getThumbIcon();      
        // With SIZE_FACTOR at 1 the rescale keeps the original size; a zero-height icon is left
        // unscaled.
        if (icon.getIconHeight() != 0) {
        	icon = new ImageIcon(icon.getImage().getScaledInstance((int)(icon.getIconWidth()*SIZE_FACTOR),
        			(int)(icon.getIconHeight()*SIZE_FACTOR),Image.SCALE_DEFAULT));	
        }     

        setVerticalAlignment(SwingConstants.CENTER);
        setHorizontalAlignment(SwingConstants.CENTER);        
        setIcon(icon);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setToolTipText(widgetTool.getDescription());        
    }

    @Override
	public ImageIcon getIcon() {
        return icon;
    }
    
    public PSubstrateTool getWidgetTool() {
        return widgetTool;
    }

	/**
	 * Width and height report the icon's size, not the label's laid-out bounds, so the border
	 * padding is not counted.
	 */
	@Override
	public int getWidth() {
		return icon.getIconWidth();
	}
	
	@Override
	public int getHeight() {
		return icon.getIconHeight();
	}
	
}
