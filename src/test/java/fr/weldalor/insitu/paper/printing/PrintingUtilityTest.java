package fr.weldalor.insitu.paper.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrates.PButton;

import java.io.File;

import javax.print.attribute.standard.MediaSize;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XP's printing (job A6): a page goes to the printer whose name holds "acajou" or "toshiba". The
 * printer is the file printer of stubs/printer, named and pointed at a folder by system properties.
 */
public class PrintingUtilityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pagePrintsOnlyOnAcajouOrToshiba() throws Exception {
		PPage page = new PDocument(false, MediaSize.ISO.A4, 1, 1, true).getPage(0);
		PButton button = new PButton();
		button.init(300, 200);
		button.setParent(page);
		page.addChild(button);
		System.setProperty("printer.dir", tmp.getRoot().getPath());

		System.setProperty("printer.name", "PostScript to file");
		PrintingUtility.printDocument(page);
		assertEquals(0, tmp.getRoot().list().length);

		// the name is matched ignoring case, anywhere in the printer's name
		System.setProperty("printer.name", "Toshiba e-STUDIO");
		PrintingUtility.printDocument(page);
		File job = new File(tmp.getRoot(), "job1.ps");
		assertTrue(job.exists());
		EpsCreatorTest.render(job, tmp.newFile("page.png"));
		assertTrue(!new File("res/tmp/temporary.ps").exists());
	}
}
