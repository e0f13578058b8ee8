/*
 * Lists substrate tools as wrapped thumbnails that can be dragged as copies, and lets a
 * right-click load more tools from an extra package. Each tool is wrapped in a PWidgetThumb and
 * appended to the shared list model, whose elements setEnabled later casts back to PWidgetThumb.
 */
package fr.weldalor.insitu.papercomposer.ui;

import fr.weldalor.insitu.papercomposer.ui.dnd.DragAndDropAdapter;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateManager;
import fr.weldalor.insitu.papercomposer.ui.factories.PSubstrateTool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PSubstratessList extends JScrollPane implements ListSelectionListener {
	
	private JList list;	
	private DefaultListModel listModel = new DefaultListModel(); 
	
	public final static int WIDTH = 175;
	public static final Color BACK_COLOR = new Color(243,244,240);
	private DragAndDropAdapter dndAdapter;
	
	public PSubstratessList() {
						
		list = new JList(listModel);		
		list.setCellRenderer(new SubstrateListRenderer());	
		// Cells flow left to right and wrap; the width is fixed at 175 and the preferred height of
		// 0 leaves the height to the enclosing layout.
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);		
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setPreferredSize(new Dimension(WIDTH, 0));
		list.setBackground(BACK_COLOR);
		list.setVisibleRowCount(10);
		this.setViewportView(list);	
		list.addListSelectionListener(this);
		list.addMouseListener(new MousePackageLoaderListener());
		
		// The one adapter both recognises copy-drag gestures on the list and follows drag motion
		// through the default drag source.
		dndAdapter = new DragAndDropAdapter();	
		DragSource dragSource = DragSource.getDefaultDragSource(); 
		dragSource.createDefaultDragGestureRecognizer(list, DnDConstants.ACTION_COPY, dndAdapter);						
		dragSource.addDragSourceMotionListener(dndAdapter);
	}
		
	public void addWidgets(ArrayList<PSubstrateTool> widgetTools) {	
		for (PSubstrateTool widgetTool : widgetTools) {
			addWidget(new PWidgetThumb(widgetTool));
		}
	}
	
	public void addWidget(PWidgetThumb tool) {
		listModel.addElement(tool);
	}	
	
	/**
	 * The adapter and every thumbnail follow the list's enabled state; the cast assumes the model
	 * holds only PWidgetThumb elements.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		dndAdapter.setEnabled(enabled);
		for (Object comp : listModel.toArray()) {
			((PWidgetThumb)comp).setEnabled(enabled);
		}
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) { 
	}
	
	class MousePackageLoaderListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e)) {
				String [] extras = PSubstrateManager.getExtraPackages();
				// extras[0] is the preselected choice, so the extra package list must not be
				// empty.
				String s = (String) JOptionPane.showInputDialog( null,"Choose one package", "Choose a package", JOptionPane.QUESTION_MESSAGE, null, extras, extras[0]);			    			    			    			    
				// A cancelled dialog returns null and is ignored. Example: choosing "maps" loads
				// tools from fr.weldalor.insitu.project.maps.substrates and appends them after the
				// existing ones, so loading a package twice lists its tools twice.
				if ((s != null) && (s.length() > 0)) {			   			    
				    s = "fr.weldalor.insitu.project."+s+".substrates";
				    addWidgets(PSubstrateManager.getPSubstrateToolsFromPackage(s));
				}     
			}
		}
		
		@Override
		public void mouseEntered(MouseEvent arg0) {}

		@Override
		public void mouseExited(MouseEvent arg0) {}

		@Override
		public void mousePressed(MouseEvent arg0) {}

		@Override
		public void mouseReleased(MouseEvent arg0) {}
		
	}
}
