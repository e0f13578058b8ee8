/*
 * Drives the shared composer window of the paper server through the Swing event thread as a user
 * would: a new document through its dialog, a palette tool dropped on the page, saving and
 * reopening a document and a document list, adding and deleting pages, following substrates
 * changed outside the editor, and the export file chooser. Calls that open a dialog and wait on it
 * are queued with invokeLater, and the dialog is then found by polling the showing windows; calls
 * that return are run with invokeAndWait so the assertions see their effect. Tests that need a
 * blank page first set a new document with show.
 */
package fr.weldalor.insitu.papercomposer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.print.attribute.standard.MediaSize;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.thoughtworks.xstream.XStream;

import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PButton;
import fr.weldalor.insitu.paper.pui.substrates.PSlider;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetz;
import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateTool;
import fr.weldalor.insitu.papercomposer.ui.nodes.PSubstrateNode;
import fr.weldalor.insitu.papercomposer.ui.nodes.PageNode;
import fr.weldalor.insitu.project.musicxml.substrates.PMXMLNoteTypeSelector;

/**
 * The composer window as its user drives it: new document, palette, save and open, pages,
 * export.
 */
public class PaperComposerTest {

	/**
	 * A fresh folder for each test, deleted afterwards, holds the saved files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static PaperComposer composer;

	@BeforeClass
	public static void open() throws Exception {
		// Only getInstance is called on the event thread before the composer is read; the server
		// is not activated here.
		SwingUtilities.invokeAndWait(() -> OSCPaperServer.getInstance());
		composer = OSCPaperServer.getOscPaperComposer();
	}

	@Test(timeout = 10000)
	public void newDocumentShowsItsPages() throws Exception {
		// Queued with invokeLater so this thread stays free to find and drive the dialog that
		// newDocument shows.
		SwingUtilities.invokeLater(() -> composer.newDocument());
		JDialog dialog = (JDialog) awaitWindow("New Paper Document");
		SwingUtilities.invokeAndWait(() -> {
			List<JComboBox> combos = findAll(dialog, JComboBox.class);
			// The two combos are set to 3 and 4, which must give thumbs for pages 3 and 4.
			combos.get(0).setSelectedItem("3");
			combos.get(1).setSelectedItem("4");
			button(dialog, "Create").doClick();
		});
		assertEquals(Arrays.asList(3, 4), thumbNumbers());
		// The first page created, 3, becomes the current page.
		assertEquals(3, composer.getPageContainer().getCurrentPageNode().getPage().getNumber());
	}

	@Test
	public void paletteToolLandsOnThePage() throws Exception {
		show(new PDocument());
		JList palette = (JList) composer.getComponentsList().getViewport().getView();
		// The palette holds 15 tools, and each must have an icon of non-zero width.
		assertEquals(15, palette.getModel().getSize());
		PWidgetThumb slider = null;
		for (int i = 0; i < palette.getModel().getSize(); i++) {
			PWidgetThumb thumb = (PWidgetThumb) palette.getModel().getElementAt(i);
			// the cell the user sees and drags, and the drag image
			assertTrue(thumb.getWidgetTool().getDescription(), thumb.getIcon().getIconWidth() > 0);
			if ("Slider".equals(thumb.getWidgetTool().getDescription()))
				slider = thumb;
		}
		PSubstrateTool tool = slider.getWidgetTool();
		PageNode pageNode = composer.getPageContainer().getCurrentPageNode();
		// Creates the substrate at pixel (200, 150) of the page node, as a drop from the palette
		// would.
		SwingUtilities.invokeAndWait(() -> pageNode.createNewSubstrate(tool, 200, 150, null));
		assertTrue(substrates(composer.getActivePage()).get(0) instanceof PSlider);
		assertEquals(1, nodes(pageNode).size());
	}

	@Test(timeout = 10000)
	public void savedDocumentReopensWithItsSubstrates() throws Exception {
		show(new PDocument());
		PageNode pageNode = composer.getPageContainer().getCurrentPageNode();
		SwingUtilities.invokeAndWait(() -> {
			pageNode.createNewSubstrate(new PSubstrateTool((Class) PSlider.class), 200, 150, null);
			pageNode.createNewSubstrate(new PSubstrateTool((Class) PButton.class), 400, 500, null);
			pageNode.createNewSubstrate(new PSubstrateTool((Class) PTonnetz.class), 300, 800, null);
			pageNode.createNewSubstrate(new PSubstrateTool((Class) PMXMLNoteTypeSelector.class), 600, 200, null);
			// Paints the node at once, in the same event-thread call, before the document is
			// saved.
			pageNode.paintImmediately(pageNode.getBounds());
		});
		List<PSubstrate> saved = substrates(composer.getActivePage());
		File file = new File(tmp.getRoot(), "doc.pdoc");
		SwingUtilities.invokeAndWait(() -> composer.saveAsDocument(file));

		show(new PDocument());
		// The assertion runs on the event thread; if it fails, invokeAndWait rethrows the error
		// wrapped in an InvocationTargetException, which still fails the test.
		SwingUtilities.invokeAndWait(() -> assertTrue(composer.openDocument(file, false)));
		List<PSubstrate> opened = substrates(composer.getActivePDoc().getPage(0));
		assertEquals(saved.size(), opened.size());
		for (int i = 0; i < saved.size(); i++) {
			assertSame(saved.get(i).getClass(), opened.get(i).getClass());
			// Bounds in millimetres must match exactly, so saving and opening keep positions and
			// sizes.
			assertEquals(saved.get(i).getBoundsInMM(), opened.get(i).getBoundsInMM());
		}
		// Each reopened substrate also gets its own node on the shown page.
		assertEquals(4, nodes(composer.getPageContainer().getCurrentPageNode()).size());
	}

	@Test(timeout = 10000)
	public void documentListOpensEveryDocument() throws Exception {
		ArrayList<PDocument> list = new ArrayList<PDocument>();
		// Two documents whose pages are 1 to 2 and 5 to 5, as the expected thumbs 1, 2, 5 show.
		list.add(new PDocument(true, MediaSize.ISO.A4, 1, 2, true));
		list.add(new PDocument(false, MediaSize.ISO.A4, 5, 5, false));
		File file = new File(tmp.getRoot(), "list.pdocs");
		XStream xstream = new XStream();
		PaperComposer.setAliases(xstream);
		// Written as a single String of XStream XML with the composer's aliases inside an object
		// stream, the form openDocument is expected to read for this file.
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeObject(xstream.toXML(list));
		}
		SwingUtilities.invokeAndWait(() -> assertTrue(composer.openDocument(file, false)));
		assertEquals(2, composer.getDocuments().size());
		// Thumbs of both documents are listed in document order: 1 and 2, then 5.
		assertEquals(Arrays.asList(1, 2, 5), thumbNumbers());
	}

	@Test(timeout = 10000)
	public void pagesAreAddedAfterTheLastNumberAndDeletedFromTheList() throws Exception {
		PDocument doc = new PDocument(true, MediaSize.ISO.A4, 3, 4, true);
		show(doc);
		JButton add = null;
		// The add button is found by its tooltip; if several match, the last one wins.
		for (JButton b : findAll(composer.getContentPane(), JButton.class))
			if ("add a page to the document".equals(b.getToolTipText()))
				add = b;
		SwingUtilities.invokeAndWait(add::doClick);
		// A new page takes the number after the last one: 4 + 1 = 5.
		assertEquals(Arrays.asList(3, 4, 5), thumbNumbers());

		// right click in the page list on the selected page 4: "delete"
		JList list = (JList) composer.getPageList().getViewport().getView();
		// Index 1 is page 4 in the list 3, 4, 5.
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
		// Queued with invokeLater because the right click's handler opens the Page Dialog and
		// waits on it.
		SwingUtilities.invokeLater(() -> list.dispatchEvent(new java.awt.event.MouseEvent(list,
				java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1,
				true, java.awt.event.MouseEvent.BUTTON3)));
		Window dialog = awaitWindow("Page Dialog");
		SwingUtilities.invokeAndWait(() -> {
			for (JList choices : findAll((Container) dialog, JList.class))
				choices.setSelectedValue("delete", false);
			button((Container) dialog, "OK").doClick();
		});
		SwingUtilities.invokeAndWait(() -> {}); // the right click's handler goes on once the dialog is closed
		assertEquals(Arrays.asList(3, 5), thumbNumbers());
		// Deleting takes the page out of the document too, leaving 2 pages.
		assertEquals(2, doc.getPageCount());

		SwingUtilities.invokeAndWait(add::doClick);
		// Numbering follows the last page, 5, not the page count, 2, so the new page is 6.
		assertEquals(Arrays.asList(3, 5, 6), thumbNumbers());
		// The third thumb holds the same page object that the document returns for number 6.
		assertSame(doc.loadPage(6), thumb(2).getPage());
	}

	@Test
	public void pageViewFollowsSubstratesChangedElsewhere() throws Exception {
		PDocument doc = new PDocument(true, MediaSize.ISO.A4, 1, 2, true);
		show(doc);
		PageNode first = composer.getPageContainer().getCurrentPageNode();
		SwingUtilities.invokeAndWait(() -> first.createNewSubstrate(new PSubstrateTool((Class) PSlider.class), 200, 150, null));
		// Showing page 2 and then page 1 again makes page 2 a page that was shown before.
		SwingUtilities.invokeAndWait(() -> composer.getPageList().setPageSelected(2));
		SwingUtilities.invokeAndWait(() -> composer.getPageList().setPageSelected(1));

		// a substrate deleted over OSC leaves the page, then the composer refreshes
		doc.loadPage(1).removeChild(substrates(doc.loadPage(1)).get(0));
		SwingUtilities.invokeAndWait(() -> composer.refresh());
		assertEquals(0, nodes(first).size());

		// one added over OSC to page 2, which was shown before, appears when page 2 is shown
		PButton button = new PButton();
		button.init(100, 100);
		// The button gets its parent and is added to the page by hand, the two steps done here for
		// a creation outside the composer.
		button.setParent(doc.loadPage(2));
		doc.loadPage(2).addChild(button);
		SwingUtilities.invokeAndWait(() -> composer.getPageList().setPageSelected(2));
		List<PSubstrateNode> shown = nodes(composer.getPageContainer().getCurrentPageNode());
		assertEquals(1, shown.size());
		assertSame(button, shown.get(0).getSubstrate());
	}

	@Test(timeout = 10000)
	public void exportProposesTheScoreFileInTmp() throws Exception {
		// The static file name is set for the export and reset to null in finally so later tests
		// see it unset.
		MusicXMLParser.xmlFileName = "score.xml";
		try {
			SwingUtilities.invokeLater(() -> composer.exportXML());
			Window dialog = awaitWindow(null);
			JFileChooser chooser = findAll((Container) dialog, JFileChooser.class).get(0);
			assertEquals("score.xml", chooser.getSelectedFile().getName());
			// Cancelling closes the chooser so the queued exportXML call can finish.
			SwingUtilities.invokeAndWait(chooser::cancelSelection);
		} finally {
			MusicXMLParser.xmlFileName = null;
		}
	}

	private static void show(PDocument doc) throws Exception {
		SwingUtilities.invokeAndWait(() -> composer.setDocument(doc));
	}

	private static PageThumb thumb(int i) {
		// The i-th element of the page list's model, cast to a thumb.
		return (PageThumb) composer.getPageList().getListModel().get(i);
	}

	private static List<Integer> thumbNumbers() {
		List<Integer> numbers = new ArrayList<Integer>();
		for (int i = 0; i < composer.getPageList().getListModel().size(); i++)
			numbers.add(thumb(i).getPage().getNumber());
		return numbers;
	}

	private static List<PSubstrate> substrates(PPage page) {
		List<PSubstrate> list = new ArrayList<PSubstrate>();
		for (PComponent c : page.getChildren())
			if (c instanceof PSubstrate)
				list.add((PSubstrate) c);
		return list;
	}

	private static List<PSubstrateNode> nodes(PageNode pageNode) {
		return findAll(pageNode, PSubstrateNode.class);
	}

	/** The showing dialog with this title (any dialog holding a file chooser for null). */
	private static Window awaitWindow(String title) throws InterruptedException {
		// Polls every 50 ms with no limit of its own; the test's timeout ends the wait if the
		// dialog never shows.
		while (true) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && (title == null
						? !findAll((Container) w, JFileChooser.class).isEmpty() : title.equals(((JDialog) w).getTitle())))
					return w;
			Thread.sleep(50);
		}
	}

	private static AbstractButton button(Container c, String text) {
		for (AbstractButton b : findAll(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		// Fails the test instead of returning null when no button has this text.
		throw new AssertionError("no button " + text);
	}

	/**
	 * Depth first in component order, adding each match before its children and not stopping at a
	 * match, so nested matches are found too.
	 */
	private static <T extends Component> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(findAll((Container) child, type));
		}
		return found;
	}
}
