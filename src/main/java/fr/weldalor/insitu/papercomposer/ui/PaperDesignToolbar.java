/*
 * Builds a row of six buttons for document commands and forwards each click to the owning
 * PaperComposer. addTools creates the buttons with icons from the toolbar icon folder and adds
 * them in display order. It registers this toolbar as the one ActionListener for all of them and
 * gives each button a distinct action command string. actionPerformed matches the command against
 * the same constants and calls the matching PaperComposer method, so these constants are the only
 * link between a button and its handler.
 */
package fr.weldalor.insitu.papercomposer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/** this creates a toolbar for managing paper documents
 * 
 * new button: create a new file
 * open button: open an existing file
 * save as button: save the file under a new name
 * save button: save the file
 * print button: print the document
 * export button: export the document as XML
 */
public class PaperDesignToolbar extends JToolBar implements ActionListener
{
	
	/**
	 * A relative path, so ImageIcon resolves it against the process working directory; a missing
	 * file gives an icon with no image rather than an exception.
	 */
	private static final String ICONS_FOLDER = "res/icons/toolbar/";
	
	/**
	 * Action command tags; each must be unique, and actionPerformed compares them with equals, so
	 * changing a value here changes both the button and its handler.
	 */
	private static final String NEW_BUTTON = "new";
	private static final String OPEN_BUTTON = "open";
	private static final String SAVE_AS_BUTTON = "save As";
	private static final String SAVE_BUTTON = "save";
	private static final String PRINT_BUTTON = "print";
	private static final String EXPORT_BUTTON = "export";	

	/**
	 * Receives every command; it is only used when a button fires.
	 */
	private PaperComposer parent;
	private JButton newButton;
	private JButton openButton;
	private JButton saveAsButton;
	private JButton saveButton;
	private JButton printButton;	
	private JButton exportButton;
	
	public PaperDesignToolbar(PaperComposer parent) 
	{
		// Runs before parent is assigned, which causes no problem because the listeners it
		// registers only use parent after a click, and the constructor has finished by then.
		addTools();
		this.parent = parent;

	}	

	/** adding toolbar components
	 * 
	 */
	private void addTools() 
	{
		newButton = new JButton("New");
		newButton.setIcon(new ImageIcon(ICONS_FOLDER + "new-icon-2.png"));
		newButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		newButton.setHorizontalTextPosition(SwingConstants.CENTER);
		// The text sits below the icon. The first button gets a 6 pixel left gap and every later
		// one 12; the empty border replaces the default button border, so these gaps are the only
		// spacing between buttons.
		newButton.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
		this.add(newButton);
		
		openButton = new JButton("Open");
		openButton.setIcon(new ImageIcon(ICONS_FOLDER + "open-icon-2.png"));
		openButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		openButton.setHorizontalTextPosition(SwingConstants.CENTER);
		openButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		this.add(openButton);
		
		saveAsButton = new JButton("Save As");
		saveAsButton.setIcon(new ImageIcon(ICONS_FOLDER + "saveAs-icon-2.png"));
		saveAsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveAsButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveAsButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		this.add(saveAsButton);
	
		saveButton = new JButton("Save");
		saveButton.setIcon(new ImageIcon(ICONS_FOLDER + "save-icon-2.png"));
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		this.add(saveButton);
		
		printButton = new JButton("Print");
		printButton.setIcon(new ImageIcon(ICONS_FOLDER + "print-icon-2.png"));
		printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		printButton.setHorizontalTextPosition(SwingConstants.CENTER);
		printButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		this.add(printButton);


		// All buttons share this listener; the action command set next is what tells them apart.
		newButton.addActionListener(this);
		newButton.setActionCommand(NEW_BUTTON);
		
		openButton.addActionListener(this);
		openButton.setActionCommand(OPEN_BUTTON);
		
		saveAsButton.addActionListener(this);
		saveAsButton.setActionCommand(SAVE_AS_BUTTON);
		
		saveButton.addActionListener(this);
		saveButton.setActionCommand(SAVE_BUTTON);
		
		printButton.addActionListener(this);
		printButton.setActionCommand(PRINT_BUTTON);
		
		// Added last, so it appears at the right end of the toolbar; the order of add calls sets
		// the on-screen order.
		exportButton = new JButton("Export");
		exportButton.setIcon(new ImageIcon(ICONS_FOLDER + "exportxml-icon.png"));
		exportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		exportButton.setHorizontalTextPosition(SwingConstants.CENTER);
		exportButton.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		this.add(exportButton);
		
		exportButton.addActionListener(this);
		exportButton.setActionCommand(EXPORT_BUTTON);
	}

	/** implementing functionality to each button
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// An unknown command matches no branch and does nothing; since the commands are distinct,
		// at most one branch runs per click.
		if (e.getActionCommand().equals(NEW_BUTTON))
			parent.newDocument();

		else if (e.getActionCommand().equals(OPEN_BUTTON))
			parent.openDocument();

		else if (e.getActionCommand().equals(SAVE_BUTTON))
			parent.saveDocument();

		else if (e.getActionCommand().equals(SAVE_AS_BUTTON))
			parent.saveAsDocument();
		
		else if(e.getActionCommand().equals(PRINT_BUTTON))
			parent.printDocument();
		
		else if(e.getActionCommand().equals(EXPORT_BUTTON))
			parent.exportXML();
	}
	

}
