/*
 * A Swing form that edits settings of a PMachaut_OLD widget and the envelope sample count shared
 * by all PMachautStroke instances. It stacks three rows vertically: a sample-count field with an
 * update button, an ID spinner, and a streaming checkbox. The panel registers itself as the
 * listener for all three controls. Button and checkbox events go to actionPerformed, and spinner
 * changes go to stateChanged. Each handler writes the new value straight into the widget or into
 * the static sample count.
 */
package fr.weldalor.insitu.project.leroux.old;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

public class MachautParametersPanel_OLD extends JPanel implements ActionListener, ChangeListener {
	private PMachaut_OLD widget;
	private int samples;
	private JTextField textField = new JFormattedTextField(new NumberFormatter());
	private JCheckBox streamChk = new JCheckBox("Stream Events");
	JSpinner spinner = new JSpinner();

	public MachautParametersPanel_OLD(PMachaut_OLD parent) {
		widget = parent;

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// The field starts from the static sample count, so it shows the value that the next
		// stroke will use for its envelopes.
		textField.setText(String.valueOf(PMachautStroke.getNumberSamples()));

		JPanel memoryPanel = new JPanel();
		add(memoryPanel);

		JLabel lblEnveloppeSamples = new JLabel("Enveloppe samples");
		memoryPanel.add(lblEnveloppeSamples);

		memoryPanel.add(textField);
		textField.setColumns(10);

		JButton btnUpdate = new JButton("update");
		btnUpdate.setActionCommand("update");
		btnUpdate.addActionListener(this);
		memoryPanel.add(btnUpdate);

		JPanel addressPanel = new JPanel();
		add(addressPanel);

		JLabel lblId = new JLabel("ID:");
		addressPanel.add(lblId);

		// The listener is added before the initial value is set, so setting a non-default ID here
		// can already fire stateChanged and write that same ID back to the widget.
		spinner.addChangeListener(this);
		spinner.setValue(widget.getNumberID());
		addressPanel.add(spinner);

		JPanel streamPanel = new JPanel();
		streamChk.setSelected(widget.isStreaming());
		streamChk.addActionListener(this);
		streamChk.setActionCommand("stream");
		streamPanel.add(streamChk);
		add(streamPanel);
	}

	/**
	 * The update button and the stream checkbox both end in updateValues, so toggling streaming
	 * also re-reads the sample field.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals("stream")) {
			widget.setStreaming(streamChk.isSelected());
		}
		updateValues();
	}

	public void stateChanged(ChangeEvent event) {
		widget.setNumber((Integer) spinner.getValue());
		repaint();
	}

	private void updateValues() {
		try {
			// Parsing uses the default locale's number format, and intValue truncates, so "64.7"
			// becomes 64. On a parse failure the stack trace is printed and the shared sample
			// count keeps its old value.
			PMachautStroke.setNumberSamples(NumberFormat.getNumberInstance().parse(textField.getText()).intValue());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		repaint();
	}
}
