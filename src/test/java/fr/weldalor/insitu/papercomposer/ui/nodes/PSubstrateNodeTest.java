/*
 * Edits substrates on the composer's page through their Swing nodes: mouse drags move, duplicate,
 * link and resize them, a right click opens the parameters frame, keys set the theme and delete,
 * and data thumbs dropped on the page bind or create substrates. Each test starts from a fresh
 * document on the shared composer, adds substrates through the page node's createNewSubstrate and
 * sends synthetic events on the event thread, so each step has taken effect before the next
 * assertion. The node for a substrate is looked up among the page node's direct children, and
 * model state is read back from the active page.
 */
package fr.weldalor.insitu.papercomposer.ui.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PValue;
import fr.weldalor.insitu.paper.data.ui.PDataThumb;
import fr.weldalor.insitu.paper.data.ui.WidgetSelectorMenu;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PButton;
import fr.weldalor.insitu.paper.pui.substrates.PGraphBpf;
import fr.weldalor.insitu.paper.pui.substrates.PSlider;
import fr.weldalor.insitu.paper.pui.substrates.old.PPiano;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.papercomposer.ui.PaperComposer;
import fr.weldalor.insitu.papercomposer.ui.dnd.ItemTransferHandler;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateTool;

/**
 * Substrates on the composer's page edited with the mouse and the keys, with the events X11
 * gives: a drag carries the held buttons in its modifiers and NOBUTTON as its button.
 */
public class PSubstrateNodeTest {

	private static PaperComposer composer;
	/**
	 * Reset before each test to the current page node of the new document.
	 */
	private PageNode pageNode;

	@BeforeClass
	public static void open() throws Exception {
		SwingUtilities.invokeAndWait(() -> OSCPaperServer.getInstance());
		composer = OSCPaperServer.getOscPaperComposer();
	}

	@Before
	public void newDocument() throws Exception {
		SwingUtilities.invokeAndWait(() -> composer.setDocument(new PDocument()));
		pageNode = composer.getPageContainer().getCurrentPageNode();
	}

