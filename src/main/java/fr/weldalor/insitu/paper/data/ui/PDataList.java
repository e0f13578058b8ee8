/*
 * Shows dataset thumbnails in a scrolled, vertical, single-selection list and makes that list a
 * drag source for copy gestures. PDataListRenderer returns each PDataThumb itself as the cell
 * component. Adding and clearing are queued on the AWT event thread, so they may be called from
 * other threads. Enabling or disabling the list also updates the drag-and-drop adapter and every
 * thumb.
 */
package fr.weldalor.insitu.paper.data.ui;

import fr.weldalor.insitu.papercomposer.ui.dnd.DragAndDropAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Represents a list of references to PDatas and their pencil-compliant
 * representations.
 * 
 * Compliant datasets could be chosen to be dropped on compatible substrates
 * that can handle them.
 * 
 * 
 */
public class PDataList extends JScrollPane implements ListSelectionListener {

	private JList list;
	private DefaultListModel listModel = new DefaultListModel();

	public static final int WIDTH = 145;

	public static final Color BACK_COLOR = new Color(243, 244, 240);

	private DragAndDropAdapter dndAdapter;

	public PDataList() {
		super();
		list = new JList(listModel);
		list.setCellRenderer(new PDataListRenderer());
		list.setLayoutOrientation(JList.VERTICAL);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A preferred height of 0 fixes only the width and leaves the height to the enclosing
		// layout.
		setPreferredSize(new Dimension(WIDTH, 0));
		list.setBackground(BACK_COLOR);
		list.setVisibleRowCount(-1);
		setViewportView(list);
		list.addListSelectionListener(this);

		// drag and drop
		dndAdapter = new DragAndDropAdapter();
		DragSource dragSource = DragSource.getDefaultDragSource();
		// Only copy gestures on the list start a drag, and the adapter receives both the gesture
		// and the drag motion events.
		dragSource.createDefaultDragGestureRecognizer(list,
				DnDConstants.ACTION_COPY, dndAdapter);
		dragSource.addDragSourceMotionListener(dndAdapter);
	}

	public void addData(final PDataThumb dataSetThumb) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				listModel.addElement(dataSetThumb);
			}
		});
	}

	public void clearData() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				listModel.clear();
			}
		});
	}

	public void valueChanged(ListSelectionEvent event) {

	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		dndAdapter.setEnabled(enabled);
		// The array is a snapshot of the model, and the cast holds because addData only ever
		// inserts PDataThumb elements.
		Object[] components = listModel.toArray();

		for (Object comp : components) {

			((PDataThumb) comp).setEnabled(enabled);

		}

	}

}
