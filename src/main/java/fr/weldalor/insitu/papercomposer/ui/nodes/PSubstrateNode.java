/*
 * Wraps a paper substrate as an interactive page node. Moving or stretching the node writes its
 * new bounds back into the substrate's pixel shape, and mouse presses are passed to the substrate
 * in page pixel coordinates. Keys trigger substrate actions such as delete, color theme, import,
 * gathering strokes and link-zone toggling. mouseDragged only sets the draggedAlt and draggedRight
 * flags, and mouseReleased reads and then clears them: an Alt-left drag duplicates the substrate,
 * and a right drag links an attachable substrate to the node under the cursor.
 */
package fr.weldalor.insitu.papercomposer.ui.nodes;

import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.strokes.PenStrokeTimeComparator;
import fr.weldalor.insitu.papercomposer.ui.UINode;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Interactive page node wrapping a paper substrate.
 */
public class PSubstrateNode extends InteractiveNode {

	private PSubstrate substrate;

	protected JComponent parametersPanel;

	/**
	 * Created on the first right click and reused on later ones, so each node has at most one
	 * parameters window.
	 */
	private PSubstrateParametersFrame parametersFrame = null;

	/**
	 * The page that receives moveToBack, duplicateWidget and repaint calls; delete() uses the
	 * container from getParent() instead.
	 */
	private PageNode parent;

	public PSubstrateNode(PSubstrate pwidget, PageNode parent) {
		super();
		substrate = pwidget;
		setBounds(null, pwidget.getBoundsInPixels());
		setFocusable(true);
		this.parent = parent;
	}

	private static final Color LINKCOLOR = new Color(180, 190, 130);

	/**
	 * stretch keeps the old bounds unless both the new width and the new height are strictly
	 * greater than this many pixels.
	 */
	private static final int MINSIZE = 20;

	public void updatebounds() {
		this.setBounds(null, substrate.getBoundsInPixels());
	}

