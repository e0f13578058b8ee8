/*
 * Builds a four-row panel for one dataset that shows its id, description, source and timestamp in
 * shrinking font sizes, and keeps the dataset for getData.
 */
package fr.weldalor.insitu.paper.data.ui;

import fr.weldalor.insitu.paper.data.PData;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A cell in a list of datasets.
 * 
 * 
 */
public class PDataThumb extends JPanel {

	private PData data;

	public PDataThumb(PData data) {
		super();
		this.data = data;
		setLayout(new GridLayout(4, 1));

		JLabel id = new JLabel(data.getId());
		id.setFont(new Font("Arial", Font.PLAIN, 14));

		JLabel type = new JLabel(data.getDescription());
		type.setFont(new Font("Arial", Font.PLAIN, 10));

		JLabel source = new JLabel(data.getSource());
		source.setFont(new Font("Arial", Font.PLAIN, 10));

		// Converting the calendar to a Date gives Date's default text form in the default time
		// zone.
		JLabel date = new JLabel(data.getCalendar().getTime().toString());
		date.setFont(new Font("Arial", Font.PLAIN, 8));

		// The explicit indices fix the top-to-bottom row order.
		add(id, 0);
		add(type, 1);
		add(source, 2);
		add(date, 3);

		setBorder(BorderFactory.createEmptyBorder(2, 2, 4, 4));

	}

	public PData getData() {
		return data;
	}

}
