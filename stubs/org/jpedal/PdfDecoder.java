/*
 * Replacement for the JPedal PDF decoder, written for this project: renders the pages of a PDF
 * file to images with pdf-renderer (com.sun.pdfview).
 */
package org.jpedal;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PdfDecoder {

	private PDFFile pdfFile;
	private float scaling = 1;

	/**
	 * The flag (rendering without a display) changes nothing here: pages are always rendered
	 * off screen.
	 */
	public PdfDecoder(boolean renderOffScreen) {
	}

	/**
	 * Pages are rendered at the scaling of setPageParameters, so this changes nothing.
	 */
	public void useHiResScreenDisplay(boolean hiRes) {
	}

	public void openPdfFile(String path) throws IOException {
		pdfFile = new PDFFile(ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))));
	}

	public void closePdfFile() {
		pdfFile = null;
	}

	public int getPageCount() {
		return pdfFile.getNumPages();
	}

	/**
	 * Sets the scaling of the next renderings: 1 gives one pixel per point.
	 */
	public void setPageParameters(float scaling, int pageNumber) {
		this.scaling = scaling;
	}

	/**
	 * The page (from 1) on a white background, at the scaling, turned by its rotation (the size
	 * pdf-renderer gives a page is already turned).
	 */
	public BufferedImage getPageAsImage(int pageNumber) {
		PDFPage page = pdfFile.getPage(pageNumber, true);
		int width = Math.round(page.getWidth() * scaling);
		int height = Math.round(page.getHeight() * scaling);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.drawImage(page.getImage(width, height, null, null, true, true), 0, 0, null);
		g.dispose();
		return image;
	}
}
