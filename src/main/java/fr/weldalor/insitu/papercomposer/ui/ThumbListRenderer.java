/*
 * Renders list cells holding PageThumb values with one reused label that shows the thumb as its
 * icon and its title underneath, with a highlight when the cell is selected.
 */
package fr.weldalor.insitu.papercomposer.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ThumbListRenderer extends JLabel implements ListCellRenderer
{
	private static final Color SELECT_COLOR = new Color(180, 180, 200);
	private static final Color BACK_COLOR = new Color(230, 230, 230);

	public ThumbListRenderer() 
	{
		this.setFont(new Font("Arial", Font.PLAIN, 10));
		this.setForeground(Color.black);
		this.setOpaque(true);
		this.setVerticalTextPosition(JLabel.BOTTOM);
		this.setHorizontalTextPosition(JLabel.CENTER);
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,	int index, boolean isSelected, boolean cellHasFocus) 
	{
		// Values must be PageThumb, which is also passed to setIcon and so serves as the label's
		// icon.
		PageThumb item = (PageThumb) value;
		
		this.setText(item.getTitle()); //set title
		this.setIcon(item); //set icon as the image of selected item
		// The same label paints every cell, so the text, icon, background and border are all reset
		// on each call to keep the previous cell's state from carrying over.
		this.setBackground((isSelected) ? SELECT_COLOR : BACK_COLOR);
		
		//setting border
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		return this;
	}

}
