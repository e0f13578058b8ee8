/*
 * Shows another list model's elements sorted by keeping a list of indexes into it, which
 * getElementAt maps through and the comparator reads. A listener on the wrapped model adds or
 * drops indexes one by one on insertions and removals, and rebuilds the whole order on content
 * changes or a new sort order. Each path fires the matching events on this model.
 */
package fr.weldalor.insitu.paper.storage.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list model showing the elements of another list model in a sort order
 * (by their string form). It follows the changes of the wrapped model, keeps
 * its own order and tells its listeners where the elements went.
 */
@SuppressWarnings("serial")
public class SortedListModel extends AbstractListModel<Object> {

	public enum SortOrder {
		UNORDERED, ASCENDING, DESCENDING
	}

	private ListModel<?> unsortedModel;
	private SortOrder sortOrder = SortOrder.UNORDERED;
	/** Indexes in the wrapped model, in the displayed order. */
	private ArrayList<Integer> sorted = new ArrayList<Integer>();

	private Comparator<Integer> comparator = new Comparator<Integer>() {
		@Override
		public int compare(Integer i1, Integer i2) {
			// Comparing the indexes keeps the wrapped model's own order.
			if (sortOrder == SortOrder.UNORDERED)
				return i1.compareTo(i2);
			int c = String.valueOf(unsortedModel.getElementAt(i1)).compareTo(String.valueOf(unsortedModel.getElementAt(i2)));
			return sortOrder == SortOrder.DESCENDING ? -c : c;
		}
	};

	public SortedListModel(ListModel<?> model) {
		unsortedModel = model;
		unsortedModel.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				unsortedIntervalAdded(e.getIndex0(), e.getIndex1());
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				unsortedIntervalRemoved(e.getIndex0(), e.getIndex1());
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				sort();
			}
		});
		// Fills the index list from what the wrapped model holds now.
		sort();
	}

	@Override
	public int getSize() {
		return sorted.size();
	}

	@Override
	public Object getElementAt(int index) {
		return unsortedModel.getElementAt(sorted.get(index));
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
		sort();
	}

	/**
	 * Rebuilds the order from the whole wrapped model.
	 */
	private void sort() {
		int oldSize = sorted.size();
		sorted.clear();
		for (int i = 0; i < unsortedModel.getSize(); i++)
			sorted.add(i);
		Collections.sort(sorted, comparator);
		// The size change is reported first, at the end of the list, then every row as changed,
		// since any row may have moved: going from 3 to 5 rows fires added 3..4, then changed
		// 0..4.
		if (oldSize > sorted.size())
			fireIntervalRemoved(this, sorted.size(), oldSize - 1);
		else if (oldSize < sorted.size())
			fireIntervalAdded(this, oldSize, sorted.size() - 1);
		if (!sorted.isEmpty())
			fireContentsChanged(this, 0, sorted.size() - 1);
	}

	private void unsortedIntervalAdded(int index0, int index1) {
		int count = index1 - index0 + 1;
		for (int i = 0; i < sorted.size(); i++) {
			// Old indexes at or past index0 are shifted first, so none points at an inserted
			// element: adding at 2..3 turns index 2 into 4.
			if (sorted.get(i) >= index0)
				sorted.set(i, sorted.get(i) + count);
		}
		for (int index = index0; index <= index1; index++) {
			// after the elements that compare equal
			int pos = Collections.binarySearch(sorted, index, comparator);
			// A found tie gives pos + 1 and the loop skips further ties, so the new element lands
			// after the equal ones.
			pos = pos < 0 ? -pos - 1 : pos + 1;
			while (pos < sorted.size() && comparator.compare(sorted.get(pos), index) == 0)
				pos++;
			sorted.add(pos, index);
			fireIntervalAdded(this, pos, pos);
		}
	}

	private void unsortedIntervalRemoved(int index0, int index1) {
		int count = index1 - index0 + 1;
		// Going backwards keeps the positions still to visit unchanged by each removal.
		for (int i = sorted.size() - 1; i >= 0; i--) {
			int index = sorted.get(i);
			if (index >= index0 && index <= index1) {
				sorted.remove(i);
				fireIntervalRemoved(this, i, i);
			}
		}
		for (int i = 0; i < sorted.size(); i++) {
			if (sorted.get(i) > index1)
				sorted.set(i, sorted.get(i) - count);
		}
	}
}
