// Stand-in for a PostScript printer (a device), written for this project: a javax.print lookup,
// registered in META-INF/services, that offers one print service writing each job to a file.
// Settings (system properties): printer.name (default "PostScript to file") and printer.dir (the
// folder of the written jobs, default <java.io.tmpdir>/insitu-printer).
package printer;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

/**
 * Finds the file printer for PostScript streams (or for any flavor when none is asked).
 */
public class FilePrintServiceLookup extends PrintServiceLookup {

	private final FilePrintService service = new FilePrintService();

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		if (flavor == null || service.isDocFlavorSupported(flavor))
			return new PrintService[] { service };
		return new PrintService[0];
	}

	public PrintService[] getPrintServices() {
		return new PrintService[] { service };
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService() {
		return null;
	}
}
