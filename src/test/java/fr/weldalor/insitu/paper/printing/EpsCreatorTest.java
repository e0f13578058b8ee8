package fr.weldalor.insitu.paper.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.substrates.PSlider;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.print.attribute.standard.MediaSize;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Printing with the dot pattern (job C4): the PostScript written from res/templates, the page
 * content and res/anoto, as Ghostscript renders it.
 */
public class EpsCreatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void patternedPageWithSliderRendersWithPatternRowsAndSlider() throws Exception {
		PDocument doc = new PDocument(true, MediaSize.ISO.A4, 1, 1, true);
		PSlider slider = new PSlider();
		// centred 40 mm from the left and the top of page 1
		slider.init((int) UnitConverter.fromMMToPixels(40), (int) UnitConverter.fromMMToPixels(40));
		slider.setParent(doc.getPage(0));
		doc.getPage(0).addChild(slider);

		File ps = tmp.newFile("doc.ps");
		try (InputStream in = EpsCreator.createEps(doc, ps.getPath())) {
			String text = new String(in.readAllBytes(), "ISO-8859-1");
			// page 1 draws source page 0: every row of the placeholder pattern, and its identifier
			for (String row : Files.readAllLines(Paths.get("res/anoto/0.anoto")))
				assertTrue(row, text.contains(row + " n\n"));
			assertTrue(text.contains("(696e7c736974757c20312e30) show"));
		}

		// one point per pixel: the slider's box in points holds its drawing (its lower half is filled)
		BufferedImage page = render(ps, tmp.newFile("page.png"));
		Rectangle2D box = slider.getBoundsInMM();
		double mmToPoint = 72 / 25.4;
		int x0 = (int) (box.getMinX() * mmToPoint) + 6, x1 = (int) (box.getMaxX() * mmToPoint) - 6;
		int y0 = (int) (box.getMinY() * mmToPoint) + 6, y1 = (int) (box.getMaxY() * mmToPoint) - 6;
		int inked = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if ((page.getRGB(x, y) & 0xff) < 240)
					inked++;
		assertTrue("inked part of the slider's box: " + inked, inked > (x1 - x0) * (y1 - y0) / 4);
	}

	/** Renders the first page at 72 dpi with Ghostscript, which must end without error. */
	static BufferedImage render(File ps, File png) throws Exception {
		Process gs = new ProcessBuilder("gs", "-q", "-dSAFER", "-dBATCH", "-dNOPAUSE", "-sDEVICE=pnggray", "-r72",
				"-dFirstPage=1", "-dLastPage=1", "-sOutputFile=" + png.getPath(), ps.getPath())
				.redirectErrorStream(true).start();
		String output = new String(gs.getInputStream().readAllBytes());
		assertEquals(output, 0, gs.waitFor());
		assertTrue(output, !output.contains("Error"));
		return ImageIO.read(png);
	}
}
