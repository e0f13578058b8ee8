/*
 * Swing panel that drives a PTonnetz widget: zoom and angle sliders, a tonnetz selector, a
 * central-note selector, hexagon or circle radio buttons, Octave and Interactive Paths check
 * boxes, and a label text field. The constructor builds tonnetz_list and a parallel array of its
 * toString names for the combo box, so the selected index maps straight back to a tonnetz. Every
 * control starts from the widget's current state. Each change is written straight to the widget,
 * and slider, check box, combo and radio changes then call OSCPaperServer.refreshUI. Label text
 * changes are forwarded to the widget without a refresh.
 */
package fr.weldalor.insitu.paper.pui.substrates.parameterspanel;

import Model.Music.HeptatonicUnfoldedTonnetz;
import Model.Music.PlanarUnfoldedTonnetz;
import Model.Music.Scale;
import Model.Music.UnfoldedSimplicialTonnetz;

import Utils.Angle;

import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetz;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Classe TonnetzParametersPanel
 *
 * @category Create the user interface for changing the parameters in the Tonnetz
 *
 *
 */

public class TonnetzParametersPanel extends JPanel implements ChangeListener, ActionListener, DocumentListener {

    private JLabel zoom_text = new JLabel("Zoom") ;
    private JSlider zoom = new JSlider(); 

    private JLabel angle_text = new JLabel("Angle") ;
    private JSlider angle = new JSlider(); 

    private JPanel angle_pan = new JPanel() ;
    private JPanel zoom_pan = new JPanel() ;

    /**
     * Holds the tonnetz names in the same order as tonnetz_list. actionPerformed relies on that
     * order to turn the selected index into a tonnetz.
     */
    private JComboBox comboBox ;

	private JLabel text2 = new JLabel("Ajouter un label") ;

	private JPanel text_pan = new JPanel() ;
	private JTextField textField = new JTextField("") ;
    
    private PTonnetz widget ;
    
    // variables that contain the zoom and angle values read by the process
    private int angle_value=0 ;
    /**
     * Zoom slider value divided by 100, so the slider's 30 to 80 range gives 0.3 to 0.8.
     */
    private float zoom_value=1f ;
    
    /**
     * Hexa tonnetz first, then the heptatonic ones. Indices must stay aligned with tonnetz_names
     * and the combo box.
     */
    private ArrayList<PlanarUnfoldedTonnetz> tonnetz_list = new ArrayList<PlanarUnfoldedTonnetz>() ;
	private final JPanel panel = new JPanel();
	private final JPanel panel_1 = new JPanel();
	private final JRadioButton btnHex = new JRadioButton("Hexagon");
	private final JRadioButton btnCircle = new JRadioButton("Circle");
	private final JPanel panel_2 = new JPanel();
	private final ButtonGroup buttonGroup = new ButtonGroup();
	@SuppressWarnings("rawtypes")
	private final JComboBox comboBox_1;
	private final JPanel panel_3 = new JPanel();
	private final JLabel lblCentralNote = new JLabel("Central note");
	private final JLabel angleDisplay = new JLabel("Angle");
	private final JLabel zoomDisplay = new JLabel("New label");
	private final Component horizontalGlue = Box.createHorizontalGlue();
	private final Component verticalStrut = Box.createVerticalStrut(20);
	private final Component verticalStrut_1 = Box.createVerticalStrut(20);
	private final Component verticalStrut_2 = Box.createVerticalStrut(20);
	private final Component verticalStrut_3 = Box.createVerticalStrut(20);
	private final Component verticalStrut_4 = Box.createVerticalStrut(20);
	private final JCheckBox OctaveChk = new JCheckBox("Octave");
	private final Component horizontalGlue_1 = Box.createHorizontalGlue();
	private final Component horizontalGlue_2 = Box.createHorizontalGlue();
	private final JCheckBox chckbxInteractivePaths = new JCheckBox("Interactive Paths");
    
