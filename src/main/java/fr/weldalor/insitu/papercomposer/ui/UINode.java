/*
 * A layered pane node in a tree of nested UINode components; besides its Swing bounds it tracks a
 * global rectangle offset by its parent's position, and translate shifts that rectangle through
 * the whole subtree.
 */
package fr.weldalor.insitu.papercomposer.ui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JLayeredPane;

public class UINode extends JLayeredPane
{
	protected Rectangle globalBounds;

	public UINode()
	{
	}

	public void translate(int dx, int dy) 
	{
		if (globalBounds!=null) 
		{
			globalBounds.translate(dx, dy);
		}

		for (int i=0; i < this.getComponentCount(); i++) 
		{  
			// Every child must be a UINode, or the cast throws ClassCastException.
			UINode child = (UINode)this.getComponent(i);
			child.translate(dx, dy);
		}

	}



	public Component getRootNode()
	{
		Component c = getParent();
		// Climbs past all UINode ancestors and returns the first container that is not a UINode,
		// or null if the chain ends.
		while (c instanceof UINode) 
		{
			c = c.getParent();
		}
		return c;
	}



	public void setBounds(Component parent, Rectangle2D rect) 
	{
		super.setBounds(rect.getBounds());

		// Global bounds add only the parent's own offset; for example, a parent at (10,20) and
		// rect at (5,5) give a global origin of (15,25), and ancestors further up are not added.
		if (parent!=null)
			globalBounds = new Rectangle(parent.getBounds().x + rect.getBounds().x, parent.getBounds().y + rect.getBounds().y, rect.getBounds().width, rect.getBounds().height);
		else
			globalBounds = new Rectangle(rect.getBounds());

	}



	public Rectangle getGlobalBounds()
	{
		return globalBounds;
	}

	public void delete() 
	{
		// Requires a parent; on a detached node getParent returns null.
		getParent().remove(this);
	}
	
	static int layer = 2;
	
	public void setActive(UINode node) 
	{
		// Raises node to the front within its layer of this pane.
		this.moveToFront(node);
	}

	public void stretch(int dx1, int dy1, int dx2, int dy2) 
	{
	}

}
