/*
 * Shows a modal form for the page range, orientation, page size and empty or patterned style of a
 * new paper document. Create builds a PDocument from the choices, hands it to the owning
 * PaperComposer and closes the dialog, while Cancel just closes it. The dialog is modal and made
 * visible at the end of its constructor, so constructing it blocks until the dialog is closed.
 */
package fr.weldalor.insitu.papercomposer.ui;

import fr.weldalor.insitu.paper.pui.PDocument;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.attribute.standard.MediaSize;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

public class NewDocumentDialog extends JDialog {
	
	private JLabel firstPageLabel;
	private JLabel lastPageLabel;
	private JLabel orientationLabel;
	private JLabel sizeLabel;
	private JButton createButton;
	private JButton cancelButton;
	/**
	 * Combo indices map directly onto values: both page lists run from 1 to 20, orientation index
	 * 0 is portrait, and size index 0 is A4.
	 */
	private JComboBox pages1,pages2,size,orientation;
	JRadioButton emptyButton, patternedButton;
	
	public NewDocumentDialog(PaperComposer owner) {	
		super(owner,"New Paper Document",true);
		
		firstPageLabel	= new JLabel("First page:");
		lastPageLabel	= new JLabel("Last page:");	
		orientationLabel= new JLabel("Orientation:");	
		sizeLabel		= new JLabel("Page size:");	
				
		pages1			= new JComboBox(new String[]{"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"} );
		pages2			= new JComboBox(new String[]{"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"} );	
		orientation		= new JComboBox(new String[]{"Portrait","Landscape"});
		size			= new JComboBox(new String[]{"A4","Letter"});
		
		createButton	= new JButton("Create");
		cancelButton	= new JButton("Cancel");	
		
		emptyButton		= new JRadioButton("Empty");
		patternedButton	= new JRadioButton("Patterned");
		
		Container container = this.getContentPane();				
		JPanel panel = new JPanel();
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
			
		// Two columns: the labels and the Empty button are right-aligned on the left, and their
		// fields and the Patterned button are left-aligned on the right.
		layout.setHorizontalGroup(
			layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(firstPageLabel).addComponent(lastPageLabel).addComponent(orientationLabel).addComponent(sizeLabel).addComponent(emptyButton)
						)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(pages1).addComponent(pages2).addComponent(orientation).addComponent(size).addComponent(patternedButton)
						)
		);					
		// Each row pairs a label with its field; every component must appear in both the
		// horizontal and vertical groups, or GroupLayout rejects the layout.
		layout.setVerticalGroup(
			layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(firstPageLabel).addComponent(pages1))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(lastPageLabel).addComponent(pages2))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(orientationLabel).addComponent(orientation))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(sizeLabel).addComponent(size))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(emptyButton).addComponent(patternedButton))
						
		);
	
		// The group makes the two styles mutually exclusive, and selecting Patterned up front
		// ensures one of them is always chosen.
		ButtonGroup group = new ButtonGroup();
	    group.add(emptyButton);
	    group.add(patternedButton);
	    patternedButton.setSelected(true);
	    
		panel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
		container.setLayout(new BorderLayout());
		container.add(panel, BorderLayout.NORTH);
		
		JPanel buttonsPane = new JPanel();
		buttonsPane.add(createButton);
		buttonsPane.add(cancelButton);
			
		createButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Example: Landscape, Letter, first page item "3", last page item "7" and
				// Patterned selected give PDocument(false, LETTER, 3, 7, true).
				PDocument doc = new PDocument(orientation.getSelectedIndex()==0, size.getSelectedIndex()==0? MediaSize.ISO.A4:MediaSize.NA.LETTER,pages1.getSelectedIndex()+1,pages2.getSelectedIndex()+1,patternedButton.isSelected());
				owner.setDocument(doc);
				dispose();
			}
		});
		
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dispose();	
			}
		});
		
		container.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.CENTER);
		container.add(buttonsPane, BorderLayout.SOUTH);
		// pack sizes the window to the laid-out content before resizing is locked; the window is
		// then placed 100 pixels right of and below the owner's corner.
		this.pack();
		this.setResizable(false);
		this.setLocation(getOwner().getX()+100, getOwner().getY()+100);
		// Because the dialog is modal, this call returns only once the dialog has been hidden or
		// disposed.
		this.setVisible(true);	
	}
}
