/*
 * Displays one page at a time in a scroll pane framed by horizontal and vertical rulers, with a
 * corner toggle that switches the rulers between centimetres and inches. Page nodes are created
 * the first time a page is shown and cached per PPage, so returning to a page reuses its node.
 * setPage must run before setUsable, which touches the current node.
 */
package fr.weldalor.insitu.papercomposer.ui;

import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.papercomposer.ui.nodes.NodeHandles;
import fr.weldalor.insitu.papercomposer.ui.nodes.PageNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;

public class PageContainer extends JPanel implements ItemListener {
	
	private static final Color BACK_COLOR = new Color(190,190,190);
	
	private Ruler columnView, rowView;
	private JToggleButton isMetric;
	private PageNode currentPageNode;	
	private boolean usable = true;	
	private JScrollPane pageScrollPane;	
	/**
	 * Cache of nodes already built, keyed by the page each displays; removePages empties it.
	 */
	private Hashtable<PPage,PageNode> pages = new Hashtable<PPage,PageNode>();

	public PageContainer() {
		
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));		
		columnView = new Ruler(Ruler.HORIZONTAL, true);
		rowView = new Ruler(Ruler.VERTICAL, true);		
		JPanel buttonCorner = new JPanel(); 
		isMetric = new JToggleButton("cm", false); 
		isMetric.setFont(new Font("SansSerif",Font.PLAIN,10));
		isMetric.setPreferredSize(new Dimension(25,25));
		isMetric.addItemListener(this);
		buttonCorner.add(isMetric);
		buttonCorner.setBackground(Ruler.RULER_COLOR);
		
		pageScrollPane = new JScrollPane();
		pageScrollPane.getViewport().setBackground(BACK_COLOR);
		pageScrollPane.setColumnHeaderView(columnView);
		pageScrollPane.setRowHeaderView(rowView);
		pageScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, buttonCorner);
		pageScrollPane.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, new Corner());
		pageScrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, new Corner());
		add(pageScrollPane);		
	}	

	public void setPage(PPage page) {
		
		currentPageNode = pages.get(page);
		if (currentPageNode == null) {
			currentPageNode = new PageNode(page);
			// A new node scrolls by at most one ruler increment per step.
			currentPageNode.setMaxUnitIncrement((int) columnView.getIncrement());
			pages.put(page,currentPageNode);
		}
		// A cached node catches up with the substrates added, moved or deleted since it was shown.
		currentPageNode.refreshWidgetNodes();
		currentPageNode.setUsable(usable);
		// Handles are attached every time a page is shown, whether its node is new or cached.
		NodeHandles.addHandlesTool(currentPageNode);
		pageScrollPane.getViewport().setView(currentPageNode);
		// The rulers are stretched to the page node's preferred size so their marks line up with
		// the scrolled view.
		columnView.setPreferredWidth(currentPageNode.getPreferredSize().width);		
		rowView.setPreferredHeight(currentPageNode.getPreferredSize().height);
	}	

	
	/**
	 * Fills the empty scroll-pane corners with the ruler colour.
	 */
	class Corner extends JComponent {
		protected void paintComponent(Graphics g) {
			g.setColor(Ruler.RULER_COLOR);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// The button text names the unit now shown: selected means inches, deselected means
		// centimetres.
		if (e.getStateChange() == ItemEvent.SELECTED) {		
			rowView.setIsMetric(false);
			columnView.setIsMetric(false);
			isMetric.setText("in");
		}
		else {
			rowView.setIsMetric(true);
			columnView.setIsMetric(true);
			isMetric.setText("cm");
		}
	}

	/**
	 * The current node stays displayed and referenced; only the cache is emptied, so the next
	 * setPage for any page builds a fresh node.
	 */
	public void removePages() {
		pages.clear();
	}

	public PageNode getCurrentPageNode() {
		return currentPageNode;
	}

	public void setUsable(boolean isUsable) {
		usable = isUsable;
		currentPageNode.setUsable(usable);
	}	
}
