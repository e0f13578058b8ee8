/*
 * Prints a component by finding a PostScript-capable print service whose name matches one of two
 * fragments. The component is written to a temporary PostScript file through EpsCreator, and that
 * file is sent with the document's media size. The file is removed only after printing succeeds.
 * Errors are shown in a dialog, and when no service matches, a message is written to standard
 * error.
 */
package fr.weldalor.insitu.paper.printing;

import fr.weldalor.insitu.paper.pui.PComponent;

import java.io.File;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JOptionPane;

/**
 * Printing utility class
 *
 */
public class PrintingUtility {

	/**
	 * Temporary print file
	 */
	private static final String TMP_PRINT_FILE = "res/tmp/temporary.ps";

	/**
	 * Matched case-insensitively as substrings; the first service in lookup order matching either
	 * fragment is used.
	 */
	private static final String FIRST_PRINTER_NAME = "acajou";
	private static final String SECOND_PRINTER_NAME = "toshiba";

	/**
	 * Print a document
	 * @param comp the component to print
	 */
	public static void printDocument(PComponent comp) {
		DocFlavor flavor = DocFlavor.INPUT_STREAM.POSTSCRIPT;
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		// The document's paper size goes with the job so the printer selects matching media.
		aset.add(comp.getDocument().getMediaSize().getMediaSizeName());
		PrintService[] pservices = PrintServiceLookup.lookupPrintServices(flavor, null);
		PrintService printService = null;

		for (int i=0; i<pservices.length; i++) {
			if (pservices[i].getName().toLowerCase().contains(FIRST_PRINTER_NAME.toLowerCase()) ||
				pservices[i].getName().toLowerCase().contains(SECOND_PRINTER_NAME.toLowerCase())	) {
				printService = pservices[i];
				break;
			}
		}
		if (printService != null) {
			DocPrintJob pj = printService.createPrintJob();
			try {
			    Doc doc = new SimpleDoc(EpsCreator.createEps(comp, TMP_PRINT_FILE), flavor, null);
				pj.print(doc, aset);
				// Reached only if print returns without throwing, so after a failure the temporary
				// file remains.
				new File(TMP_PRINT_FILE).delete();
			}
			catch (Exception e) {
				System.out.println("Printing problem");
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, e.getMessage(), "Printing Error",JOptionPane.ERROR_MESSAGE);
			}

		} else {
			System.err.println("Printers not available...");
		}
	}
}
