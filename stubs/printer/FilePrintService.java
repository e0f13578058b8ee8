// Stand-in for a PostScript printer (a device), written for this project: a print service that
// accepts PostScript streams and writes each job to <printer.dir>/job<N>.ps (the first free N).
// Its name is the system property printer.name (default "PostScript to file").
package printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class FilePrintService implements PrintService {

	public static final String NAME_PROPERTY = "printer.name";
	public static final String DIR_PROPERTY = "printer.dir";

	public String getName() {
		return System.getProperty(NAME_PROPERTY, "PostScript to file");
	}

	/** The folder the jobs are written to. */
	public static File getFolder() {
		return new File(System.getProperty(DIR_PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "insitu-printer").getPath()));
	}

	public DocPrintJob createPrintJob() {
		return new Job();
	}

	public DocFlavor[] getSupportedDocFlavors() {
		return new DocFlavor[] { DocFlavor.INPUT_STREAM.POSTSCRIPT };
	}

	public boolean isDocFlavorSupported(DocFlavor flavor) {
		return DocFlavor.INPUT_STREAM.POSTSCRIPT.equals(flavor);
	}

	public PrintServiceAttributeSet getAttributes() {
		PrintServiceAttributeSet set = new HashPrintServiceAttributeSet();
		set.add(new PrinterName(getName(), null));
		return set;
	}

	@SuppressWarnings("unchecked")
	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
		return (T) getAttributes().get(category);
	}

	public Class<?>[] getSupportedAttributeCategories() {
		return new Class<?>[0];
	}

	public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
		return false;
	}

	public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
		return null;
	}

	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
		return null;
	}

	public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
		return false;
	}

	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
		return null;
	}

	public ServiceUIFactory getServiceUIFactory() {
		return null;
	}

	public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	public String toString() {
		return getName();
	}

	/** One job: copies the PostScript stream to the next free file of the folder. */
	private class Job implements DocPrintJob {

		public PrintService getPrintService() {
			return FilePrintService.this;
		}

		public PrintJobAttributeSet getAttributes() {
			return new HashPrintJobAttributeSet();
		}

		/**
		 * The attributes argument is ignored in this stub, so copies, media or sides asked for
		 * have no effect, unlike a real print service, which applies the request attributes it
		 * supports.
		 */
		public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
			if (!isDocFlavorSupported(doc.getDocFlavor()))
				throw new PrintException("only PostScript streams are accepted: " + doc.getDocFlavor());
			try (InputStream in = doc.getStreamForBytes()) {
				File folder = getFolder();
				folder.mkdirs();
				File file;
				int n = 1;
				while (!(file = new File(folder, "job" + n + ".ps")).createNewFile())
					n++;
				try (OutputStream out = new FileOutputStream(file)) {
					in.transferTo(out);
				}
				System.err.println(getName() + ": job written to " + file.getPath());
			} catch (IOException e) {
				throw new PrintException(e);
			}
		}

		/**
		 * Listeners are dropped in this stub, so no job event such as job completion is ever
		 * delivered, unlike a javax.print job, which reports progress to registered
		 * PrintJobListeners.
		 */
		public void addPrintJobListener(PrintJobListener listener) {
		}

		public void removePrintJobListener(PrintJobListener listener) {
		}

		public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
		}

		public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
		}
	}
}
