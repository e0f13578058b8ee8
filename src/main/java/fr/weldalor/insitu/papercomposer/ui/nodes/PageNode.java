package fr.weldalor.insitu.papercomposer.ui.nodes;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.ui.ItemSelectedListener;
import fr.weldalor.insitu.paper.data.ui.WidgetSelectorMenu;
import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.PPatternedPage;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PPageSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.papercomposer.ui.UINode;
import fr.weldalor.insitu.papercomposer.ui.dnd.ItemTransferHandler;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateManager;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * PageNode is a JComponent that draws and displays a PPage from the paper
 * library.
 * 
 */
@SuppressWarnings("serial")
public class PageNode extends UINode implements Scrollable, DropTargetListener,
		ItemSelectedListener, PEventListener, PMotionEventListener {
	/**
	 * Gray with alpha 80 of 255, so the pattern area is a translucent tint over the white
	 * background.
	 */
	private static final Color PATTERN_FILL = new Color(208,208,208,80);
	private static final String ICONS_FOLDER = "res/icons/";
	
	/** The wrapped PPage */
	private PPage page;
	/** Max scrolling amount (for mouse wheel) */
	private int maxUnitIncrement = 1;
	
	private boolean printStrokes = true;
	
	/**
	 * In-progress strokes keyed by pen source ID, one per pen.
	 */
	private HashMap<String, PenStroke> strokes_ = new HashMap<String, PenStroke>();
	private JLabel lockLabel;
	
	private PData data = null;
	private int x=0;
	private int y=0;

	/**
	 * Construct a page node that displays and interacts with the given PPage
	 * 
	 * @param page
	 */
	public PageNode(PPage page) {
		super();
		this.page = page;
		
    	ImageIcon icon = new ImageIcon(ICONS_FOLDER+"red-lock-icon.png"); 
    	
    	lockLabel = new JLabel(icon);
    	lockLabel.setVisible(false);
    	lockLabel.setBounds(0, 0, icon.getIconWidth(), icon.getIconHeight());

		setSize(page.getWidthInPixels(), page.getHeightInPixels());
		
		// Add drop target for data dropping
		setDropTarget(new DropTarget(this, this));
		
		// Create nodes for all existing widgets
		for (PComponent pwidget : page.getChildren())
			if (pwidget instanceof PSubstrate) {
				// Only PSubstrate children get nodes. Other page components are not represented.
				PSubstrateNode widgetNode = new PSubstrateNode((PSubstrate) pwidget,
                        this);
				add(widgetNode);
			}
		
		// Add mouse listener to deactivate current active child when clicking in page
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A press on the page itself deactivates the current child.
				setActive(null);
				repaint();
			}
		});
		
		// Pen listeners
		this.page.addPEventListener(this);
		this.page.addPMotionEventListener(this);
	}

	@Override
	public void paint(Graphics g) {
		Color c = g.getColor();
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Paint white background
		g.setColor(Color.white);
		g.fillRect(0, 0, getSize().width, getSize().height);

		// Paint underlying pattern, if it is a patterned page
		if (page instanceof PPatternedPage)
			paintPattern(g);
		
		// Paint the page itself
		page.paintOnScreen(g);

		// Let components paint themselves
		g.setColor(c);
		// Children are painted from the last index to the first, so the component at index 0, the
		// front of the Swing z-order where moveToFront puts it, is drawn last and ends up on top.
		for (int i=getComponentCount()-1; i>=0; i--) {
			Component component = getComponent(i); 
			component.paint(g);
		}
		
		// Paint strokes
		g.setColor(c);
		if(printStrokes) {
			if (strokes_.values() != null)
				synchronized (strokes_) {
					for(PenStroke stroke : strokes_.values())
						if(stroke != null)
							stroke.getResampled(0.3).paintOnScreen(g);
				}
			if(page.getStrokes() != null){
				// The page's strokes are copied into a list and the loop runs over that copy, not
				// over the page's own collection.
				ArrayList<PenStroke> strokes = new ArrayList<PenStroke>();
				strokes.addAll(page.getStrokes());
				for(PenStroke stroke : strokes)
					stroke.getResampled(0.3).paintOnScreen(g);
			}
		}
		
		// Paint lock
		g.setColor(c);
		if (lockLabel.isVisible())
			lockLabel.paint(g);
	}
	
	@Override
    public void repaint() {
    	super.repaint();
    	// The parent is repainted too.
    	if(getParent() != null) getParent().repaint();
    }
	

	/**
	 * Paints a pattern on the background of the component.
	 * 
	 * @param g
	 *            The graphics to draw on.
	 */
	private void paintPattern(Graphics g) {
		g.setColor(PATTERN_FILL);

		Rectangle rect = ((PPatternedPage) page).getPatternBoundsInPixels();

		// In landscape, the pattern bounds are applied with x/y and width/height swapped.
		if (page.isPortrait())
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
		else
			g.fillRect(rect.y, rect.x, rect.height, rect.width);
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(page.getWidthInPixels(), page.getHeightInPixels());
	}

	/**
	 * Returns the page size whatever size the layout assigned, so the background fill in paint
	 * always covers the whole page.
	 */
	@Override
	public Dimension getSize() {
		return getPreferredSize();
	}

	/**
	 * This viewport is preferred to be the same size as this component
	 */
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// Visible extent minus maxUnitIncrement, which the page container sets to the ruler's
		// step. The unit increment is capped at maxUnitIncrement.
		if (orientation == SwingConstants.HORIZONTAL)
			return visibleRect.width - maxUnitIncrement;
		return visibleRect.height - maxUnitIncrement;
	}

	/**
	 * False in both directions, so the page keeps its own pixel size and the viewport scrolls
	 * instead of stretching it.
	 */
	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		if (orientation == SwingConstants.HORIZONTAL)
			return Math.min(visibleRect.width, maxUnitIncrement);
		return Math.min(visibleRect.height, maxUnitIncrement);
	}

	/**
	 * Set the maximum scrolling increment for mouse wheel scrolling
	 * 
	 * @param pixels
	 *            the new maximum increment (in pixels)
	 */
	public void setMaxUnitIncrement(int pixels) {
		maxUnitIncrement = pixels;
	}

	@Override
	public void dragEnter(DropTargetDragEvent event) {
	}

	@Override
	public void dragExit(DropTargetEvent event) {
	}

	@Override
	public void dragOver(DropTargetDragEvent event) {
	}

	@Override
	public void drop(DropTargetDropEvent e) {
		// Look for a flavor we can handle
		DataFlavor[] flavors = e.getCurrentDataFlavors();
		
		if(flavors == null) return;
		
		// Flavors are scanned from last to first, and the first matching flavor ends the loop
		// through the break below.
		for (int i = flavors.length - 1; i >= 0; i--) {
			if (flavors[i].equals(ItemTransferHandler.TOOL_ITEM_FLAVOR)) {
				e.acceptDrop(DnDConstants.ACTION_COPY);
				Transferable transferable = e.getTransferable();
				try {
					/* get the required tool to create the substrate */
					if(transferable.getTransferData(flavors[i]) instanceof PSubstrateTool){
						PSubstrateTool widgetTool = (PSubstrateTool) transferable
								.getTransferData(flavors[i]);
	
						//create and add created substrate to current page
						PSubstrateNode parentNode = findSubstrateNodeAtLocation(e.getLocation());
						PSubstrate substrate = createNewSubstrate(widgetTool,e.getLocation().x,e.getLocation().y,null);
						if(parentNode != null && substrate instanceof PAttachableSubstrate){
							((PAttachableSubstrate)substrate).attachToSubstrate(parentNode.getSubstrate());
						}
					}
					else if(transferable.getTransferData(flavors[i]) instanceof PData) {
						PData data = (PData) transferable.getTransferData(flavors[i]);
						
						/* set data to topmost substrate */
						PSubstrateNode node = findSubstrateNodeAtLocation(e.getLocation());
						if (node != null)
							node.getSubstrate().setPData(data);
						else {
							/* create substrate matching data as new substrate */
							WidgetSelectorMenu menu = new WidgetSelectorMenu(data);
							menu.show(this, (int) e.getLocation().getX(), (int) e.getLocation().getY());
							menu.addItemSelectedListener(this);
							
							// Data and drop point are kept in fields because the substrate is only
							// created later, when itemSelected fires from the menu. A second drop
							// before a choice overwrites them.
							this.data = data;
							this.x = (int) e.getLocation().getX();
							this.y = (int) e.getLocation().getY();
						}
						repaint();
					}
					
				} catch (UnsupportedFlavorException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The drop is reported complete even when reading the transfer data threw.
				e.dropComplete(true);
				break;
			}
		}
	}
	
	/**
	 * Returns the first match in component order, which is the frontmost node that contains the
	 * point.
	 */
	private PSubstrateNode findSubstrateNodeAtLocation(Point location) {
		for (Component c : getComponents()) {
			if (c instanceof PSubstrateNode) {
				PSubstrateNode node = (PSubstrateNode) c;
				if (node.getBounds().contains(location))
					return node;
			}
		}
		return null;
	}

	@Override
	public void setActive(UINode node) {
		// Requesting focus lower in component hierarchy
		// This remove focus from board node
		if (node == null) {
			// With no node, focus moves to the page and handles are detached.
			requestFocusInWindow();
			NodeHandles.attachHandlesTo(null);
			return;			
		}
			
		// To avoid having handles attached to page substrate
		if (node instanceof PSubstrateNode
				&& ((PSubstrateNode) node).getSubstrate() instanceof PPageSubstrate) {
			node.requestFocusInWindow();
			NodeHandles.attachHandlesTo(null);
			return;
		}

		super.setActive(node);
		node.requestFocusInWindow();
		NodeHandles.attachHandlesTo(node);
	}

	public PSubstrate createNewSubstrate(PSubstrateTool widgetTool, int x, int y, PData data) {
		// createInstance may return null. Then nothing is added and null is returned.
		PSubstrate substrate = widgetTool.createInstance(x, y);
		if (substrate != null) {
			substrate.setParent(page);
			
			if(data != null) substrate.setPData(data);
			
			UINode widgetNode = new PSubstrateNode(substrate, this);
			add(widgetNode);
			// The node is added before the substrate joins the page, and the new node then becomes
			// the active one.
			page.addChild(substrate);
			setActive(widgetNode);
			repaint();
		}
		return substrate;
	}
	
	/**
	 * Duplicate the given PSubstrate at the given coordinates
	 * 
	 * @param pwidget
	 * @param x
	 * @param y
	 */
	public void duplicateWidget(PSubstrate pwidget, int x, int y) {
		PSubstrateTool tool = new PSubstrateTool((Class) pwidget.getClass());
		PSubstrate widget = createNewSubstrate(tool, x, y, pwidget.getPData());
		// Parameters are copied after creation, so the node first appears with the tool defaults
		// and the source's data.
		widget.copyParametersFromExisting(pwidget);
		widget.copySpecificParameters(pwidget);		
	}

	/**
	 * Find the node for the given PSubstrate (null if no such node or the PSubstrate is 
	 * not in this page)
	 */
	private PSubstrateNode findNodeForSubstrate(PSubstrate pwidget) {
		for (Component c : getComponents()) {
			if (c instanceof PSubstrateNode) {
				PSubstrateNode node = (PSubstrateNode) c;
				if (node.getSubstrate() == pwidget)
					return node;
			}
		}
		return null;
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent event) {
	}

	/**
	 * Returns the PSubstrateNode that contains the given location, or null if no
	 * substrate node contains this location.  Location is relative to the page. 
	 * 
	 * @param location
	 * @return the found substrate node, or null
	 */
	public PSubstrateNode pick(Point location) {
		for (Component c : getComponents()) {
			if (c instanceof PSubstrateNode) {
				if (c.getBounds().contains(location))
					return (PSubstrateNode) c;
			}
		}
		return null;
	}

	/**
	 * Get the wrapped PPage
	 */
	public PPage getPage() {
		return page;
	}
	
	/**
	 * Updates bounds of nodes that already exist, adds nodes for new substrates and removes the
	 * nodes whose substrate has left the page (e.g. deleted over OSC).
	 */
	public void refreshWidgetNodes() {

		for (Component c : getComponents())
			if (c instanceof PSubstrateNode && !page.getChildren().contains(((PSubstrateNode) c).getSubstrate())) {
				remove(c);
				setActive(null);
			}

		for (PComponent pwidget : page.getChildren())
			if (pwidget instanceof PSubstrate) {
				
				boolean found = false;
				for (Component c : getComponents()) {
					
					if (c instanceof PSubstrateNode
							&& ((PSubstrateNode) c).getSubstrate() == pwidget) {
						((PSubstrateNode)c).updatebounds();
						found = true;
						break;
					}
				}

				// No node yet for this substrate: create one
				if (!found) {
					PSubstrateNode widgetNode = new PSubstrateNode((PSubstrate) pwidget,
	                        this);
					add(widgetNode);
				}
			}
	}

	@Override
	public void itemSelected(String name) {
		// Every tool whose description equals the name creates a substrate, so duplicate
		// descriptions give several substrates.
		for(PSubstrateTool tool : PSubstrateManager.getDefaultPSubstrateTools()){
			if(tool.getDescription().equals(name)){
				createNewSubstrate(tool, x, y, data);
			}
		}
	}
	
	public void setStrokeVisible(boolean visible) {
		printStrokes = visible;
	}

	public void setUsable(boolean usable) {

		// The lock icon is shown only while the page is not usable. The active selection is
		// cleared either way.
		lockLabel.setVisible(!usable);
		
		for (Component comp : getComponents())
			if (comp instanceof PSubstrateNode)
				((PSubstrateNode) comp).setUsable(usable);
		
		setActive(null);
		repaint();
	}
	
	@Override
	public void penDown(PEvent e) {
		String penId = e.getPenSource().getID();
		synchronized (strokes_) {
			// A new penDown replaces any stroke still recorded for that pen.
			strokes_.put(penId, new PenStroke(e));
		}
		repaint();
	}
	
	@Override
	public void penUp(PEvent e) {
		String penId = e.getPenSource().getID();
		synchronized (strokes_) {
			// The key is kept with a null value so the next penMoved or penDown starts a fresh
			// stroke.
			strokes_.put(penId, null);
		}
		repaint();
	}

	@Override
	public void penTapped(PEvent e) { }

	@Override
	public void penDoubleTapped(PEvent e) { }

	@Override
	public void penMoved(PEvent e) {
		String penId = e.getPenSource().getID();
		
		synchronized (strokes_) {
			// A move without a prior penDown, or after penUp, starts a new stroke.
			if (strokes_.get(penId) == null) {
				strokes_.put(penId, new PenStroke(e));
			} else {
				strokes_.get(penId).addPoint(e);
			}
		}
		repaint();
	}

	@Override
	public void penEntered(PEvent e) { }

	@Override
	public void penExited(PEvent e) { }
	
	public boolean isStrokeVisible() {
		return printStrokes;
	}

	public void moveToFront(PSubstrate s) {
		for(Component c : getComponents()){
			if(c instanceof PSubstrateNode){
				PSubstrateNode node = (PSubstrateNode) c;
				if(node.getSubstrate() == s){
					moveToFront(c);
					return;
				}
			}
		}
		
	}
	
}
