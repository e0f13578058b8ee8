/*
 * Shows a modal dialog for editing the OSC and Ivy port numbers and picking a serial port, then
 * keeps the chosen values for the caller. Because the dialog is modal and the constructor ends
 * with setVisible(true), the constructor returns only after OK or Cancel disposes it, so callers
 * read getCanceled and the getters afterwards. Both text fields report every edit to this object,
 * which enables OK only while both hold a valid port.
 */
package fr.weldalor.insitu.pen.server.ui;

import fr.weldalor.insitu.pen.server.wrappers.NOKIAPensWrapper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PreferencesDialog extends JDialog implements ActionListener, DocumentListener
{					   
	public final static int PAGE_X = 720;
	public final static int PAGE_Y = 50;
	public final static int PAGE_WIDTH = 200;
	public final static int PAGE_HEIGHT = 200;
	
	private JButton ok, cancel;
	private int ivyPort, oscPort;
	private JTextField oscField, ivyField;
	private JComboBox comPorts;
	private NOKIAPensWrapper.COMPort comPort;
	/**
	 * Stays true unless OK is pressed, so Cancel and closing the window both count as cancelling.
	 */
	private boolean canceled = true;

    /**
     * The port parameters only fill the text fields; the ivyPort and oscPort fields stay 0 until
     * OK is pressed, while comPort keeps the passed value, so getSerialPort returns it even after
     * cancelling.
     */
    public PreferencesDialog(JFrame parent, int oscPort, int ivyPort, NOKIAPensWrapper.COMPort comPort)
    {
        super(parent, "Server Ports", true);
        this.comPort = comPort;
        
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

        JPanel inputPanel = new JPanel();
        inputPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        
        JLabel oscLabel = new JLabel("OSC Port: ");
        JLabel ivyLabel = new JLabel("Ivy Port: ");
        JLabel comLabel = new JLabel(" Buetooth Serial Port: ");

        oscField = new JTextField(5);
        oscField.setText(""+oscPort);
        ivyField = new JTextField(5);
        ivyField.setText(""+ivyPort);
        comPorts = new JComboBox(NOKIAPensWrapper.COMPort.values());
        comPorts.setSelectedItem(comPort);
        
        oscField.getDocument().addDocumentListener(this);
        ivyField.getDocument().addDocumentListener(this);
        
        inputPanel.add(oscLabel);inputPanel.add(oscField);
        inputPanel.add(ivyLabel);inputPanel.add(ivyField);
        inputPanel.add(comLabel);inputPanel.add(comPorts);

        getContentPane().add(inputPanel);
        
        JPanel buttonPanel = new JPanel();
        ok = new JButton("OK");
        cancel = new JButton("Cancel");
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        getContentPane().add(buttonPanel);
        
        ok.addActionListener(this);
        cancel.addActionListener(this);
        pack();

        // Puts the dialog's top-left corner 100 pixels left of and 10 pixels above the parent's
        // center.
        setLocation((int) parent.getBounds().getCenterX()-100, (int) parent.getBounds().getCenterY()-10);
        setResizable(false);
        // Blocks here until the dialog is disposed, because the dialog is modal.
        setVisible(true);
    }
    
    public void actionPerformed(ActionEvent e)
    {
    	Object source = e.getSource();
    	if (source == ok)
    	{
    		// The text is trimmed the same way isValidPort trims it before checking.
    		ivyPort = new Integer(ivyField.getText().trim());
    		oscPort = new Integer(oscField.getText().trim());
    		comPort = (NOKIAPensWrapper.COMPort)comPorts.getSelectedItem();
    		
    		canceled = false;
    		dispose();
    	}
    	else if (source == cancel)
    	{
    		dispose();
    	}
    }
    
    public boolean getCanceled()
    {
    	return canceled;
    }
    
    public int getIvyPort()
    {
    	return ivyPort;
    }
    
    public int getOSCPort()
    {
    	return oscPort;
    }
    
    public NOKIAPensWrapper.COMPort getSerialPort()
    {
    	return comPort;
    }

	/**
	 * Fires only for attribute changes, which leave the text unchanged, so no check is needed.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
    	if (isValidPort(oscField.getText()) && isValidPort(ivyField.getText()))
    		ok.setEnabled(true);
    	else ok.setEnabled(false);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
    	if (isValidPort(oscField.getText()) && isValidPort(ivyField.getText()))
    		ok.setEnabled(true);
    	else ok.setEnabled(false);
	}
	
	/**
	 * Accepts any integer greater than 1 after trimming: " 8000 " passes, while "1" and "abc"
	 * fail.
	 */
	private boolean isValidPort(String str)
	{
		try
		{
			int port = Integer.parseInt(str.trim());
			if (port <= 1)
				return false;
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

}