	@Override
	public void paint(Graphics g) {
		substrate.paintOnScreen(g);
		// Children are painted after the substrate so they appear on top of it.
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).paint(g);
		}
		if (substrate instanceof PAttachableSubstrate) {
			PSubstrate linkedWidget = ((PAttachableSubstrate) substrate).getLinkedSubstrate();
			if (linkedWidget != null) {
				g.setColor(LINKCOLOR);
				// The link line runs from this node's global top-left corner to the linked
				// substrate's pixel origin, and is drawn after the children.
				g.drawLine(this.getGlobalBounds().x, this.getGlobalBounds().y, linkedWidget.getXInPixels(),
						linkedWidget.getYInPixels());
			}
		}
	}

	@Override
	public void translate(int dx, int dy) {
		super.translate(dx, dy);
		// Keeps the substrate's pixel shape equal to the node's global bounds after a move.
		substrate.setShapeInPixels(getGlobalBounds());
	}

	@Override
	public void stretch(int dx1, int dy1, int dx2, int dy2) {
		Rectangle rect = getBounds();
		int x1 = rect.x + dx1;
		int y1 = rect.y + dy1;
		int x2 = (int) rect.getMaxX() + dx2;
		int y2 = (int) rect.getMaxY() + dy2;
		// Example: bounds (10,10,100,50) with dy2 = -35 give a height of 15, which is not above
		// 20, so rect keeps its old value and the node and substrate are reset to unchanged
		// bounds.
		if (x2 - x1 > MINSIZE && y2 - y1 > MINSIZE) {
			rect = new Rectangle(x1, y1, x2 - x1, y2 - y1);
		}
		this.setBounds(null, rect);
		substrate.setShapeInPixels(rect);
	}

	@Override
	public void rightClick(MouseEvent e) {
		if (parametersFrame != null) {
			// Reopens the existing frame and brings it forward rather than building a second one.
			parametersFrame.setVisible(true);
			parametersFrame.toFront();
		} else {
			parametersFrame = new PSubstrateParametersFrame(substrate);
			parametersFrame.setVisible(true);
			parametersFrame.addWindowListener(new WindowListener() {

				@Override
				public void windowOpened(WindowEvent e) {
				}

				@Override
				public void windowIconified(WindowEvent e) {
				}

				@Override
				public void windowDeiconified(WindowEvent e) {
				}

				@Override
				public void windowDeactivated(WindowEvent e) {
				}

				@Override
				public void windowClosing(WindowEvent e) {
					// Repaints the page as the frame closes, so changes made in it become visible.
					parent.repaint();
					
				}

				@Override
				public void windowClosed(WindowEvent e) {
				}

				@Override
				public void windowActivated(WindowEvent e) {
				}
			});
		}
	}

	public PSubstrate getSubstrate() {
		return substrate;
	}

	/**
	 * Remove proxy from parent geometric node (page node) but remove real
	 * component from panels (substrates panel and parameter panel).
	 */
	@Override
	public void delete() {
		UINode parent = (UINode) getParent();
		// Clears the container's active selection before the node is removed, then the substrate
		// is deleted after the node.
		parent.setActive(null);
		super.delete();
		substrate.delete();

		parent.repaint();
	}

	/*****************************************************************
	 * KEY EVENT HANDLING
	 ****************************************************************/

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_BACK_SPACE:
			this.delete();
			// Returns early so the repaint at the end is skipped once the node has been deleted.
			return;
		case KeyEvent.VK_0:
			// Each digit key from 0 to 9 selects the color theme with that same number.
			substrate.setColorTheme(0);
			break;
		case KeyEvent.VK_1:
			substrate.setColorTheme(1);
			break;
		case KeyEvent.VK_2:
			substrate.setColorTheme(2);
			break;
		case KeyEvent.VK_3:
			substrate.setColorTheme(3);
			break;
		case KeyEvent.VK_4:
			substrate.setColorTheme(4);
			break;
		case KeyEvent.VK_5:
			substrate.setColorTheme(5);
			break;
		case KeyEvent.VK_6:
			substrate.setColorTheme(6);
			break;
		case KeyEvent.VK_7:
			substrate.setColorTheme(7);
			break;
		case KeyEvent.VK_8:
			substrate.setColorTheme(8);
			break;
		case KeyEvent.VK_9:
			substrate.setColorTheme(9);
			break;
		case KeyEvent.VK_B:
			parent.moveToBack(this);
			break;
		case KeyEvent.VK_C:
			substrate.clearPData();
			break;
		case KeyEvent.VK_E:
			substrate.export();
			break;
		case KeyEvent.VK_F: {
			if (!substrate.acceptsDataFromFile())
				return;
			// A throwaway frame owns the file dialog. setVisible blocks until the user chooses a
			// file or cancels.
			JFrame owner = new JFrame();
			Dialog dial = new Dialog(owner);
			FileDialog fd = new FileDialog(dial, "Import data file", FileDialog.LOAD);
			fd.setDirectory("./");
			fd.setVisible(true);
			String filename = fd.getFile();
			String directory = fd.getDirectory();
			// Disposing the owner frame also disposes the dialog and file dialog it owns.
			owner.dispose();
			// The file name is null when the dialog is cancelled, and then nothing is loaded.
			if (filename != null) {
				File file = new File(directory, filename);
				try {
					substrate.loadDataFromFile(file);
				} catch (Exception ex) {
					// Any load failure is shown to the user as an error dialog carrying the
					// exception message.
					JOptionPane.showMessageDialog(this, ex.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			break;
		}
		case KeyEvent.VK_G: {
			// Collects the strokes inside the substrate's paper rectangle from the region manager
			// for the page orientation, creating the source page entry before the query.
			double x = substrate.getBoundsOnPaper().getMinX();
			double y = substrate.getBoundsOnPaper().getMinY();
			double width = substrate.getBoundsOnPaper().getWidth();
			double height = substrate.getBoundsOnPaper().getHeight();
			RTreePRegionMemoryManager manager = RTreePRegionMemoryManager.getInstance(substrate.getPage().isPortrait());
			manager.createPage(substrate.getSourcePageID());
			ArrayList<PRegionNode> nodes = manager.getNodesInRectangle(x, y, width, height);
			ArrayList<PenStroke> strokes = new ArrayList<PenStroke>();
			for (PRegionNode n : nodes) {
				// Keeps only stroke components, then sorts them by time before handing them to the
				// substrate.
				if (n.getComponent() instanceof PStroke)
					strokes.add(((PStroke) n.getComponent()).getStroke());
			}
			Collections.sort(strokes, new PenStrokeTimeComparator());
			substrate.setExistingPStrokes(strokes);
			break;
		}
		case KeyEvent.VK_L:
			substrate.toggleExtendedLinkZone();
			break;
		default:
			break;
		}
		// Every key except Backspace and a refused F reaches here, including unmapped keys.
		this.getParent().repaint();
	}

	/*****************************************************************
	 * MOUSE EVENT HANDLING
	 ****************************************************************/

	private boolean draggedAlt = false;
	private boolean draggedRight = false;

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		// The event point is relative to the node. Adding the substrate's pixel origin gives page
		// pixels: a click at (5,7) on a substrate at (100,200) becomes (105,207).
		Point2D pos = new Point2D.Double(e.getPoint().getX() + substrate.getBoundsInPixels().getMinX(),
				e.getPoint().getY() + substrate.getBoundsInPixels().getMinY());
		substrate.processMousePressEventInPixels(pos);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Drags are ignored while usable is false.
		if (usable) {
			// A drag event carries no button (getButton() is NOBUTTON), so the held buttons are
			// read from the modifiers. These flags only mark the drag; duplication and linking
			// happen on release.
			if (SwingUtilities.isLeftMouseButton(e) && e.isAltDown())
				draggedAlt = true;
			else if (SwingUtilities.isLeftMouseButton(e))
			{
				super.mouseDragged(e);
			} else if (SwingUtilities.isRightMouseButton(e) && substrate instanceof PAttachableSubstrate)
				draggedRight = true;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (usable) {
			if (e.getButton() == MouseEvent.BUTTON1 && draggedAlt) {
				// The release point is moved into page coordinates by adding the node's location,
				// and the copy is placed there.
				parent.duplicateWidget(substrate, this.getLocation().x + e.getX(), this.getLocation().y + e.getY());
			} else if (e.getButton() == MouseEvent.BUTTON1) {
					super.mouseReleased(e);
					// After a plain left release, links are re-attached so that attachments follow
					// the new position.
					updateLinks();
			} else if (draggedRight && e.getButton() == MouseEvent.BUTTON3) {
				Point p = e.getPoint();
				// The release point is moved into page coordinates so pick can find the node under
				// the cursor.
				p.translate(getLocation().x, getLocation().y);
				PSubstrateNode node = ((PageNode) this.getParent()).pick(p);
				// A link is only made to another node whose substrate is not itself attachable.
				if (node != null && node != this && !(node.getSubstrate() instanceof PAttachableSubstrate)) {
					createLinkWith(node);
				}
			}
			// Both flags are cleared on every release while usable, so a drag never carries over
			// to the next one.
			draggedRight = false;
			draggedAlt = false;
		}
	}

	/**
	 * An attachable substrate re-attaches to its linked substrate. Any other substrate re-attaches
	 * each of its attached substrates to itself, walking the list from the end.
	 */
	private void updateLinks() {
		if (substrate instanceof PAttachableSubstrate) {
			PSubstrate from = ((PAttachableSubstrate) substrate).getLinkedSubstrate();
			if (from != null)
				((PAttachableSubstrate) substrate).attachToSubstrate(from);
		} else {
			ArrayList<PAttachableSubstrate> awidgets = substrate.getAttachedSubstrates();
			if (awidgets != null) {
				for (int i = awidgets.size() - 1; i >= 0; i--) {
					PAttachableSubstrate awidget = awidgets.get(i);
					awidget.attachToSubstrate(substrate);
				}
				return;
			}
		}
	}

	/**
	 * Precondition: substrate is attachable. This holds because draggedRight is only set when it
	 * is.
	 */
	private void createLinkWith(PSubstrateNode node) {
		((PAttachableSubstrate) substrate).attachToSubstrate(node.getSubstrate());
		this.getParent().repaint();
	}

}