	@Test
	public void leftDragMovesTheSubstrateInMM() throws Exception {
		PSubstrate slider = add(PSlider.class, 200, 200);
		Rectangle2D before = slider.getBoundsInMM();
		// Drags from (10, 10) to (30, 25), that is 20 and 15 pixels, which must show in the model
		// as their millimetre equivalents within 0.3 mm.
		drag(node(slider), 10, 10, 30, 25, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		Rectangle2D after = slider.getBoundsInMM();
		assertEquals(before.getX() + UnitConverter.fromPixelsToMM(20), after.getX(), 0.3);
		assertEquals(before.getY() + UnitConverter.fromPixelsToMM(15), after.getY(), 0.3);
	}

	@Test
	public void altDragDuplicatesAndRightDragLinks() throws Exception {
		PSubstrate slider = add(PSlider.class, 200, 200);
		Rectangle2D before = slider.getBoundsInMM();
		// Alt with the left button copies instead of moving: the original keeps its bounds and a
		// second slider is added after it.
		drag(node(slider), 10, 10, 10, 160, InputEvent.BUTTON1_DOWN_MASK | InputEvent.ALT_DOWN_MASK, MouseEvent.BUTTON1);
		List<PSubstrate> sliders = substrates();
		assertEquals(2, sliders.size());
		assertEquals(before, slider.getBoundsInMM());
		assertSame(PSlider.class, sliders.get(1).getClass());

		PSubstrate bpf = add(PGraphBpf.class, 300, 600);
		PSubstrateNode bpfNode = node(bpf);
		// The slider node's top-left, converted from page node to bpf node coordinates because
		// drag positions are taken in the coordinates of the node pressed.
		Point onSlider = SwingUtilities.convertPoint(pageNode, node(slider).getBounds().getLocation(), bpfNode);
		// A right-button drag that ends 5 pixels inside the slider links the bpf to it.
		drag(bpfNode, 10, 10, onSlider.x + 5, onSlider.y + 5, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		assertSame(slider, ((PAttachableSubstrate) bpf).getLinkedSubstrate());
	}

	@Test
	public void resizeOnAScrolledPageKeepsTheSubstrateInPlace() throws Exception {
		JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, pageNode);
		SwingUtilities.invokeAndWait(() -> {
			// Validated before scrolling; the assertion below checks that the page node then sits
			// at y = -100.
			composer.validate();
			viewport.setViewPosition(new Point(0, 100));
		});
		assertEquals(-100, pageNode.getY());
		PSubstrate slider = add(PSlider.class, 300, 300);
		PSubstrateNode node = node(slider);
		click(node, 5, 5, MouseEvent.BUTTON1); // selects it: the handles come
		// Component 4 of the shared handles tool is dragged as the bottom-right handle, by 20 by
		// 10 pixels.
		Component bottomRight = NodeHandles.getHandlesTool().getComponent(4);
		drag(bottomRight, 4, 4, 24, 14, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		// A move after the resize; the node's shown bounds must then still match the model's
		// bounds converted to pixels, within one pixel.
		drag(node, 5, 5, 15, 5, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		Rectangle shown = node.getBounds();
		Rectangle2D shape = UnitConverter.fromMMToPixels(slider.getBoundsInMM()).getBounds2D();
		assertEquals(shown.getX(), shape.getX(), 1);
		assertEquals(shown.getY(), shape.getY(), 1);
		assertEquals(shown.getWidth(), shape.getWidth(), 1);
	}

	@Test
	public void rightClickOpensTheParametersFrame() throws Exception {
		PSubstrate button = add(PButton.class, 200, 200);
		// The frame is found by a title built from the button's address, and only if it is
		// showing.
		click(node(button), 5, 5, MouseEvent.BUTTON3);
		Frame frame = null;
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f.getTitle().equals(button.getAddress() + " parameters"))
				frame = f;
		assertNotNull(frame);
		JTabbedPane tabs = (JTabbedPane) ((javax.swing.JFrame) frame).getContentPane().getComponent(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(tabs.getTitleAt(i));
		// Exactly these four tabs, in this order.
		assertEquals(List.of("Parameters", "Scale", "Color", "OSC & Triggers"), titles);
		frame.setVisible(false);
	}

	/** The Parameters tab of a piano shows the piano's own values and leaves them as they are. */
	@Test
	public void pianoParametersPanelKeepsTheChannelAndMidi() {
		PPiano piano = new PPiano();
		piano.midiChannel = 5;
		piano.midiState = true;
		// The panel is only built, not shown; building it must leave both fields as they were set.
		piano.getParametersPanel();
		assertEquals(5, piano.midiChannel);
		assertTrue(piano.midiState);
	}

	@Test
	public void keysSetTheThemeAndDelete() throws Exception {
		PSubstrate slider = add(PSlider.class, 200, 200);
		PSubstrateNode node = node(slider);
		// Key 3 sets colour theme 3; backspace then takes the substrate off the page and its node
		// out of the page node.
		key(node, KeyEvent.VK_3);
		assertEquals(3, slider.getColorManager().getTheme());
		key(node, KeyEvent.VK_BACK_SPACE);
		assertFalse(composer.getActivePage().getChildren().contains(slider));
		assertFalse(node.getParent() == pageNode);
	}

	/** Data dragged from the Data tab (C8): onto a substrate it binds it, onto the page it offers the substrates for it. */
	@Test
	public void droppedDataBindsASubstrateOrOffersTheWidgetMenu() throws Exception {
		PSubstrate slider = add(PSlider.class, 200, 200);
		PValue value = new PValue();
		Point onSlider = node(slider).getLocation();
		// Dropped 5 pixels inside the slider's node, in page node coordinates.
		drop(value, onSlider.x + 5, onSlider.y + 5);
		assertSame(value, slider.getPData());

		// Dropped at (300, 700), away from the slider, so the page offers the widget menu, which
		// is read back from the menu selection manager.
		drop(value, 300, 700);
		MenuElement[] shown = MenuSelectionManager.defaultManager().getSelectedPath();
		assertTrue("no menu of substrates", shown.length == 1 && shown[0] instanceof WidgetSelectorMenu);
		Component[] items = ((WidgetSelectorMenu) shown[0]).getComponents();
		for (Component item : items)
			if (((JMenuItem) item).getText().equals("Slider"))
				SwingUtilities.invokeAndWait(() -> ((JMenuItem) item).doClick());
		List<PSubstrate> made = substrates();
		assertEquals(2, made.size());
		assertSame(value, made.get(1).getPData());
	}

	/** What PageNode.drop gets when a thumb of the Data tab is let go at (x, y). */
	private void drop(PData data, int x, int y) throws Exception {
		// The thumb wrapped in the transfer handler serves as the Transferable of the drop.
		Transferable t = new ItemTransferHandler(new PDataThumb(data));
		// The event returns t and its flavours directly, and acceptDrop and dropComplete do
		// nothing, so no native drag and drop is needed.
		DropTargetDropEvent e = new DropTargetDropEvent(pageNode.getDropTarget().getDropTargetContext(), new Point(x, y),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			@Override
			public DataFlavor[] getCurrentDataFlavors() {
				return t.getTransferDataFlavors();
			}

			@Override
			public Transferable getTransferable() {
				return t;
			}

			@Override
			public void acceptDrop(int action) {
			}

			@Override
			public void dropComplete(boolean success) {
			}
		};
		SwingUtilities.invokeAndWait(() -> pageNode.drop(e));
	}

	/** Dropped from the palette at (x, y) on the page, as PageNode.drop does. */
	private PSubstrate add(Class<? extends PSubstrate> type, int x, int y) throws Exception {
		PSubstrate[] s = new PSubstrate[1];
		// Runs on the event thread and hands the created substrate out through a one-element
		// array.
		SwingUtilities.invokeAndWait(() -> s[0] = pageNode.createNewSubstrate(new PSubstrateTool((Class) type), x, y, null));
		return s[0];
	}

	private PSubstrateNode node(PSubstrate substrate) {
		// Searches only the page node's direct children; null when the substrate has no node
		// there.
		for (Component c : pageNode.getComponents())
			if (c instanceof PSubstrateNode && ((PSubstrateNode) c).getSubstrate() == substrate)
				return (PSubstrateNode) c;
		return null;
	}

	private List<PSubstrate> substrates() {
		List<PSubstrate> list = new ArrayList<PSubstrate>();
		for (PComponent c : composer.getActivePage().getChildren())
			if (c instanceof PSubstrate)
				list.add((PSubstrate) c);
		return list;
	}

	/** Press, three drag steps and release, in the component's coordinates at the press. */
	private static void drag(Component c, int x1, int y1, int x2, int y2, int held, int button) throws Exception {
		// The release clears the left and right button masks but keeps other modifiers such as
		// Alt.
		int released = held & ~(InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
		SwingUtilities.invokeAndWait(() -> {
			mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, held, button);
			// Three steps at thirds of the way, with integer division: from 10 to 160 they fall at
			// 60, 110 and 160, each with NOBUTTON as the button.
			for (int i = 1; i <= 3; i++)
				mouse(c, MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 3, y1 + (y2 - y1) * i / 3, held, MouseEvent.NOBUTTON);
			mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, released, button);
		});
	}

	private static void click(Component c, int x, int y, int button) throws Exception {
		// Only the left button gets its own mask; any other button is held as the right one.
		int held = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		SwingUtilities.invokeAndWait(() -> {
			mouse(c, MouseEvent.MOUSE_PRESSED, x, y, held, button);
			// Release and click carry no held buttons.
			mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0, button);
			mouse(c, MouseEvent.MOUSE_CLICKED, x, y, 0, button);
		});
	}

	/** The screen position follows the component's position at the press (the drag moves it). */
	private static void mouse(Component c, int id, int x, int y, int modifiers, int button) {
		// Screen coordinates are the local x and y offset by 1000, so they move by exactly as much
		// as the component coordinates; click count 1, not a popup trigger.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1000 + x, 1000 + y, 1, false, button));
	}

	/** A key pressed while the node has the focus. */
	private static void key(PSubstrateNode node, int code) throws Exception {
		KeyEvent e = new KeyEvent(node, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
		SwingUtilities.invokeAndWait(() -> {
			// Calls the node's key listeners directly instead of dispatching the event, so focus
			// plays no part.
			for (KeyListener l : node.getKeyListeners())
				l.keyPressed(e);
		});
	}
}
