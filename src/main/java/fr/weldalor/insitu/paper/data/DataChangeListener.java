/*
 * Callback interface through which data objects notify observers after their content changes.
 */
package fr.weldalor.insitu.paper.data;

import java.util.EventListener;

public interface DataChangeListener extends EventListener{

	public void dataChanged();
	
}
