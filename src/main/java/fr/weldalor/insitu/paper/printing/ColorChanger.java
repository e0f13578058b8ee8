package fr.weldalor.insitu.paper.printing;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Recolours grey-level images, e.g. a printed score shown in blue under the
 * strokes.
 */
public class ColorChanger {

	/**
	 * Returns a copy of the image where black becomes blue and white stays
	 * white (greys become light blues), through a GrayToColorFilter.
	 */
	public static BufferedImage convertGreyToBlue(BufferedImage img) {
		GrayToColorFilter filter = new GrayToColorFilter(Color.BLUE);
		BufferedImage res = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				res.setRGB(x, y, filter.filterRGB(x, y, img.getRGB(x, y)));
			}
		}
		return res;
	}
}
