/*
 * One row of a trigger editor: a checkbox enabling a named event beside a text field holding its
 * message. Checkbox toggles and key releases in the field both call the owning TriggerPanel's
 * updateTriggerValues, while isSelected and getMessage expose the row's current state.
 */
package fr.weldalor.insitu.paper.pui.substrates.parameterspanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class EventPanel extends JPanel implements KeyListener{
	private JCheckBox chk = new JCheckBox();
	private final JTextField txt = new JTextField();
	private TriggerPanel parent;
	/**
	 * Create the panel.
	 */
	public EventPanel(TriggerPanel parent, String name, String mess, boolean active) {
		chk.setHorizontalAlignment(SwingConstants.LEFT);
		chk.setText(name);
		txt.setText(mess);
		SpringLayout springLayout = new SpringLayout();
		// Offsets are pixels from the panel's left edge: the field starts at 189 and the checkbox
		// ends at 159, leaving a 30-pixel gap. The field stretches to 10 pixels inside the right
		// edge, and its top sits 2 pixels above the checkbox's.
		springLayout.putConstraint(SpringLayout.WEST, txt, 214-25, SpringLayout.WEST, this);
		springLayout.putConstraint(SpringLayout.EAST, chk, 184-25, SpringLayout.WEST, this);
		springLayout.putConstraint(SpringLayout.EAST, txt, -10, SpringLayout.EAST, this);
		springLayout.putConstraint(SpringLayout.WEST, chk, 10, SpringLayout.WEST, this);
		springLayout.putConstraint(SpringLayout.NORTH, txt, 5, SpringLayout.NORTH, this);
		springLayout.putConstraint(SpringLayout.NORTH, chk, 7, SpringLayout.NORTH, this);
		setLayout(springLayout);
		// Set before the item listener is attached, so the initial state sends no update to the
		// parent.
		chk.setSelected(active);
		add(chk);
		add(txt);
		this.parent = parent;
		
		chk.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				sendUpdate();
			}
		});
		
		txt.addKeyListener(this);
	}
	
	public boolean isSelected() {
		return chk.isSelected();
	}
	
	public String getMessage() {
		return txt.getText();
	}

	@Override
	public void keyPressed(KeyEvent event) {
		//ignore
	}

	@Override
	public void keyReleased(KeyEvent event) {
		sendUpdate();
	}

	@Override
	public void keyTyped(KeyEvent event) {
		//ignore
	}
	
	public void sendUpdate() {
		parent.updateTriggerValues();
	}
}
