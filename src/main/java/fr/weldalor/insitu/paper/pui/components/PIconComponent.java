package fr.weldalor.insitu.paper.pui.components;

import fr.weldalor.insitu.paper.pui.PComponent;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * This class implements an icon component: an image drawn in the component's
 * bounds, standing for a command number.
 */
public class PIconComponent extends PComponent{

	private String imagePath;
	private int commande;
	// Not saved with the document: loaded again from imagePath when painted.
	private transient BufferedImage img = null;

	public PIconComponent(PComponent parent, String imagePath) {
		super(parent);
		this.imagePath = imagePath;
		// This component takes events and always paints.
		this.acceptsEvents = true;
		setPaint(true);
	}

	/*
	 * Draw the image scaled into the bounds of the component
	 */
	@Override
	public void paintOnScreen(Graphics g) {
		super.paintOnScreen(g);
		if (img == null && imagePath != null && new File(imagePath).exists())
			loadImg();
		if (img != null) {
			Graphics2D g2 = (Graphics2D) g;
			Rectangle2D bounds = getBoundsInPixels();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2.drawImage(img, (int) bounds.getMinX(), (int) bounds.getMinY(), (int) bounds.getMaxX(), (int) bounds.getMaxY(),
					0, 0, img.getWidth(), img.getHeight(), null);
		}
	}

	private void loadImg() {
		try {
			img = ImageIO.read(new File(imagePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getCommande() {
		return commande;
	}

	public void setCommande(int commande) {
		this.commande = commande;
	}

	@Override
	public String toString() {
		return "PIconComponent " + imagePath + " commande " + commande;
	}
}
