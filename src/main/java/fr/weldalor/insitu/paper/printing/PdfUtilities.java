/*
 * Renders the pages of a PDF file into images and saves them as EPS elements or PNG files.
 * pdf2EpsElements maps the file into memory, parses it, and passes each page to
 * convertPage2EpsElement, and Pdf2EpsFile keeps only the resulting paths. createImagesInDirectory
 * uses a different PDF decoder to write one PNG per page into a folder. getImageFromPage and
 * savePageAsImage rasterize a single page at the fixed RESOLUTION_FACTOR.
 */
package fr.weldalor.insitu.paper.printing;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.jpedal.PdfDecoder;
import org.jpedal.fonts.FontMappings;

public class PdfUtilities {
	/**
	 * Multiplier on a page's point size when rasterizing in getImageFromPage; with 2, a 595x842
	 * page becomes a 1190x1684 image.
	 */
	public static int RESOLUTION_FACTOR=2;
	/**
	 * Rasterizes the page at resolution times its point size, then draws it back scaled by
	 * 1/resolution, so the EPS keeps the page's point dimensions while the image holds more
	 * pixels; with resolution 2 and a 595x842 box, a 1190x1684 image is scaled by 0.5.
	 */
	public static EpsElement convertPage2EpsElement(PDFPage page, String resultpath,float resolution ) throws IOException{
			int rotation = page.getRotation();
			Rectangle rect = new Rectangle(0,0, (int)page.getBBox().getWidth(),(int)page.getBBox().getHeight());
			// A quarter-turn rotation swaps width and height so the image matches the page as
			// displayed.
			if (rotation == 90 || rotation == 270){
				rect = new Rectangle(0,0,rect.height,rect.width);
			}
			Image img = page.getImage((int)(resolution*rect.width),
								(int)(resolution*rect.height),
								rect,
								null,
								true,	// fill background with white
								true	// block until drawing is done
								);
			EpsElement eps = new EpsElement(resultpath, 0, 0, rect.width, rect.height);
			eps.getEpsGraphics().setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The observer ignores updates because getImage was asked to block until drawing was
			// done.
			eps.getEpsGraphics().drawImage(img, AffineTransform.getScaleInstance(1f/resolution, 1f/resolution), new ImageObserver(){
				public boolean imageUpdate(Image img, int infoflags,int x, int y, int width, int height) {
					return false;
				}

			});

			// Releases the raster's pixel memory before the EPS element is closed and returned.
			img.flush();
			img=null;
			eps.close();
			return(eps);
	}

	public static ArrayList<String>Pdf2EpsFile(String bgpath, float resolution) throws IOException{
		ArrayList<String> result=new ArrayList<String>();
		for(EpsElement eps:pdf2EpsElements(bgpath,resolution)){
			result.add(eps.getPath());
		}
		return result;
	}
	/**
	 * Builds one EPS per page from a read-only memory map of the whole file; the name drops the
	 * last four characters of bgpath and adds a zero-based page index, so "bg.pdf" gives
	 * "bg_0.eps", "bg_1.eps".
	 */
	public static ArrayList<EpsElement>pdf2EpsElements(String bgpath,float resolution ) throws IOException{
		ArrayList<EpsElement> result=new ArrayList<EpsElement>();

		String resultpath=null;
		File file= new File(bgpath);
		RandomAccessFile raf = new RandomAccessFile(file,"r");
		FileChannel channel = raf.getChannel();
		try {
		ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY,0,channel.size());
		PDFFile pdffile = new PDFFile(buf);
		for (int i =0; i<pdffile.getNumPages();i++){
			// The page API is one-based, unlike the index used in the file name.
			PDFPage page =pdffile.getPage(i+1);
			resultpath=bgpath.substring(0,bgpath.length()-4)+"_"+i+".eps";
			result.add(convertPage2EpsElement(page,resultpath,resolution));
		}

		pdffile=null;
		buf.clear();
		} finally {
		// Closing here releases the channel and file even when parsing or rendering throws.
		channel.close();
		raf.close();
		}

		return(result);
	}

	/**
	 * Writes one PNG per page at scale 1.8; the name replaces ".pdf" with the one-based page
	 * number, so page 3 of "doc.pdf" becomes "doc3.png". Only files that exist after writing are
	 * returned, and each is removed when the JVM exits.
	 */
	public static ArrayList<File> createImagesInDirectory(String folder,String pdfFilePath) throws Exception{
		ArrayList<File> files=new ArrayList<File>();
		File file = new File(pdfFilePath);
		PdfDecoder decode_pdf = new PdfDecoder(true);
		FontMappings.setFontReplacements();
		decode_pdf.useHiResScreenDisplay(false);
		float pageScaling=1.8f;
		decode_pdf.openPdfFile(pdfFilePath);
		try {

		for (int i = 0; i < decode_pdf.getPageCount(); i++){
			decode_pdf.setPageParameters(pageScaling,i+1);
			BufferedImage bufi  = decode_pdf.getPageAsImage(i+1);
			String pagePath =folder+"/"+file.getName().replace(".pdf", String.valueOf(i+1))+".png";
			File f = new File(pagePath);
			ImageIO.write(bufi, "PNG",f);
			if ( f.exists()){
				files.add(f);
				f.deleteOnExit();
			}
			System.err.println("page "+(i+1)+"/"+ decode_pdf.getPageCount()+" processed");
	    }
		} finally {
			// Closes the decoder even if a page fails to render or write.
			decode_pdf.closePdfFile();
		}
		return(files);
	}

	/**
	 * Adds ".png" when missing and returns the written path, or null if writing fails.
	 */
	private static String savePageAsImage(PDFPage page, String fileName, String folder){
		if (!fileName.endsWith(".png") ){fileName+=".png";}
		Image img = getImageFromPage(page);
		BufferedImage bi =  new BufferedImage(RESOLUTION_FACTOR * (int)page.getWidth(),RESOLUTION_FACTOR * (int)page.getHeight(),BufferedImage.TYPE_INT_ARGB);
		bi =  new BufferedImage((int)page.getWidth(),(int)page.getHeight(),BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = bi.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		ImageObserver obs = new ImageObserver(){
			public boolean imageUpdate(Image img, int infoflags,
					int x, int y, int width, int height) {
				return false;
			}

		};
		AffineTransform.getScaleInstance(1/RESOLUTION_FACTOR, 1/RESOLUTION_FACTOR);
		g2.drawImage(img, null,obs);
		try {
			File f = new File(folder+"/"+fileName);
			ImageIO.write(bi, "PNG",f);
			return(f.getPath());
		} catch (IOException e) {e.printStackTrace();}
		return null;
	}
	/**
	 * Same rotation-aware bounding box as convertPage2EpsElement, but always scaled by
	 * RESOLUTION_FACTOR.
	 */
	private static Image getImageFromPage(PDFPage page){
		int rotation = page.getRotation();
		Rectangle rect = new Rectangle(0,0, (int)page.getBBox().getWidth(),(int)page.getBBox().getHeight());
		if (rotation == 90 || rotation == 270){
			rect = new Rectangle(0,0,rect.height,rect.width);
		}
		return page.getImage(RESOLUTION_FACTOR*rect.width,
							  RESOLUTION_FACTOR*rect.height,
							rect,
							null,
							true,	// fill background with white
							true	// block until drawing is done
							);
	}
}
