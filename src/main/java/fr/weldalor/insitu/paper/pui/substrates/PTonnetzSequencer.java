/*
 * Strip substrate that links to PTonnetz substrates and splits its width into eight equal record
 * and play areas. drawScale rebuilds those areas on every call and paints them only when given a
 * graphics context. initLive calls it with null to build them. The static areas list is shared by
 * all instances and reset in initLive.
 */
package fr.weldalor.insitu.paper.pui.substrates;

import fr.weldalor.insitu.paper.pui.components.tonnetz.PRecordPlayArea;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PAutoLinkSubstrate;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class PTonnetzSequencer extends PAutoLinkSubstrate {

	
	private static final String ICON_FILENAME = "res/icons/assembly-icon.png";
	private static final String DESCRIPTION = "Tonnetz Sequencer";
	private static int pCount = 0;

	protected static int DEFAULT_HEIGHT = 30;
	protected static int DEFAULT_WIDTH = 400;
	
	/**
	 * Static, so one list serves every sequencer; each initLive replaces it with an empty one.
	 */
	public transient static ArrayList<PRecordPlayArea> areas = new ArrayList<PRecordPlayArea>();


	public PTonnetzSequencer() {
		pCount++;
		pinstance = pCount;
		this.address = "/Tonnetz Sequencer"+String.valueOf(pCount);
		init(0, 0);
	}

	@Override
	public void init(int x, int y) {
		// Default 400 by 30 pixel box centred on (x, y), stored in millimetres.
		shape = new Rectangle2D.Double(UnitConverter
				.fromPixelsToMM(x - DEFAULT_WIDTH / 2), UnitConverter
				.fromPixelsToMM(y - DEFAULT_HEIGHT / 2), UnitConverter
				.fromPixelsToMM(DEFAULT_WIDTH), UnitConverter
				.fromPixelsToMM(DEFAULT_HEIGHT));
	}

	@Override
	public void initLive() {		
		super.initLive();
		areas = new ArrayList<PRecordPlayArea>();
		updateLinkedWidgets();
		// A null graphics context builds the areas without painting them.
		drawScale(null);
	}

	@Override
	public boolean acceptThisPWidget(PAttachableSubstrate widget) {
		return widget instanceof PTonnetz;
	}

	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}

	public static String getDescription() {
		return DESCRIPTION;
	}


	protected void drawScale(Graphics2D g2) {
		children.clear();
		addChild(this.linkZone);
		int imax = 8;
		for ( int i =0;i<imax;i++){
			PRecordPlayArea area = new PRecordPlayArea(this);
			Rectangle2D bounds = getBoundsInMM();
			// Area i covers one eighth of the width, starting at i times that eighth and relative
			// to the substrate; with an 80 mm width, area 3 spans 30 to 40 mm.
			Rectangle2D b = new Rectangle2D.Double(i*bounds.getWidth()/imax, 0, bounds.getWidth()/imax, bounds.getHeight());
			area.setRelativeShapeinMM(b);
			addChild(area);
			if(g2!=null)
				area.paintOnScreen(g2);
		}
		updateLinkedWidgets();	
	}
}
