package fr.weldalor.insitu.project.musicxml.misc;

import fr.weldalor.insitu.paper.pui.PComponent;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;

/**
 * Used to add glyphs (specialization of ttf font) as PComponent. The component
 * size depends of the area associated with the symbol
 * 
 */
public class FontGlyphContainer extends PComponent {

	/**
	 * Shared by all instances and loaded from a relative path by the first constructor; later
	 * constructors retry while it is still null.
	 */
	private static Font font;
	transient GlyphVector glyphVector;

	/**
	 * Code of the glyph (Unicode)
	 */
	private char code;
	private int mode;

	public FontGlyphContainer(char code, int mode) {
		super();

		this.code = code;
		this.mode = mode;

		acceptEvents(true);
		setPaint(true);

		if (font == null) {
			try {
				font = Font.createFont(Font.TRUETYPE_FONT, new File(
						"fonts/PG Music Font.ttf"));
			} catch (FontFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * This method is overriden from PComponent. It paints a glyph corresponding
	 * to this.code by scaling it in order that the size of the glyph
	 * corresponds to the size of the component bounds.
	 */
	@Override
	public void paintOnScreen(Graphics g) {
		super.paintOnScreen(g);
		Graphics2D g2 = (Graphics2D) g;

		// This is a reference check, so setFont runs only when the graphics holds another font
		// object.
		if (g2.getFont() != font) {
			g2.setFont(font);
		}

		Font actualFont = g2.getFont();
		FontRenderContext frc = g2.getFontRenderContext();

		Rectangle2D rect = this.getBoundsInPixels();
		/* création du glyphVector associé au caractere unicode */
		char[] codes = new char[1];
		codes[0] = this.code;

		this.glyphVector = actualFont.createGlyphVector(frc, codes);

		// Visual bounds of the unscaled glyph at the origin; their width and height are the
		// divisors of the scale below.
		Rectangle2D glyphBounds = glyphVector.getGlyphVisualBounds(0).getBounds2D();

		/* mise à l'échelle */

		AffineTransform at = AffineTransform.getScaleInstance(rect.getWidth()
				/ glyphBounds.getWidth(),
				rect.getHeight() / glyphBounds.getHeight());

		/* transformation */
		glyphVector.setGlyphTransform(0, at);
		// Draws from a point one third across and two thirds down the bounds, e.g. bounds at (0,0)
		// sized 30x60 give the point (10,40).
		g2.drawGlyphVector(glyphVector, (float) (rect.getX() + rect.getWidth()
				/ 3.), (float) (rect.getY() + rect.getHeight() / 3. * 2.));
	}

	public int getCode() {
		return code;
	}

	public int getMode() {
		return mode;
	}

}
