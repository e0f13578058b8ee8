/*
 * Swing panel that edits a TriggerManager: one EventPanel per pen or stroke event, plus a field
 * for the OSC address. Each EventPanel is seeded with the manager's current message and enabled
 * flag for its event. The address is written back on every key release. Trigger edits reach the
 * manager only when updateTriggerValues copies every panel's message and flag into the manager's
 * public fields.
 */
package fr.weldalor.insitu.paper.pui.substrates.parameterspanel;

import fr.weldalor.insitu.paper.pui.substrate.TriggerManager;

import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Classe TriggerPanel
 */

public class TriggerPanel extends JPanel {

	private EventPanel downPan, upPan, tapPan, doubleTapPan, strokeExitPan, strokePan, heldPan ;
	private TriggerManager manager ;
	
	public TriggerPanel(TriggerManager manager) {
		this.manager=manager ;
		// One column with as many rows as components added; the OSC address row comes first, then
		// the seven event rows in a fixed order.
		setLayout(new GridLayout(0, 1, 0, 0));
		 
		downPan = new EventPanel(this,"Pen Down",manager.triggerDown,manager.triggerDownB) ;
		upPan = new EventPanel(this,"Pen Up",manager.triggerUp,manager.triggerUpB) ;
		tapPan = new EventPanel(this,"Pen Tap",manager.triggerTap,manager.triggerTapB) ;
		doubleTapPan = new EventPanel(this,"Pen Double Tap",manager.triggerDoubleTap,manager.triggerDoubleTapB) ;
		heldPan = new EventPanel(this,"Held",manager.triggerHeld,manager.triggerHeldB) ;
		strokePan = new EventPanel(this,"Stroke Created",manager.triggerStroke,manager.triggerStrokeB) ;
		strokeExitPan = new EventPanel(this,"Stroke Escaped",manager.triggerStrokeExit,manager.triggerStrokeExitB) ;

		JPanel osc_panel = new JPanel();

		// Declared final so the anonymous KeyListener can read it.
		final JTextField osc_address = new JTextField(manager.getOSCSuffix());
		osc_address.addKeyListener(new KeyListener(){

			public void keyTyped(KeyEvent arg0) {
			}

			// Uses keyReleased, so the text already includes the typed character. The "/" prefix
			// matches the label, so typing "pen" sets "/pen".
			public void keyReleased(KeyEvent arg0) {
				TriggerPanel.this.manager.setOSCAddress("/"+osc_address.getText());
			}

			public void keyPressed(KeyEvent arg0) {

			}
		});

		osc_address.setColumns(20);
		JLabel lab = new JLabel("OSC Address: /");

		osc_panel.add(lab);
		osc_panel.add(osc_address);

		add(osc_panel);

		add(downPan);
		add(upPan);
		add(tapPan);
		add(doubleTapPan);
		add(heldPan);
		add(strokePan);
		add(strokeExitPan);
		
		setVisible(true);
	}

	/**
	 * Each manager field is paired with the panel built from it, with stroke and stroke-exit
	 * assigned in the reverse order of construction. The panels' contents are not read at any
	 * other point, so edits stay local until this method runs.
	 */
	public void updateTriggerValues() {
		manager.triggerDown=downPan.getMessage() ;
		manager.triggerDownB=downPan.isSelected() ;

		manager.triggerUp=upPan.getMessage() ;
		manager.triggerUpB=upPan.isSelected() ;

		manager.triggerTap=tapPan.getMessage() ;
		manager.triggerTapB=tapPan.isSelected() ;

		manager.triggerDoubleTap=doubleTapPan.getMessage() ;
		manager.triggerDoubleTapB=doubleTapPan.isSelected() ;

		manager.triggerHeld=heldPan.getMessage() ;
		manager.triggerHeldB=heldPan.isSelected() ;

		manager.triggerStrokeExit=strokeExitPan.getMessage() ;
		manager.triggerStrokeExitB=strokeExitPan.isSelected() ;

		manager.triggerStroke=strokePan.getMessage() ;
		manager.triggerStrokeB=strokePan.isSelected() ;
	}
}
