/*
 * Swing panel that edits the axis settings of a ScaleDrawer: minimum, maximum and step for X and
 * Y, grid and label toggles per axis, and the Automatic and Paint Border flags. The constructor
 * copies the drawer's current values into the widgets with setValues and only then attaches
 * listeners. Clicks on the four axis check boxes or the Validate button run updateValues, which
 * parses every field, writes it back to the drawer and calls OSCPaperServer.refreshUI. Toggling
 * Automatic or Paint Border runs updateView, which pushes both flags, recomputes the scaling and
 * enables or disables the numeric fields, and then setValues reloads the widgets from the drawer.
 */
package fr.weldalor.insitu.paper.pui.substrates.parameterspanel;

import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.substrate.ScaleDrawer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

public class ScalePanel extends JPanel implements ActionListener, ItemListener {
	private final JFormattedTextField txt_x_min = new JFormattedTextField(new NumberFormatter());
	private final JFormattedTextField txt_x_max = new JFormattedTextField(new NumberFormatter());
	private final JLabel lblMinvalue = new JLabel("Min");
	private final JLabel lblMaxvalue = new JLabel("Max");
	private final JPanel panel_XValue = new JPanel();
	private final JPanel panel_YValue = new JPanel();
	private final JLabel lblMin = new JLabel("Min");
	private final JFormattedTextField txt_y_min = new JFormattedTextField(new NumberFormatter());
	private final JLabel lblMax = new JLabel("Max");
	private final JFormattedTextField txt_y_max = new JFormattedTextField(new NumberFormatter());
	private final JLabel lblX = new JLabel("X: ");
	private final JLabel lblY = new JLabel("Y: ");
	private final JLabel lblStep = new JLabel("Step:");
	private final JFormattedTextField txt_x_step = new JFormattedTextField(new NumberFormatter());
	private final JFormattedTextField txt_y_step = new JFormattedTextField(new NumberFormatter());
	private final JLabel label = new JLabel("Step:");
	/**
	 * Shared model. setValues reads it, while updateValues and updateView write to it, so the
	 * widgets only reflect it after setValues runs.
	 */
	private final ScaleDrawer drawer;
	private final JCheckBox chk_show_x = new JCheckBox("grid");
	private final JCheckBox chk_show_y = new JCheckBox("grid");
	private final JCheckBox chk_showlabel_x = new JCheckBox("labels");
	private final JCheckBox chk_showlabel_y = new JCheckBox("labels");
	/**
	 * Not final because the constructor changes it with setAlignOnBaseline before any layout
	 * happens.
	 */
	private FlowLayout fl_panel = new FlowLayout(FlowLayout.LEFT);
	private final JPanel panel = new JPanel(fl_panel);
	private final JCheckBox chckbxAutomatic = new JCheckBox("Automatic");
	private final JPanel panel_1 = new JPanel();
	private final JPanel panel_2 = new JPanel();
	private final JButton btnNewButton = new JButton("Validate");
	private final JCheckBox chckbxPaintBorder = new JCheckBox("Paint Border");


	/**
	 * Create the panel.
	 */
	public ScalePanel(ScaleDrawer drawer) {
		fl_panel.setAlignOnBaseline(true);
		this.drawer = drawer;
		setLayout(new BorderLayout(0, 0));
		
		add(panel, BorderLayout.NORTH);
		panel.add(chckbxAutomatic);
		
		panel.add(chckbxPaintBorder);	
		
		add(panel_1);
		panel_1.setLayout(new BorderLayout(0, 0));
		
		panel_1.add(panel_2);
		panel_2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		lblX.setFont(new Font("Lucida Grande", Font.BOLD, 14));
		panel_2.add(panel_XValue);
		
		txt_x_min.setColumns(4);
		
		txt_x_max.setColumns(4);
		
		lblStep.setFont(new Font("Lucida Grande", Font.BOLD, 14));
		
		txt_x_step.setColumns(4);
		panel_XValue.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		panel_XValue.add(lblX);
		
		panel_XValue.add(lblMinvalue);
		
		panel_XValue.add(txt_x_min);
		
		panel_XValue.add(lblMaxvalue);
		
		panel_XValue.add(txt_x_max);
		
		panel_XValue.add(lblStep);
		
		panel_XValue.add(txt_x_step);
		
		panel_XValue.add(chk_show_x);
		
		panel_XValue.add(chk_showlabel_x);
		
		lblY.setFont(new Font("Lucida Grande", Font.BOLD, 14));
		panel_2.add(panel_YValue);
		panel_YValue.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		panel_YValue.add(lblY);
		
		panel_YValue.add(lblMin);
		
		txt_y_min.setColumns(4);
		panel_YValue.add(txt_y_min);
		
		panel_YValue.add(lblMax);
		
		txt_y_max.setColumns(4);
		panel_YValue.add(txt_y_max);
		
		label.setFont(new Font("Lucida Grande", Font.BOLD, 14));
		panel_YValue.add(label);
		panel_YValue.add(txt_y_step);
		
		txt_y_step.setColumns(4);
		panel_YValue.add(chk_show_y);
		
		panel_YValue.add(chk_showlabel_y);
		panel_1.add(btnNewButton, BorderLayout.SOUTH);
	
		// Widgets are filled before any listener is attached, so the setSelected calls in
		// setValues cannot trigger updateView or updateValues during construction.
		setValues();
		
		chckbxAutomatic.addItemListener(this);
		chk_show_x.addActionListener(this);
		chk_showlabel_x.addActionListener(this);
		chk_show_y.addActionListener(this);
		chk_showlabel_y.addActionListener(this);
		btnNewButton.addActionListener(this);
		chckbxPaintBorder.addItemListener(this);
		
		setVisible(true);	
		
		// Applies the initial Automatic state. The drawer recomputes its scaling, and the numeric
		// fields start disabled when Automatic is on.
		updateView(chckbxAutomatic.isSelected());
	}

