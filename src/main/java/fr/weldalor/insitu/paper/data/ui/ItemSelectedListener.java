package fr.weldalor.insitu.paper.data.ui;

/**
 * A interface for objects that want to know about item selection on their UI.
 * 
 * 
 */
public interface ItemSelectedListener {

	/**
	 * Called with the chosen item's name; WidgetSelectorMenu passes the substrate description and
	 * never "cancel".
	 */
	public abstract void itemSelected(String itemName);

}
