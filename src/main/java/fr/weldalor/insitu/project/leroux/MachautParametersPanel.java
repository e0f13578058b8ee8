/*
 * Swing panel that edits a PMachaut widget. It offers a field for the envelope sample count, a
 * spinner for the widget's number ID and a checkbox for streaming. The button and the checkbox
 * both report through actionPerformed, which re-reads the sample count each time. The spinner
 * writes the widget's ID through stateChanged.
 */
package fr.weldalor.insitu.project.leroux;

import fr.weldalor.insitu.project.leroux.substrates.PMachaut;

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

public class MachautParametersPanel extends JPanel implements ActionListener, ChangeListener {
    private PMachaut widget;
    private int samples;
    private JTextField textField = new JFormattedTextField( new NumberFormatter() );
    private JCheckBox streamChk = new JCheckBox("Stream Events");
    JSpinner spinner = new JSpinner();    

    /**
     * Create the panel.
     */
    public MachautParametersPanel(PMachaut pMachaut) {
    	widget = pMachaut;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // The sample count is static in MachautShapeFeaturesExtractor, so it affects every shape,
        // not just this widget.
        textField.setText(String.valueOf(MachautShapeFeaturesExtractor.samples));
        
        JPanel panel = new JPanel();
        add(panel);
        
        JLabel lblEnveloppeSamples = new JLabel("Enveloppe samples");
        panel.add(lblEnveloppeSamples);
        
        panel.add(textField);
        textField.setColumns(10);
        
        JButton btnUpdate = new JButton("update");
        btnUpdate.setActionCommand("update");
        btnUpdate.addActionListener(this);
        panel.add(btnUpdate);
        
        JPanel panel_1 = new JPanel();
        add(panel_1);
        
        JLabel lblId = new JLabel("ID:");
        panel_1.add(lblId);

        // The listener is attached before the initial setValue. Loading the widget's current ID
        // can therefore fire stateChanged, which writes that same ID back.
        spinner.addChangeListener(this);

        spinner.setValue(widget.getNumberID());
        panel_1.add(spinner);
        
        JPanel panel_2 = new JPanel();
        streamChk.setSelected(widget.isStreaming());
        streamChk.addActionListener(this);
        streamChk.setActionCommand("stream");
        panel_2.add(streamChk);
        add(panel_2);
    }

	@Override
	public void actionPerformed(ActionEvent event) {
		// The update button and the checkbox share this handler, so toggling streaming also
		// re-parses the sample field.
		if (event.getActionCommand().equals("stream")) {
			widget.setStreaming(streamChk.isSelected());
		}
		updateValues();
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		// Each spinner change is applied to the widget at once; no update button is involved.
		widget.setNumber((Integer)spinner.getValue());
		repaint();
	}

	private void updateValues() {
		try {
			// The text is parsed with the default locale's number format and truncated by
			// intValue, so "12.7" gives 12 and "12abc" gives 12. Text that cannot be parsed leaves
			// samples as it was and prints a stack trace.
			MachautShapeFeaturesExtractor.samples = NumberFormat.getNumberInstance().parse(textField.getText()).intValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		repaint();
		
	}
}
