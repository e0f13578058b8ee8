package fr.weldalor.insitu.papercomposer.ui;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Thumbnail of a page for the page list. The page and its substrates are painted scaled down to
 * the thumb width on every paint, so the thumb follows the changes made to the page.
 */
public class PageThumb implements Icon {

	private static final Color BORDER_COLOR = Color.gray;

	private PPage page;
	private int width;
	private int height;

	/**
	 * The height keeps the page's aspect ratio: a 140-wide thumb of a portrait A4 page is 198
	 * high.
	 */
	public PageThumb(PPage page, int width) {
		this.page = page;
		this.width = width;
		this.height = (int) Math.round(width * (double) page.getHeightInPixels() / page.getWidthInPixels());
	}

	public PPage getPage() {
		return page;
	}

	/**
	 * Read from the page on each call, so a renumbered page shows its new number.
	 */
	public String getTitle() {
		return page.toString();
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(x, y);
		g2.setColor(Color.white);
		g2.fillRect(0, 0, width, height);
		g2.clipRect(0, 0, width, height);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.scale((double) width / page.getWidthInPixels(), (double) height / page.getHeightInPixels());

		// Same order as the page node: the page content first, then its substrates.
		page.paintOnScreen(g2);
		for (PComponent comp : page.getChildren()) {
			if (comp instanceof PSubstrate)
				comp.paintOnScreen(g2);
		}
		g2.dispose();

		g.setColor(BORDER_COLOR);
		g.drawRect(x, y, width - 1, height - 1);
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}
}
