/*
 * Builds a popup with a grey cancel entry followed by one entry for each default substrate tool
 * that accepts the dataset, labelled with the tool's description. Choosing a tool entry passes
 * that description to each registered ItemSelectedListener in registration order, and the cancel
 * command is never forwarded. The listener list is created on the first registration and rejects
 * duplicates.
 */
package fr.weldalor.insitu.paper.data.ui;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateManager;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateTool;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A popup menu that offers the user the widgets compatible with a given data.
 * 
 * 
 */
public class WidgetSelectorMenu extends JPopupMenu implements ActionListener {

	private static final long serialVersionUID = 1L;

	protected transient ArrayList<ItemSelectedListener> itemListeners;
	protected transient PData data;

	public WidgetSelectorMenu(PData data) {
		this.data = data;

		// cancel menu item
		JMenuItem item;
		// Cancel is added before the loop, so it is always the top entry.
		item = new JMenuItem("cancel");
		item.setActionCommand("cancel");
		item.setBackground(new Color(220, 220, 220));
		item.setForeground(Color.DARK_GRAY);
		add(item);

		// item for each possible substrate
		for (PSubstrateTool widget : getCompatibleSubstrates(data)) {
			String name = widget.getDescription();

			item = new JMenuItem(name);
			item.addActionListener(this);
			// The description becomes the action command that listeners receive, so two tools with
			// equal descriptions are indistinguishable to them.
			item.setActionCommand(name);
			item.setBackground(Color.WHITE);
			item.setForeground(Color.DARK_GRAY);
			add(item);
		}

	}

	private ArrayList<PSubstrateTool> getCompatibleSubstrates(PData data) {
		ArrayList<PSubstrateTool> widgets = new ArrayList<PSubstrateTool>();

		// Menu order follows the order of the default tool list, and if no tool accepts the data,
		// only cancel is shown.
		for (PSubstrateTool ptool : PSubstrateManager
				.getDefaultPSubstrateTools()) {
			if (ptool.acceptPData(data)) {
				widgets.add(ptool);
			}
		}

		return widgets;
	}

	// ============ action listening ============
	@Override
	public void actionPerformed(ActionEvent e) {
		// The null check covers a menu on which no listener has been registered yet.
		if (!e.getActionCommand().equals("cancel")
				&& getItemSelectedListeners() != null) {
			for (ItemSelectedListener l : getItemSelectedListeners()) {
				l.itemSelected(e.getActionCommand());
			}
		}

	}

	public void addItemSelectedListener(ItemSelectedListener listener) {
		if (itemListeners == null) {
			itemListeners = new ArrayList<ItemSelectedListener>();
		}
		// Duplicates are detected with equals.
		if (!itemListeners.contains(listener)) {
			itemListeners.add(listener);
		}
	}

	public void removeItemSelectedListener(PEventListener listener) {
		if (itemListeners != null) {
			itemListeners.remove(listener);
		}
	}

	/**
	 * This returns the live list, or null before any registration.
	 */
	public ArrayList<ItemSelectedListener> getItemSelectedListeners() {
		return itemListeners;
	}

}
