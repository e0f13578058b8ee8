/*
 * One shared overlay holding eight NodeHandle grips, sized to enclose the selected node with a
 * margin of SIZE/2 on each side. addHandlesTool moves the overlay into a container,
 * attachHandlesTo binds it to a node or hides it for null, and update refits it after a resize.
 */
package fr.weldalor.insitu.papercomposer.ui.nodes;

import fr.weldalor.insitu.papercomposer.ui.UINode;

import java.awt.Graphics;
import java.awt.Rectangle;

@SuppressWarnings("serial")
public class NodeHandles extends UINode {
	/**
	 * Created eagerly; every static method works on this single instance.
	 */
	private static NodeHandles handlesTool = new NodeHandles();

	protected NodeHandle[] handles;
	private UINode parent = null;
	private UINode node;

	protected NodeHandles() {
		super();

		// Build 8 object handles
		handles = new NodeHandle[8];

		handles[0] = new NodeHandle(NodeHandle.LEFT_UP);
		handles[1] = new NodeHandle(NodeHandle.CENTER_UP);
		handles[2] = new NodeHandle(NodeHandle.RIGHT_UP);
		handles[3] = new NodeHandle(NodeHandle.RIGHT_CENTER);
		handles[4] = new NodeHandle(NodeHandle.RIGHT_DOWN);
		handles[5] = new NodeHandle(NodeHandle.CENTER_DOWN);
		handles[6] = new NodeHandle(NodeHandle.LEFT_DOWN);
		handles[7] = new NodeHandle(NodeHandle.LEFT_CENTER);

		for (NodeHandle handle : this.handles)
			add(handle);
	}

	/**
	 * Does nothing for the current parent; otherwise it detaches from the old parent before
	 * adding, so the parent field always names the container holding the overlay.
	 */
	public static void addHandlesTool(UINode parent) {
		if (parent == handlesTool.parent)
			return;

		if (handlesTool.parent != null)
			handlesTool.parent.remove(handlesTool);

		parent.add(handlesTool);
		handlesTool.parent = parent;
	}

	@Override
	public void paint(Graphics g) {
		// Nothing is drawn until a node is attached; the grips are then painted with this same
		// Graphics.
		if (this.node == null)
			return;

		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).paint(g);
	}

	public static NodeHandles getHandlesTool() {
		return handlesTool;
	}

	public static void attachHandlesTo(UINode node) {
		if (handlesTool == null)
			return;
		handlesTool.attachTo(node);
	}

	public void update() {
		if (node == null)
			return;

		Rectangle rect = node.getBounds();
		// A node at (10, 20, 100, 50) gives the overlay (6, 16, 109, 59): a half-grip margin on
		// each side.
		setBounds(rect.x - NodeHandle.SIZE / 2, rect.y - NodeHandle.SIZE / 2, rect.width + NodeHandle.SIZE,
				rect.height + NodeHandle.SIZE);

		for (NodeHandle handle : handles)
			handle.updateBounds();
	}

	private void attachTo(UINode node) {
		this.node = node;

		if (node == null) {
			// A null node hides the overlay and leaves the grips bound to their previous node.
			setVisible(false);
			return;
		}

		if (!isVisible())
			setVisible(true);

		Rectangle rect = node.getBounds();

		setBounds(rect.x - NodeHandle.SIZE / 2, rect.y - NodeHandle.SIZE / 2, rect.width + NodeHandle.SIZE,
				rect.height + NodeHandle.SIZE);

		// Each grip recomputes its place from the overlay bounds that were just set.
		for (NodeHandle handle : handles)
			handle.setNode(node);

		if (parent == null)
			return;

		// Brought to the front of the container set by addHandlesTool so the grips stay above the
		// node; skipped if none was set.
		parent.moveToFront(this);
	}
}
