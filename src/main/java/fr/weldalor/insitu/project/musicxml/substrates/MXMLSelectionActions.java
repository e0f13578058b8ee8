/*
 * A palette substrate holding one icon button with command 0. When the button is tapped,
 * testButtonAction is called on every item currently in SelectorManager.selection. The constructor
 * lays the icon out in slot 0, drawScale re-lays icons out when the substrate's aspect flips, and
 * initLive registers the substrate as listener on its icons. Pen down, pen up and double taps are
 * ignored.
 */
package fr.weldalor.insitu.project.musicxml.substrates;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.PIconComponent;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.project.musicxml.interfaces.ISelectable;
import fr.weldalor.insitu.project.musicxml.misc.SelectorManager;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

public class MXMLSelectionActions extends PSubstrate implements PEventListener{
	
	private static final String DESCRIPTION = "MusicXml selection actions";
	private static transient String ICON_FILENAME="res/icons/musicxml-selection-icon.png";
	private static String testImg ="res/icons//deletion-icon.png";
	
	private PIconComponent testButton;
	
	/**
	 * nb is the number of equal slots along the strip and offset the gap before each one; both are
	 * static and shared by every instance.
	 */
	public static double nb = 1.0;
	public static double offset = 0.01;
	private boolean isHorizontal = true;
	
	public MXMLSelectionActions() {
		updateChilds();
	}
	
	
	/**
	 * Slot i spans i/nb+offset to (i+1)/nb along the main axis and 0.1 to 0.9 across it. With nb =
	 * 1, slot 0 starts at 0.01 with length 0.99.
	 */
	private Rectangle2D makeShapeScalableShape(int iconIndex) {
		if(isHorizontal)
			return new Rectangle2D.Double(iconIndex/nb+offset, 0.1, (1.0/nb)-offset, 0.8);
		else
			return new Rectangle2D.Double(0.1, iconIndex/nb+offset, 0.8, (1.0/nb)-offset);
	}

	private void updateChilds() {
		testButton = new PIconComponent(this, testImg);
		testButton.setCommande(0);
		testButton.setScalableShapeinMM(makeShapeScalableShape(0));
		addChild(testButton);
	}
	
	
	@Override
	public void drawScale(Graphics2D g2) {

		Rectangle2D bounds = this.getBoundsInPixels();
		
		// The layout flips only when the aspect disagrees with the current orientation, so square
		// bounds keep it as is.
		if ((bounds.getWidth() > bounds.getHeight() && !isHorizontal) || (bounds.getHeight() > bounds.getWidth() && isHorizontal)) {
			isHorizontal = !isHorizontal;
			
			// Only the icons take slots; the link zone child keeps its own shape.
			int slot = 0;
			for (int i = 0; i < getChildrenCount(); i++) {
				if (getChildAt(i) instanceof PIconComponent)
					getChildAt(i).setScalableShapeinMM(makeShapeScalableShape(slot++));
			}
		}
		
	}
	
	
	@Override
	public void initLive() {
		super.initLive();
		// Icons react to taps only after this registration.
		for (PComponent comp : getChildren()) {
			if (comp instanceof PIconComponent) {
				comp.addPEventListener(this);
			}
		}
	}
	
	
	
	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}


	public static String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public void penDown(PEvent e) {
	}

	@Override
	public void penUp(PEvent e) {
	}

	@Override
	public void penTapped(PEvent e) {
		if (e.getSource() instanceof PIconComponent) {
			PIconComponent comp = (PIconComponent)e.getSource();
			System.out.println(comp);
			// An empty selection does nothing, and a command other than 0 has no effect on any
			// item.
			for (ISelectable selectedItem : SelectorManager.selection) {
				if (comp.getCommande() == 0) {
					selectedItem.testButtonAction();
				}
			}
		}
	}

	@Override
	public void penDoubleTapped(PEvent e) {
	}


}
