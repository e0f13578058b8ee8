/*
 * Edits a ColorManager's color settings: a spinner picks a numbered theme and a trimmed
 * JColorChooser picks the fill color. Both widgets report through the single stateChanged method,
 * which updates the manager or the cached color and then calls updateView. updateView writes the
 * fill color into the manager, recolors the staff, scale and grid swatches from the manager's
 * current colors, and asks the OSC server to refresh. A theme change therefore shows in the
 * swatches as soon as it is made.
 */
package fr.weldalor.insitu.paper.pui.substrates.parameterspanel;

import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.substrate.ColorManager;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorPanel extends JPanel implements ChangeListener{

	private static final transient int PAN_WIDTH = 40;
	private static final transient int PAN_HEIGHT = 20;

	private ColorManager manager;

	private transient Color col;
	private transient int alpha;
	
	private transient JPanel staffPan = new JPanel(); 
	private transient JPanel scalePan = new JPanel(); 
	private transient JPanel gridPan = new JPanel(); 


	/**
	 * Create the panel.
	 */
	public ColorPanel(ColorManager manager) {
		setBorder(new EmptyBorder(5, 5, 5, 5));
		this.manager = manager;
		setLayout(new BorderLayout(0, 0));

		JPanel panel_3 = new JPanel();
		add(panel_3, BorderLayout.NORTH);
		panel_3.setLayout(new BoxLayout(panel_3, BoxLayout.X_AXIS));

		JPanel panel = new JPanel();
		panel_3.add(panel);
		panel.setLayout(new BorderLayout(0, 0));

		JLabel lblColorTheme = new JLabel("Color Theme");
		lblColorTheme.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(lblColorTheme, BorderLayout.NORTH);

		// THEME

		JPanel panel_1 = new JPanel();
		panel.add(panel_1, BorderLayout.SOUTH);
		JSpinner spinner = new JSpinner();
		panel_1.add(spinner);
		// The model accepts themes 1 to 9 in steps of 1; SpinnerNumberModel throws
		// IllegalArgumentException if the manager's current theme lies outside that range.
		spinner.setModel(new SpinnerNumberModel(manager.getTheme(), 1, 9, 1));

		JLabel lblStaff = new JLabel("Staff");
		panel_1.add(lblStaff);

		panel_1.add(staffPan);
		staffPan.setSize(PAN_WIDTH, PAN_HEIGHT);
				
		JLabel label = new JLabel("Scale");
		panel_1.add(label);
		
		panel_1.add(scalePan);
		scalePan.setSize(PAN_WIDTH, PAN_HEIGHT);
		
		JLabel lblGrid = new JLabel("Grid");
		panel_1.add(lblGrid);

		panel_1.add(gridPan);
		gridPan.setSize(PAN_WIDTH, PAN_HEIGHT);

		spinner.addChangeListener(this);

		// COLOR PICKER
		
		JPanel colorPicker = new JPanel();
		add(colorPicker, BorderLayout.CENTER);
		JColorChooser color = new JColorChooser();

		// Only the chooser's second default panel is kept, and an empty JPanel replaces the
		// preview, so the picker shows that single panel with no preview area.
		AbstractColorChooserPanel[] choosers = new AbstractColorChooserPanel[1];
		choosers[0] = color.getChooserPanels()[1];
		colorPicker.setLayout(new BorderLayout(0, 0));
		// The cached color starts from the manager's fill color, so the first updateView writes
		// back the color the manager already had.
		col = manager.FILL_COLOR; 
		color.setColor(col);
		
		JLabel lblFillColor = new JLabel("Fill Color");
		lblFillColor.setHorizontalAlignment(SwingConstants.LEFT);
		colorPicker.add(lblFillColor, BorderLayout.NORTH);
		
		color.setChooserPanels(choosers);
		color.setPreviewPanel(new JPanel());

		color.getSelectionModel().addChangeListener(this);
		colorPicker.add(color);
		
		// Runs once at construction to paint the three swatches, since no change event has fired
		// yet.
		updateView();
	}

	public void updateView() {
		manager.FILL_COLOR = new Color(col.getRed(), col.getGreen(), col.getBlue(), alpha);
		manager.FILL_COLOR = col;
		scalePan.setBackground(manager.SCALE_COLOR);
		staffPan.setBackground(manager.STAFF_COLOR);
		gridPan.setBackground(manager.GRID_COLOR);
		repaint();
		
		OSCPaperServer.refreshUI();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The event's source decides which value changed; whichever branch runs, updateView
		// follows so the manager and swatches are refreshed.
		if (e.getSource() instanceof JSpinner){
			JSpinner spi = (JSpinner)e.getSource();
			int theme = ((Number)spi.getValue()).intValue();
			manager.setTheme(theme);
		} else if (e.getSource() instanceof JSlider){
			JSlider slider = (JSlider)e.getSource();
			alpha = slider.getValue();
		} else if (e.getSource() instanceof ColorSelectionModel){
			ColorSelectionModel model = (ColorSelectionModel) e.getSource();
			col = model.getSelectedColor();
		} 
		updateView();
	}
}
