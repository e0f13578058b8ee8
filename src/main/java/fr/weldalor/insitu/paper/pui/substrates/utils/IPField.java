/*
 * A Swing panel of four number-formatted text fields, one per dotted-quad part, which starts at
 * 127.0.0.1. setIp splits a string on dots into the four fields, and getIp joins their current
 * text back with dots.
 */
package fr.weldalor.insitu.paper.pui.substrates.utils;

import java.util.StringTokenizer;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

/**
 * An IP editable field.
 * Abstract the GUI field to edit an IP address.
 *
 */
public class IPField extends JPanel{
	
	private JFormattedTextField firstField;
	private JFormattedTextField secondField;
	private JFormattedTextField thirdField;
	private JFormattedTextField fourthField;
	
	public IPField() {
		super();
		firstField= new JFormattedTextField(new NumberFormatter ());
		firstField.setText("127");
		add(firstField);
		firstField.setColumns(2);
		
		secondField= new JFormattedTextField(new NumberFormatter ());
		secondField.setText("0");
		add(secondField);
		secondField.setColumns(2);
		
		thirdField= new JFormattedTextField(new NumberFormatter ());
		thirdField.setText("0");
		add(thirdField);
		thirdField.setColumns(2);
		
		fourthField= new JFormattedTextField(new NumberFormatter ());
		fourthField.setText("1");
		add(fourthField);
		fourthField.setColumns(2);
	}
	public IPField(String ip) {
		this();
		setIp(ip);
	}
	
	/**
	 * Sets the IP address of this GUI field
	 */
	public void setIp(String ip) {
		StringTokenizer st= new StringTokenizer(ip,".");
		// Input that does not split into exactly four tokens leaves every field unchanged.
		// StringTokenizer skips empty tokens, so "10..0.1" counts as three and is ignored.
		if (st.countTokens()==4) {
			firstField.setText(st.nextToken());
			secondField.setText(st.nextToken());
			thirdField.setText(st.nextToken());
			fourthField.setText(st.nextToken());
		}
	}
	
	/**
	 * Returns the IP address of this field
	 */
	public String getIp() {
		// Uses each field's raw text, so an edit the formatter has not yet committed still appears
		// here.
		return firstField.getText()+"."+
			secondField.getText()+"."+
			thirdField.getText()+"."+
			fourthField.getText();
	}
}
