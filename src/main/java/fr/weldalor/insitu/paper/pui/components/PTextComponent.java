package fr.weldalor.insitu.paper.pui.components;

import fr.weldalor.insitu.paper.pui.PComponent;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * This class implements a text component that displays a print command.
 *
 */
/*
 * TODO:Ajuster la zone de texte automatiquement au composant
 */

public class PTextComponent extends PComponent{
	
	private String commande;

	public PTextComponent(PComponent parent, String message) {
		super(parent);
		commande=message;
		// This component takes events and always paints.
		this.acceptsEvents = true;
		setPaint(true);
	}
	
	/*
	 * Draw a text in the form print `commande` on the widget definied by rect
	 */
	@Override
	public void paintOnScreen(Graphics g) {
		super.paintOnScreen(g);
		Graphics2D g2=(Graphics2D) g;
		Rectangle2D rect= getBoundsInPixels();
		FontRenderContext frc = g2.getFontRenderContext();
		// Text is measured and drawn at size 10.
		Font font = g2.getFont().deriveFont(Font.LAYOUT_LEFT_TO_RIGHT, 10);
		
		//in case the widget represent all we show all
		String m="                    print "+commande+"   ";
		if (commande.equals("0")){
			m="  all";
		}
		
		//Could use getMaxCharBounds instead if we want to make space for 4 char
		float sw = (float) font.getStringBounds(m, frc).getWidth();
		LineMetrics lm = font.getLineMetrics(m, frc);
		float sh = lm.getAscent() + lm.getDescent();

		// calculate the scaling and translation required to fill the rectangle
		// uniformly
		double xScale = rect.getWidth() / sw;
		// Each scale is the ratio of the rectangle size to the text size.
		double yScale = rect.getHeight() / sh;
		double x =
		    rect.getMinX()+ (xScale * (rect.getWidth() - (xScale * sw)) / 2);
		// The baseline is placed so the scaled descent ends at the bottom edge.
		double y = rect.getMaxY() - (yScale * lm.getDescent());
		AffineTransform at = AffineTransform.getTranslateInstance(x, y);
		at.scale(xScale, yScale);

		// The font is left set on the caller's Graphics after painting.
		g2.setFont(font);		
		AffineTransform saved = g2.getTransform();
		g2.transform(at);
		g2.drawString(m, 0, 0);
		g2.setTransform(saved);
		at.scale(1/xScale, 1/yScale);
	}

public String getCommande() {
	return commande;
}

public void setCommande(String commande) {
	this.commande = commande;
}
}
