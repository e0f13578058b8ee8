package fr.weldalor.insitu.paper.data.ui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * List cell renderer for datasets in the {@link PDataList}. Each cell is
 * displayed by its PDataThumb itself.
 * 
 * 
 */
public class PDataListRenderer implements ListCellRenderer {

	public PDataListRenderer() {
		super();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		// The thumb panel itself is the cell, so every model element must be a PDataThumb.
		// Selection and focus are ignored.
		return (PDataThumb) value;
	}
}
