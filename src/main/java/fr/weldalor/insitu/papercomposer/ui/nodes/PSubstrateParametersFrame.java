/*
 * Shows a substrate's settings in a window with tabs for scale, color and triggers, plus a
 * parameters tab when the substrate enables it. A static counter of frames not yet disposed
 * offsets each new window so windows cascade, and dispose decrements it.
 */
package fr.weldalor.insitu.papercomposer.ui.nodes;

import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.parameterspanel.TriggerPanel;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PSubstrateParametersFrame extends JFrame
{
	
    JTabbedPane tabbedPan;
    public JPanel componentsPanel = new JPanel();
    public JButton btnOk = new JButton("OK");
    private static int instances = 0;

    

    public PSubstrateParametersFrame(PSubstrate widget)
    {
        super(widget.getAddress()+" parameters");
        instances++;
        // Each frame sits 30 pixels further down and right than the last: the first at (130,130),
        // the second at (160,160), each 600 by 400.
        this.setBounds(100 + 30*instances, 100 + 30*instances, 600, 400);

        tabbedPan = new JTabbedPane();
        
        this.getContentPane().add(tabbedPan);
        if (widget.enableParamFrame())
        	tabbedPan.add("Parameters", widget.getParametersPanel());
        tabbedPan.add("Scale", widget.getScalePanel());
        tabbedPan.add("Color", widget.getColorPanel());
        tabbedPan.add("OSC & Triggers", new TriggerPanel(widget.getTriggerManager()));
    
    }
    
    @Override
    public void dispose() {
    	// Lowering the count lets the next frame reuse this frame's offset.
    	instances--;
    	super.dispose();
    }
    
    
}
