package fr.weldalor.insitu.paper.pui.substrates.utils;

import java.awt.event.ActionListener;

/**
 * To abstract the input widget for text in PComponent and make this input directly reusable for GUI display
 *
 */
public interface TextEditable
{
	/**
	 * Parameterize the contained text
	 */
	public void setText(String text);
	
	/**
	 * returns the text that has been parameterized
	 */
	public String getText();
	
	/**
	 * return true if the text has been changed from the default value
	 */
	public boolean updated();
	
	/**
	 * Reinitialize the contained text to its default value
	 */
	public void setDefault();
	
	/**
	 * register an ActionListener
	 */
	public void addActionListener(ActionListener al);
	
	/**
	 * remove a registered ActionListener
	 */
	public void removeActionListener(ActionListener al);	
}