    /**
     * Constructor binding the panel to a PTonnetz widget
     * @param widget the PTonnetz 
     */
    public TonnetzParametersPanel(PTonnetz widget) {
    	this.widget = widget ;
    	
    	for (PlanarUnfoldedTonnetz t : UnfoldedSimplicialTonnetz.getZ12HexaTonnetzList())
    		tonnetz_list.add(t) ;
    	
    	// Adds 36 entries, three per root 0 to 11, in the order major, minor, Hminor. With n hexa
    	// entries, root 2 minor sits at index n + 7.
    	for (int i=0 ; i<12 ; i++) {
    		tonnetz_list.add(new HeptatonicUnfoldedTonnetz(new Scale(i,"major"))) ;
    		tonnetz_list.add(new HeptatonicUnfoldedTonnetz(new Scale(i,"minor"))) ;
    		tonnetz_list.add(new HeptatonicUnfoldedTonnetz(new Scale(i,"Hminor"))) ;
    	}
    	
        String[] tonnetz_names = new String[tonnetz_list.size()] ;
        for(int i=0 ; i<tonnetz_list.size() ; i++)
        	tonnetz_names[i]=tonnetz_list.get(i).toString() ;
    	
    	
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        add(verticalStrut_1);
        add(panel_1);
        
        panel_1.setLayout(new BoxLayout(panel_1, BoxLayout.X_AXIS));  
        
        // The listener is attached before setValue, so if the widget's zoom differs from the
        // slider's current value, stateChanged already fires, sends value/100 back to the widget
        // and refreshes. Values outside 30 to 80 are clamped by the slider model.
        zoom.setMinimum(30) ;
        zoom.setMaximum(80) ;
        panel_1.add(zoom_pan) ;
        zoom_pan.setLayout(new BoxLayout(zoom_pan, BoxLayout.X_AXIS));
        zoom_pan.add(zoom_text) ;
        zoom_pan.add(zoom) ;
        zoom.addChangeListener(this) ;
        zoom.setValue(widget.getZoom()) ;
        
        zoom_pan.add(zoomDisplay);
        panel_1.add(horizontalGlue);
        
        angle.setMinimum(0) ;
        angle.setMaximum(360) ;
        panel_1.add(angle_pan) ;
        angle_pan.setLayout(new BoxLayout(angle_pan, BoxLayout.X_AXIS));
        angle_pan.add(angle_text) ;
        angle_pan.add(angle) ;
        angle.addChangeListener(this) ;
        // Same pattern as zoom: the listener is registered first, so a changed initial value is
        // pushed back to the widget as radians.
        angle.setValue(widget.getAngle()) ;
        Dimension dim=new Dimension(100,30) ;
        angle.setPreferredSize(dim);
        angle_pan.add(angleDisplay);  
        
        add(verticalStrut_2);
        
        add(panel_3);
        panel_3.setLayout(new BoxLayout(panel_3, BoxLayout.X_AXIS));
        
        JLabel label = new JLabel("Tonnetz");
        panel_3.add(label) ;
        
        comboBox = new JComboBox(tonnetz_names) ;
        // Selects by matching toString text. If no name matches, the first entry stays selected.
        // Because the ActionListener is added afterwards, this initial selection does not call
        // setTonnetz.
        comboBox.setSelectedItem(widget.getTonnetz().toString()) ;
        panel_3.add(comboBox) ;
        
        panel_3.add(horizontalGlue_2);
        panel_3.add(lblCentralNote);
        
        String[] args={"A","Bb","B","C","C#","D","Eb","E","F","F#","G","G#"};
        comboBox_1 = new JComboBox(args);
        comboBox_1.setSelectedItem("C") ;
        panel_3.add(comboBox_1);
        
        comboBox.addActionListener(this) ;
        
        add(verticalStrut_4);
        
        add(panel_2);
        panel_2.setLayout(new BoxLayout(panel_2, BoxLayout.X_AXIS));
		
		buttonGroup.add(btnHex);
		panel_2.add(btnHex);
		
		buttonGroup.add(btnCircle);
		panel_2.add(btnCircle);
		
		panel_2.add(horizontalGlue_1);	
		panel_2.add(OctaveChk);
		
				// The radio state is set before the ActionListeners are attached, so initialising
				// it sends nothing to the widget. The ButtonGroup keeps exactly one of the two
				// selected.
				if(widget.isHexa())
					btnHex.setSelected(true) ;
				else
					btnCircle.setSelected(true) ;

				  btnHex.addActionListener(this) ;
				  btnCircle.addActionListener(this) ;

				  text_pan.setLayout(new BoxLayout(text_pan, BoxLayout.X_AXIS));
				  text2 = new JLabel("Label") ;
				  text_pan.add(text2) ;
				  text_pan.add(textField) ;
				  
				  // The text is set before the DocumentListener is registered, so the initial
				  // label is not echoed back to the widget.
				  textField.setText(widget.getText()) ;
				  textField.getDocument().addDocumentListener(this) ;
		
		add(verticalStrut);
				  
		textField.setColumns(15);
		add(text_pan);
		
		add(verticalStrut_3);
		
		// A ChangeListener on a check box fires on every button-model change, including rollover,
		// arm and press, not only selection. stateChanged therefore runs several times per click
		// and resends the current flag each time.
		OctaveChk.setSelected(widget.getOctave());
		chckbxInteractivePaths.setSelected(widget.isInPathsMode());
		panel_2.add(chckbxInteractivePaths);
				OctaveChk.addChangeListener(this);
				chckbxInteractivePaths.addChangeListener(this);
		
		updateDisplay();
    }
    
