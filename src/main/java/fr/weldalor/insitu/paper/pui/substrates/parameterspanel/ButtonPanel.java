/*
 * Edits the trigger settings of one PButton: five checkboxes choose which button events fire, and
 * a text field holds the message. The constructor loads the button's current values into the
 * widgets. From then on every checkbox click or text edit copies the whole widget state back into
 * the button and asks the OSC server to refresh its UI. The panel never rereads the button after
 * construction, so it reflects only its own pushes.
 */
package fr.weldalor.insitu.paper.pui.substrates.parameterspanel;

import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.substrates.PButton;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ButtonPanel extends JPanel implements ActionListener, DocumentListener  {
	JLabel lblTriggeringEvents = new JLabel("Triggering Events:");;
	JCheckBox chk_entered = new JCheckBox("Button Entered");;
	JCheckBox chk_down = new JCheckBox("Button Down");;
	JCheckBox chk_move= new JCheckBox("Button Move");;
	JCheckBox chk_singletap= new JCheckBox("Button Clicked");;
	JCheckBox chk_doubletap= new JCheckBox("Button Double-Clicked");;
	/**
	 * Message field; any insertion into or removal from its document pushes every value, so each
	 * keystroke triggers a full copy and a UI refresh.
	 */
	JTextField messageTextFields = new JTextField();
	private PButton button;
	
	public ButtonPanel(PButton button) {
		this.button = button;

		setBorder(new TitledBorder(null, "Button Parameters", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		setLayout(new GridLayout(0, 1, 0, 0));
		
		add(lblTriggeringEvents);

		add(chk_entered);
		add(chk_down);
		add(chk_move);
		add(chk_singletap);
		add(chk_doubletap);
		
		add(messageTextFields);
		
		chk_entered.addActionListener(this);
		chk_down.addActionListener(this);
		chk_move.addActionListener(this);
		chk_singletap.addActionListener(this);
		chk_doubletap.addActionListener(this);
		messageTextFields.getDocument().addDocumentListener(this);
		
		// Checkboxes are filled before the text. setSelected fires no action event, but setText
		// fires document events that copy every widget into the button. The boxes must therefore
		// already hold the button's values, or the button would be reset to unchecked flags.
		chk_doubletap.setSelected(button.isDoubletap());
		chk_down.setSelected(button.isDown());
		chk_move.setSelected(button.isMove());
		chk_entered.setSelected(button.isEntered());
		chk_singletap.setSelected(button.isSingletap());
		messageTextFields.setText(button.getMessage());
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Copies all the panel values into the button
		button.setMessage(messageTextFields.getText());
		button.setDown(chk_down.isSelected());
		button.setEntered(chk_entered.isSelected());
		button.setSingletap(chk_singletap.isSelected());
		button.setDoubletap(chk_doubletap.isSelected());
		button.setMove(chk_move.isSelected());

		
		OSCPaperServer.refreshUI();
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		// This is called only when the TextField is modified
		actionPerformed(null);
	}
	@Override
	public void insertUpdate(DocumentEvent event) {
		// This is called only when the TextField is modified
		actionPerformed(null);
	}
	@Override
	public void removeUpdate(DocumentEvent event) {
		// This is called only when the TextField is modified
		actionPerformed(null);
	}

}
