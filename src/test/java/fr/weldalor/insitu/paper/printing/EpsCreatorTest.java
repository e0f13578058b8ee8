package fr.weldalor.insitu.paper.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PButton;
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
		// centred 40 mm from the left and the top of page 1
		PSubstrate slider = place(doc, new PSlider(), 40, 40);

		File ps = tmp.newFile("doc.ps");
		try (InputStream in = EpsCreator.createEps(doc, ps.getPath())) {
			String text = new String(in.readAllBytes(), "ISO-8859-1");
			// page 1 draws source page 0: every row of the placeholder pattern, and its identifier
			for (String row : Files.readAllLines(Paths.get("res/anoto/0.anoto")))
				assertTrue(row, text.contains(row + " n\n"));
			assertTrue(text.contains("(696e7c736974757c20312e30) show"));
		}

		// the slider's box holds its drawing (its lower half is filled)
		BufferedImage page = render(ps, tmp.newFile("page.png"));
		assertTrue("inked part of the slider's box", inked(page, slider) > 0.25);
	}

	/** A page without the whole pattern holds a sound recorder beside its substrates: it prints them. */
	@Test
	public void plainPageWithSliderAndButtonRenders() throws Exception {
		PDocument doc = new PDocument(true, MediaSize.ISO.A4, 1, 2, false);
		PSubstrate slider = place(doc, new PSlider(), 40, 40), button = place(doc, new PButton(), 120, 60);
		File ps = tmp.newFile("plain.ps");
		EpsCreator.createEps(doc, ps.getPath()).close();
		BufferedImage page = render(ps, tmp.newFile("plain.png"));
		assertTrue("slider", inked(page, slider) > 0.25);
		assertTrue("button", inked(page, button) > 0.05);
	}

	private static PSubstrate place(PDocument doc, PSubstrate s, int xmm, int ymm) {
		s.init((int) UnitConverter.fromMMToPixels(xmm), (int) UnitConverter.fromMMToPixels(ymm));
		s.setParent(doc.getPage(0));
		doc.getPage(0).addChild(s);
		return s;
	}

	/** The inked share of the substrate's box on a page rendered at one point per pixel. */
	private static double inked(BufferedImage page, PSubstrate s) {
		Rectangle2D box = s.getBoundsInMM();
		double mmToPoint = 72 / 25.4;
		int x0 = (int) (box.getMinX() * mmToPoint) + 6, x1 = (int) (box.getMaxX() * mmToPoint) - 6;
		int y0 = (int) (box.getMinY() * mmToPoint) + 6, y1 = (int) (box.getMaxY() * mmToPoint) - 6;
		int inked = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if ((page.getRGB(x, y) & 0xff) < 240)
					inked++;
		return inked / (double) ((x1 - x0) * (y1 - y0));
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
