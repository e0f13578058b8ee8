/*
 * Writes a small PDF by hand, with one black rectangle per page, gives it to
 * PdfUtilities.createImagesInDirectory and checks the picture made of each page. The helper pdf
 * numbers its objects, records the byte offset of each one and ends with the cross-reference table
 * and trailer that point at those offsets. The helper dark reads one pixel, given a position in
 * points measured from the top, the way the rendered image is addressed.
 */
package fr.weldalor.insitu.paper.printing;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pages of a score's PDF turned into pictures.
 */
public class PdfUtilitiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A PDF of 200 x 100 pt pages, each with one black rectangle (x, y, width, height in pt, from the bottom left). */
	private File pdf(int[]... rectangles) throws Exception {
		// Object n is kept at index n - 1: the catalog is 1, the page tree is 2, and page i has
		// its page object at 3 + 2i and its content stream at 4 + 2i, which is what Kids and
		// /Contents refer to.
		List<String> objects = new ArrayList<String>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < rectangles.length; i++)
			kids.append(3 + 2 * i).append(" 0 R ");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + rectangles.length + " >>");
		for (int i = 0; i < rectangles.length; i++) {
			int[] r = rectangles[i];
			// The operator rg sets black as the fill colour, and re f fills the rectangle.
			String content = "0 0 0 rg " + r[0] + " " + r[1] + " " + r[2] + " " + r[3] + " re f\n";
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Resources << >> /Contents " + (4 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
		}
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			// These offsets are character counts of the text so far, and they equal byte offsets
			// only because the whole text is written as US-ASCII.
			offsets.add(out.length());
			out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = out.length();
		// The table starts at object 0, the free head entry, so it has one entry more than there
		// are objects; each entry is exactly 20 bytes.
		out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			out.append(String.format("%010d 00000 n \n", offset));
		out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		File f = folder.newFile("score.pdf");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(out.toString().getBytes(StandardCharsets.US_ASCII));
		}
		return f;
	}

	private static boolean dark(BufferedImage img, double xPt, double yPtFromTop) {
		// The factor 1.8 turns points into pixels; y is already counted from the top, unlike the
		// bottom-left origin of the PDF.
		int rgb = img.getRGB((int) (xPt * 1.8), (int) (yPtFromTop * 1.8));
		return ((rgb >> 16) & 0xff) < 100 && ((rgb >> 8) & 0xff) < 100 && (rgb & 0xff) < 100;
	}

	@Test
	public void eachPageBecomesAPicture() throws Exception {
		File pdf = pdf(new int[] { 10, 10, 80, 40 }, new int[] { 110, 50, 80, 40 });
		ArrayList<File> pages = PdfUtilities.createImagesInDirectory(folder.getRoot().getPath(), pdf.getPath());
		assertEquals(2, pages.size());
		BufferedImage first = ImageIO.read(pages.get(0)), second = ImageIO.read(pages.get(1));
		// rendered at 1.8 pixels per point
		assertEquals(360, first.getWidth());
		// At 1.8 pixels per point, 200 x 100 pt gives 360 x 180 pixels.
		assertEquals(180, first.getHeight());
		// The point (50, 70 from the top) is (50, 30) from the bottom, inside the first rectangle
		// (10..90, 10..50). The point (150, 30 from the top) is (150, 70) from the bottom, inside
		// the second rectangle (110..190, 50..90). So each page is dark at only one of the two
		// points.
		assertEquals("first page", "true false", dark(first, 50, 70) + " " + dark(first, 150, 30));
		assertEquals("second page", "false true", dark(second, 50, 70) + " " + dark(second, 150, 30));
	}
}