	/**
	 * The formatted fields take the drawer's numbers through setValue. The check boxes take its
	 * flags through setSelected, which can fire item events once listeners are attached.
	 */
	private void setValues() {
		txt_x_max.setValue(drawer.getMaxX());
		txt_x_min.setValue(drawer.getMinX());
		txt_y_min.setValue(drawer.getMinY());
		txt_y_max.setValue(drawer.getMaxY());
		txt_x_step.setValue(drawer.getStepX());
		txt_y_step.setValue(drawer.getStepY());
		chk_show_x.setSelected(drawer.isShowX());
		chk_show_y.setSelected(drawer.isShowY());
		chckbxAutomatic.setSelected(drawer.isAuto());
		chckbxPaintBorder.setSelected(drawer.isPaintBorder());
		chk_showlabel_x.setSelected(drawer.isShowLabelX());
		chk_showlabel_y.setSelected(drawer.isShowLabelY());
	}

	/**
	 * Shared by the four axis check boxes and the Validate button, so each of them commits every
	 * field, not only its own.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		updateValues();
	}
	
	/**
	 * Parses with the default-locale NumberFormat. A ParseException from any field jumps to the
	 * catch, which keeps the setters already run and skips the rest, including both steps. Max and
	 * min are written before the steps are read because the step floor below is computed from the
	 * drawer's stored range.
	 */
	public void updateValues() {
		try {
			drawer.setMaxX(NumberFormat.getNumberInstance().parse(txt_x_max.getText()).doubleValue());		
			drawer.setMaxY(NumberFormat.getNumberInstance().parse(txt_y_max.getText()).doubleValue());	
			drawer.setMinX(NumberFormat.getNumberInstance().parse(txt_x_min.getText()).doubleValue());	
			drawer.setMinY(NumberFormat.getNumberInstance().parse(txt_y_min.getText()).doubleValue());		
			drawer.setShowX(chk_show_x.isSelected());
			drawer.setShowY(chk_show_y.isSelected());
			drawer.setShowLabelX(chk_showlabel_x.isSelected());
			drawer.setShowLabelY(chk_showlabel_y.isSelected());
			drawer.setAuto(chckbxAutomatic.isSelected());
			drawer.setPaintBorder(chckbxPaintBorder.isSelected());
			
			double stepx = NumberFormat.getNumberInstance().parse(txt_x_step.getText()).doubleValue();
			double stepy = NumberFormat.getNumberInstance().parse(txt_y_step.getText()).doubleValue();
			
			// The step may not be smaller than a thousandth of the range. For example, with min 0
			// and max 10 the floor is 0.01, so an entered step of 0.001 becomes 0.01 and the field
			// shows "0.01". When max is below min, the floor is negative.
			if(stepx < (drawer.getMaxX() - drawer.getMinX())/1000.0) {
				stepx = (drawer.getMaxX() - drawer.getMinX())/1000.0;
				// Rewrites the field with Double's plain text, so the shown step matches the value
				// sent to the drawer.
				txt_x_step.setText(String.valueOf(stepx));
			}
			if(stepy < (drawer.getMaxY() - drawer.getMinY())/1000.0) {
				stepy = (drawer.getMaxY() - drawer.getMinY())/1000.0;
				txt_y_step.setText(String.valueOf(stepy));			
			}
			
			drawer.setStepX(stepx);
			drawer.setStepY(stepy);

		} catch (Exception e) {
			// unparsable input is ignored
		}
		// Outside the try, so the UI refreshes even when parsing stopped partway.
		OSCPaperServer.refreshUI();
	}

	/**
	 * Fires for both Automatic and Paint Border, on selection and on deselection alike. setValues
	 * then reloads the fields, so in automatic mode they show the range the drawer just computed.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		boolean selected = chckbxAutomatic.isSelected();
		updateView(selected);
		
		setValues();
	}

	/**
	 * The fields stay editable only in manual mode. updateScaling runs right after setAuto, so the
	 * new mode takes effect before setValues reads the results.
	 */
	private void updateView(boolean selected) {
		drawer.setAuto(selected);
		drawer.updateScaling();
		
		txt_x_max.setEnabled(!selected);
		txt_y_max.setEnabled(!selected);
		txt_x_min.setEnabled(!selected);
		txt_y_min.setEnabled(!selected);
		txt_x_step.setEnabled(!selected);
		txt_y_step.setEnabled(!selected);
		
		drawer.setPaintBorder(chckbxPaintBorder.isSelected());
	}

}
