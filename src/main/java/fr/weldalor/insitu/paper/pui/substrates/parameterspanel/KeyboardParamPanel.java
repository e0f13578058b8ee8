/*
 * Edits a PPiano's octave, MIDI on/off state and MIDI channel. The constructor copies the piano's
 * fields into the widgets and only then registers listeners. After that, any change in the combo
 * box, checkbox or spinner hands the panel itself to piano.setWidgetParameters, and the three
 * getters return the current widget values.
 */
package fr.weldalor.insitu.paper.pui.substrates.parameterspanel;

import fr.weldalor.insitu.paper.pui.substrates.old.PPiano;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class KeyboardParamPanel extends JPanel implements ActionListener, ChangeListener {
	private JCheckBox chckbxMidiOnoff = new JCheckBox("Midi on/off");
	private JComboBox list = new JComboBox();
	private JSpinner spinner = new JSpinner();
	private PPiano piano = null;
	
	public KeyboardParamPanel(PPiano piano) {
		this.piano = piano;
		setBorder(new TitledBorder(null, "Keyboard Parameters", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		setLayout(new GridLayout(0, 1, 0, 0));
		
		JPanel panel_1 = new JPanel();
		add(panel_1);
		
		JLabel lblOctave = new JLabel("Octave:");
		panel_1.add(lblOctave);
		
		panel_1.add(list);
		// Index 0 to 5 stands for octaves C1 to C6; getOctave returns the index, not the label.
		list.setModel(new DefaultComboBoxModel(new String[] {"C1", "C2", "C3", "C4", "C5", "C6"}));
		list.setSelectedIndex(0);

		JPanel panel = new JPanel();
		add(panel);
		
		panel.add(chckbxMidiOnoff);
		
		JLabel lblChannel = new JLabel("Channel");
		panel.add(lblChannel);
		
		// Channels run from 1 to 16. The int arguments make the model hold Integer values, which
		// getMidiChannel casts back.
		spinner.setModel(new SpinnerNumberModel(1, 1, 16, 1));
		panel.add(spinner);
		
		// The piano's values are shown before the listeners are added: setSelectedIndex fires an
		// action event, which would hand the panel's defaults to the piano.
		// JComboBox throws IllegalArgumentException for an index outside -1 to 5.
		list.setSelectedIndex(piano.octave);
		spinner.setValue(piano.midiChannel);
		chckbxMidiOnoff.setSelected(piano.midiState);
		
		list.addActionListener(this);
		chckbxMidiOnoff.addActionListener(this);
		spinner.addChangeListener(this);

	}
	
	public int getMidiChannel() {
		return (Integer)spinner.getValue();
	}

	public boolean getMidiStatus() {
		return chckbxMidiOnoff.isSelected();
	}

	public int getOctave() {
		return list.getSelectedIndex();
	}

	@Override
	public void stateChanged(ChangeEvent arg0) {
		// Spinner changes take the same path as combo box and checkbox actions; actionPerformed
		// ignores its event, so null is passed.
		actionPerformed(null);
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		piano.setWidgetParameters(this);
	}
	
}