    /**
     * Shows the raw angle in degrees and the zoom as a ratio. For example, a slider value of 55
     * displays as "0.55 ".
     */
    private void updateDisplay() {
    	angleDisplay.setText(angle.getValue()+" ");
    	zoomDisplay.setText((float)zoom.getValue()/100f+" ");
    }

	// Slider and checkbox listener
	@Override
	public void stateChanged(ChangeEvent event) {
	    if(event.getSource()==zoom) {
	    	zoom_value=(float)zoom.getValue()/100f ;  	
	    	widget.setZoom(zoom_value) ;
	    } else if (event.getSource()==angle) {
	        angle_value=angle.getValue() ; 	
	        widget.setAngle(new Angle((float)Math.toRadians(angle_value))) ;
	    } else if (event.getSource()==OctaveChk) {
	    	widget.setOctave(OctaveChk.isSelected());
	    } else if (event.getSource() == this.chckbxInteractivePaths)
	    	widget.setInteractivePathsMode(chckbxInteractivePaths.isSelected());
	    updateDisplay();
		OSCPaperServer.refreshUI() ;
	}
	
	// combobox and radio button listener
	@Override
	public void actionPerformed(ActionEvent event) {
		// Uses the selected index, not the text, to pick the tonnetz, which depends on the list
		// and the names staying parallel.
		if(event.getSource()==comboBox) {
			widget.setTonnetz(tonnetz_list.get(((JComboBox)event.getSource()).getSelectedIndex())) ;
		} else if (event.getSource()==btnCircle || event.getSource()==btnHex) {
			// Either radio button sends the hexagon state. Selecting Circle sends false because
			// btnHex is then deselected.
			widget.setHexagonMode(this.btnHex.isSelected());
		}
		OSCPaperServer.refreshUI() ;
	}

	public boolean isHexa(){
		return btnHex.isSelected();
	}

	public String getText(){
		return textField.getText() ;
	}

	// Document listener
	@Override
	public void changedUpdate(DocumentEvent event) {
        widget.setText(textField.getText()) ;

	}
	
	@Override
	public void insertUpdate(DocumentEvent event) {
		changedUpdate(null) ;
	}
	
	@Override
	public void removeUpdate(DocumentEvent event) {
		changedUpdate(null) ;
	}
}
