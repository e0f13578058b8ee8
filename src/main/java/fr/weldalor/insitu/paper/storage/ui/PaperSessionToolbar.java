/*
 * Builds a horizontal tool bar of four buttons (open sessions, hide or show strokes, erase and
 * sound) and forwards each click to the owning PaperComposer. Each button gets an action command
 * constant, and actionPerformed routes on that string. The two toggle buttons pass the inverse of
 * their selected state, so a selected button means strokes are hidden or sound is off. Only
 * actionPerformed uses parent, so it can be assigned after the buttons are built.
 */
package fr.weldalor.insitu.paper.storage.ui;

import fr.weldalor.insitu.papercomposer.ui.PaperComposer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class PaperSessionToolbar extends JToolBar implements ActionListener {

	/**
	 * Relative to the working directory. A missing icon file leaves the button with only its text.
	 */
	private final static String ICONS_FOLDER = "res/icons/toolbar/";

	/**
	 * Action command strings that actionPerformed compares against. They must stay equal to the
	 * ones set in addTools.
	 */
	private final static String OPEN_BUTTON = "open session";
	private final static String SHOW_BUTTON = "show strokes";
	private final static String SOUND_BUTTON = "sound";
	private final static String ERASE = "erase";

	private PaperComposer parent;

	private JButton openButton, saveAsButton, eraseButton;
	private JToggleButton showButton, soundButton;

	public PaperSessionToolbar(PaperComposer parent) {

		addTools();
		this.parent = parent;

	}

	private void addTools() {

		// open Button
		openButton = new JButton("Sessions");
		openButton.setIcon(new ImageIcon(ICONS_FOLDER + "session-load-icon-2.png"));
		openButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		openButton.setHorizontalTextPosition(SwingConstants.CENTER);
		// A 12 pixel left margin spaces the buttons apart. The same border is used on all four.
		openButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		add(openButton);

		// showButton is hide strokes button
		showButton = new JToggleButton(" Hide");
		showButton.setIcon(new ImageIcon(ICONS_FOLDER + "session-show-icon-1.png"));
		showButton
				.setSelectedIcon(new ImageIcon(ICONS_FOLDER + "session-show-icon-2.png"));
		showButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		showButton.setHorizontalTextPosition(SwingConstants.CENTER);
		showButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		add(showButton);

		// erase button
		eraseButton = new JButton("Erase");
		eraseButton.setToolTipText("cmd + D");
		eraseButton.setIcon(new ImageIcon(ICONS_FOLDER + "erase-icon-2.png"));
		eraseButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		eraseButton.setHorizontalTextPosition(SwingConstants.CENTER);
		eraseButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		add(eraseButton);

		// soundButton is soundOn button
		soundButton = new JToggleButton("Sound");
		// The unselected icon shows recording on and the selected icon shows it off, matching
		// sound(!isSelected()) below.
		soundButton.setIcon(new ImageIcon(ICONS_FOLDER + "soundrecorder-on-icon.png"));
		soundButton
				.setSelectedIcon(new ImageIcon(ICONS_FOLDER + "soundrecorder-off-icon.png"));
		soundButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		soundButton.setHorizontalTextPosition(SwingConstants.CENTER);
		soundButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		add(soundButton);

		// add listener
		openButton.addActionListener(this);
		openButton.setActionCommand(OPEN_BUTTON);

		showButton.addActionListener(this);
		showButton.setActionCommand(SHOW_BUTTON);

		soundButton.addActionListener(this);
		soundButton.setActionCommand(SOUND_BUTTON);

		eraseButton.addActionListener(this);
		eraseButton.setActionCommand(ERASE);

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals(OPEN_BUTTON)) {
			parent.openSession();
		} else if (e.getActionCommand().equals(SHOW_BUTTON)) {
			// Pressing selects the toggle, which means hide, so showStrokes(false). The label then
			// names the next action: "Show" while hidden, " Hide" otherwise.
			parent.showStrokes(!((JToggleButton) e.getSource()).isSelected());
			JToggleButton but = (JToggleButton) (e.getSource());
			if(but.isSelected())but.setText("Show");
			else but.setText(" Hide");
		} else if (e.getActionCommand().equals(ERASE)) {
			// Refresh runs after clearing so the erased strokes disappear from the view.
			parent.clearStrokes();
			parent.refresh();
		} else if (e.getActionCommand().equals(SOUND_BUTTON)) {
			parent.sound(!((JToggleButton) e.getSource()).isSelected());
		}
	}
}
