/*
 * Swing panel under a "Network Communication" border that shows an editable address field;
 * getAddress reads back whatever the field holds.
 */
package fr.weldalor.insitu.papercomposer.ui.nodes;

import java.awt.GridLayout;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class CommunicationPanel extends JPanel {
	JFormattedTextField addressTextField;

	public CommunicationPanel(String address) {
		addressTextField = new JFormattedTextField();
		setBorder(new TitledBorder(null, "Network Communication", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// One column, so the label sits above the field.
		setLayout(new GridLayout(0, 1, 0, 0));
		
		JLabel lblAddress = new JLabel("address");
		add(lblAddress);
		addressTextField.setText(address);
		addressTextField.setHorizontalAlignment(SwingConstants.CENTER);
		add(addressTextField);
	}

	public String getAddress() {
		// Returns the field's current text, which may differ from the address given to the
		// constructor.
		return addressTextField.getText();
	}
}
