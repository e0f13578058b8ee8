/*
 * One of eight square resize grips placed around a selected UINode inside a NodeHandles container.
 * updateBounds places the grip by its type relative to the container. paint draws a gray square
 * and, for corner grips, guide lines out to the outer container's edges. A drag becomes stretch
 * deltas on the node, followed by NodeHandles.update and a root repaint. setNode must run before a
 * drag, and mousePressed must come before mouseDragged because it records the first reference
 * point.
 */
package fr.weldalor.insitu.papercomposer.ui.nodes;

import fr.weldalor.insitu.papercomposer.ui.UINode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

@SuppressWarnings("serial")
public class NodeHandle extends UINode implements MouseMotionListener, MouseListener {
	/**
	 * Types run clockwise from top-left; any other value reaches the default branches and does
	 * nothing.
	 */
	final public static int LEFT_UP = 1;
	final public static int CENTER_UP = 2;
	final public static int RIGHT_UP = 3;
	final public static int RIGHT_CENTER = 4;
	final public static int RIGHT_DOWN = 5;
	final public static int CENTER_DOWN = 6;
	final public static int LEFT_DOWN = 7;
	final public static int LEFT_CENTER = 8;

	/**
	 * Side of a grip in pixels; NodeHandles enlarges itself by this amount around the node.
	 */
	final public static int SIZE = 9;

	private UINode node;
	private int type;
	/**
	 * Screen position of the previous mouse event; each drag step measures from it.
	 */
	private Point p_;

	public NodeHandle(int type) {
		this.type = type;
		addMouseMotionListener(this);
		addMouseListener(this);
	}

	/**
	 * The container is SIZE larger than the node, so for a 100x50 node the container is 109x59.
	 * Then width is 100 and height is 50: CENTER_UP sits at (50, 0) and RIGHT_DOWN at (100, 50),
	 * centered on the node's edges.
	 */
	public void updateBounds() {
		int width = getParent().getWidth() - SIZE;
		int height = getParent().getHeight() - SIZE;

		switch (type) {
		case LEFT_UP:
			setBounds(getParent(), new Rectangle(0, 0, SIZE, SIZE));
			break;
		case CENTER_UP:
			setBounds(getParent(), new Rectangle(width / 2, 0, SIZE, SIZE));
			break;
		case RIGHT_UP:
			setBounds(getParent(), new Rectangle(width, 0, SIZE, SIZE));
			break;
		case RIGHT_CENTER:
			setBounds(getParent(), new Rectangle(width, height / 2, SIZE, SIZE));
			break;
		case RIGHT_DOWN:
			setBounds(getParent(), new Rectangle(width, height, SIZE, SIZE));
			break;
		case CENTER_DOWN:
			setBounds(getParent(), new Rectangle(width / 2, height, SIZE, SIZE));
			break;
		case LEFT_DOWN:
			setBounds(getParent(), new Rectangle(0, height, SIZE, SIZE));
			break;
		case LEFT_CENTER:
			setBounds(getParent(), new Rectangle(0, height / 2, SIZE, SIZE));
			break;
		default:
			break;
		}
	}

	@Override
	public void paint(Graphics g) {
		// Draws at getGlobalBounds rather than at the local origin, since NodeHandles passes its
		// own Graphics straight to each grip.
		Graphics2D g2 = (Graphics2D) g;
		Color c = g2.getColor(); // record color
		g2.setColor(Color.gray);
		g2.fill(this.getGlobalBounds());
		g2.setColor(new Color(230, 230, 140));

		// Alignment lines
		switch (type) {
		case LEFT_UP:
			g2.drawLine(0, (int) getGlobalBounds().getCenterY(), (int) getGlobalBounds().getMinX() - 1,
					(int) getGlobalBounds().getCenterY());
			g2.drawLine((int) getGlobalBounds().getCenterX(), 0, (int) getGlobalBounds().getCenterX(),
					(int) getGlobalBounds().getMinY() - 1);
			break;
		case RIGHT_UP:
			g2.drawLine(getParent().getParent().getWidth(), (int) getGlobalBounds().getCenterY(),
					(int) getGlobalBounds().getMaxX(), (int) getGlobalBounds().getCenterY());
			g2.drawLine((int) getGlobalBounds().getCenterX(), 0, (int) getGlobalBounds().getCenterX(),
					(int) getGlobalBounds().getMinY() - 1);
			break;
		case RIGHT_DOWN:
			g2.drawLine(getParent().getParent().getWidth(), (int) getGlobalBounds().getCenterY(),
					(int) getGlobalBounds().getMaxX(), (int) getGlobalBounds().getCenterY());
			g2.drawLine((int) getGlobalBounds().getCenterX(), getParent().getParent().getHeight(),
					(int) getGlobalBounds().getCenterX(), (int) getGlobalBounds().getMaxY());
			break;
		case LEFT_DOWN:
			g2.drawLine(0, (int) getGlobalBounds().getCenterY(), (int) getGlobalBounds().getMinX() - 1,
					(int) getGlobalBounds().getCenterY());
			g2.drawLine((int) getGlobalBounds().getCenterX(), getParent().getParent().getHeight(),
					(int) getGlobalBounds().getCenterX(), (int) getGlobalBounds().getMaxY());
			break;
		default:
			break;
		}

		g2.setColor(c); // restore color
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Screen coordinates keep the delta correct while the grip itself moves under the cursor.
		int dx = e.getXOnScreen() - p_.x;
		int dy = e.getYOnScreen() - p_.y;

		switch (type) {
		case LEFT_UP:
			// Left and top grips feed the first two stretch arguments; right and bottom grips feed
			// the last two.
			node.stretch(dx, dy, 0, 0);
			break;
		case CENTER_UP:
			node.stretch(0, dy, 0, 0);
			break;
		case RIGHT_UP:
			node.stretch(0, dy, dx, 0);
			break;
		case RIGHT_CENTER:
			node.stretch(0, 0, dx, 0);
			break;
		case RIGHT_DOWN:
			node.stretch(0, 0, dx, dy);
			break;
		case CENTER_DOWN:
			node.stretch(0, 0, 0, dy);
			break;
		case LEFT_DOWN:
			node.stretch(dx, 0, 0, dy);
			break;
		case LEFT_CENTER:
			node.stretch(dx, 0, 0, 0);
			break;
		default:
			break;
		}

		((NodeHandles) getParent()).update();
		// Repaints from the root so both the node and the moved grips are redrawn.
		getRootNode().repaint();

		// Resetting the reference makes the next delta incremental; otherwise stretch would get
		// the whole offset since the press on every event.
		p_ = e.getLocationOnScreen();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Sets the starting point that the first drag delta is measured from.
		p_ = e.getLocationOnScreen();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Binds the grip to the node its drags will stretch, and places it at once.
	 */
	public void setNode(UINode node) {
		this.node = node;
		updateBounds();
	}
}
