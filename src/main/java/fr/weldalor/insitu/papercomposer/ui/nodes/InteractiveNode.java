package fr.weldalor.insitu.papercomposer.ui.nodes;

import fr.weldalor.insitu.papercomposer.ui.UINode;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * A node the user edits with the mouse and the keys while it is usable. A press makes it the
 * active node of its parent and gives it the key focus, a drag moves it, and a right click calls
 * rightClick.
 */
@SuppressWarnings("serial")
public abstract class InteractiveNode extends UINode implements MouseListener, MouseMotionListener, KeyListener {

	/**
	 * False while the page is locked (live mode): the node then ignores selection, moves and right
	 * clicks.
	 */
	protected boolean usable = true;

	/**
	 * Last mouse position on screen, set on press and at each drag step.
	 */
	private Point p_;

	public InteractiveNode() {
		super();
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	/**
	 * Called on a right click while the node is usable.
	 */
	public abstract void rightClick(MouseEvent e);

	/*****************************************************************
	 * MOUSE EVENT HANDLING
	 ****************************************************************/

	@Override
	public void mousePressed(MouseEvent e) {
		// Screen coordinates, since the node itself moves during the drag.
		p_ = e.getLocationOnScreen();
		if (!usable)
			return;
		// The parent attaches the handles and gives this node the focus for keys.
		((UINode) getParent()).setActive(this);
		requestFocusInWindow();
		getParent().repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!usable || p_ == null)
			return;
		int dx = e.getXOnScreen() - p_.x;
		int dy = e.getYOnScreen() - p_.y;
		setLocation(getX() + dx, getY() + dy);
		translate(dx, dy);
		NodeHandles.getHandlesTool().update();
		getParent().repaint();
		// Each drag step moves by the distance since the previous one.
		p_ = e.getLocationOnScreen();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		p_ = null;
		if (getParent() != null)
			getParent().repaint();
	}

	/**
	 * Swing sends no click after a drag, so a right drag does not open anything.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (usable && SwingUtilities.isRightMouseButton(e))
			rightClick(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/*****************************************************************
	 * KEY EVENT HANDLING
	 ****************************************************************/

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
}
