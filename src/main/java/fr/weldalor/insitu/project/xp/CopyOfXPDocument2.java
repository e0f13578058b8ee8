/*
 * Builds a five-part experiment document in which each part gets a top page (calibration image,
 * axis overlay, selection player, structure lines) and a bottom page (handwritten score, four
 * curve graphs, selection player). The constructor first makes sure the backing file exists and
 * assigns it. It then creates five curves and registers them with the shared OSC data manager, and
 * passes the manager's data to the composer. Only after that does it lay out the substrates. Each
 * substrate goes through setSubstrateProperties, which sets its size, its optional curve and its
 * time axis for that part.
 */
package fr.weldalor.insitu.project.xp;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PCurve;
import fr.weldalor.insitu.paper.data.subtypes.PPointList;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PGraphBpf;
import fr.weldalor.insitu.paper.pui.substrates.PImage;
import fr.weldalor.insitu.paper.pui.substrates.PScoreHandWritten;
import fr.weldalor.insitu.paper.pui.substrates.PSelectionPlayer;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;

import javax.print.attribute.standard.MediaSize;

/**
 * Document used for the experiment
 * 
 * 
 *
 */

public class CopyOfXPDocument2 extends PDocument {

	/**
	 * Number of parts; part i uses two pages, the top at index 2*i and the bottom at 2*i+1, so the
	 * five parts fill pages 0 through 9.
	 */
	private final static int NBPAGES = 5;
	
	/**
	 * Created by populateDatas. The bottom page binds amp1, freq3, q3 and amp3 to graphs, while
	 * freq1 is only registered with the data manager.
	 */
	public PCurve d_freq1, d_amp1, d_freq3, d_q3, d_amp3;

	public CopyOfXPDocument2() {
		super(false, MediaSize.ISO.A4, 1, 10, true);

		
		File f = new File("./sheets/xp.pdoc");
		
		// Creates an empty file when it is missing, so setFile gets an existing path; a failed
		// creation is only printed and construction goes on.
		if(!f.exists()) { try { f.createNewFile(); } catch (IOException e) { e.printStackTrace(); } }
		
		this.setFile(f);
		
		// populate
		populateDatas();
		
		// set datatypes into server
		OSCPaperServer.getOscPaperComposer().setDatas(OSCPaperServer.getOscDataManager().getDatas());

		// Must run after populateDatas: setSubstrateProperties only attaches data when the curve
		// field is non-null, so building first would leave the graphs without curves.
		createSubstrates();
				
	}
	
	/**
	 * Create top and bottom substrates for each part
	 */
	private void createSubstrates() {
		for(int i = 0; i < NBPAGES; i++) {

			double offset = 10;
			double x_min = offset;
			// Width is read from the first child, so every page uses the same 10 mm side margins;
			// on a 210 mm wide page x runs from 10 to 200 and width is 190.
			double x_max = getChildAt(0).getWidthInMM() - offset ;
			double width = x_max - x_min;
			double staff_offset = 8;
			
			// Starting point
			double t_start = 0;
			double t_end = 22000;
			
			// Part 0 shows the whole 0–22000 range, and every other part shows one fifth of it:
			// i=1 gives 4400–8800, i=4 gives 17600–22000.
			if(i != 0) 	{
				t_start = 4400 *i;
				t_end = t_start+4400;
			}
						
			createTopPage(i, x_min, width, staff_offset, t_start, t_end);
			
			createBottomPage(i, x_min, width, staff_offset, t_start, t_end);
		}
	}

	/**
	 * Create top substrates (categories)
	 * @param i
	 * @param x_min
	 * @param width
	 * @param staff_offset
	 * @param t_start
	 * @param t_end
	 */
	private void createTopPage(int i, double x_min, double width, double staff_offset, double t_start, double t_end) {
		// getting Top Page
		PPage p = getPage(2*i);
		p.enableSoundWidget(false);

		// size for the score
		int step_X = 2000;
		
		// Finer x steps for the zoomed parts: a 4400 span in steps of 200 gives 22 steps, against
		// 11 steps of 2000 over the full 22000 of part 0.
		if(i != 0) step_X = 200;
		
		double y = 8;
		double h = 7;
		
		// add printer for first page only
		if(i == 0) {
			// Only the first part gets the printer strip, a 7 mm band above the image, indented by
			// the staff offset like the substrates below.
			PExpanderPrinter printer = new PExpanderPrinter();
			printer.setParent(p);
			Rectangle2D r = new Rectangle2D.Double(x_min + staff_offset, y, width - staff_offset, h);
			printer.setShapeInMM(r);
			p.addChild(printer);
		}
		
		// add image as first substrate for calibration
		PImage img = new PImage();
		img.setParent(p);
		String filename = (new StringBuilder(ConfigurationXP.IMAGES_FOLDER).append("/seq_").append(i).append(".png")).toString();
		img.loadDataFromFile(new File(filename));

		// Vertical layout moves down by the previous height, so the image starts at y=15 and is 60
		// mm tall.
		y += h;
		h = 60;
		Rectangle2D r = new Rectangle2D.Double(x_min, y, width, h);
		img.setShapeInMM(r);
		p.addChild(img);
		
		// draw axis
		x_min += staff_offset;
		// From here on x_min and width are indented by the staff offset, matching the bottom page,
		// while the image above keeps the full width.
		width -= staff_offset;
		
		PImage axisImg = new PImage();
		
		axisImg.loadDataFromFile(null);
		axisImg.setParent(p);
		r = new Rectangle2D.Double(x_min, y, width, h);
		
		axisImg.getScaleDrawer().setShowX(true);
		axisImg.getScaleDrawer().setShowY(true);

		setSubstrateProperties(t_start, t_end, step_X, p, r, axisImg, null);

		// Reverses the children added so far, so the axis image comes before the calibration image
		// (and before the printer on part 0); the player and structure added later keep insertion
		// order.
		Collections.reverse(p.getChildren());
		
		// Selection player
		PSelectionPlayer player = new PSelectionPlayer();
		
		y += h;
		h = 10;
		
		r = new Rectangle2D.Double(x_min, y, width, h);
		
		setSubstrateProperties(t_start, t_end, step_X, p, r, player, null);
		
		// add structure
		PStructure struct = new PStructure();
		
		// Leaves a 25 mm gap under the player: the player sits at y=75 with h=10, so the structure
		// starts at y=110.
		y = y + h + 25;
		h = 30;

		r = new Rectangle2D.Double(x_min, y, width, h);

		setSubstrateProperties(t_start, t_end, step_X, p, r, struct, null);

	}
	
	/**
	 * Create bottom substrates (params)
	 * @param i
	 * @param x_min
	 * @param width
	 * @param staff_offset
	 * @param t_start
	 * @param t_end
	 */
	private void createBottomPage(int i, double x_min, double width, double staff_offset, double t_start, double t_end) {
		// getting Bottom Page
		PPage p = getPage(2*i+1);
		p.enableSoundWidget(false);

		// size for the score
		int step_X = 2000;
		
		if(i != 0) step_X = 200;
		
		// Every bottom substrate is indented by the staff offset, as on the top page.
		x_min += staff_offset;
		width -= staff_offset;
				
		// add Score
		PScoreHandWritten score1 = new PScoreHandWritten();
		
		double y = 10;
		double h = 15;
		
		Rectangle2D r = new Rectangle2D.Double(x_min, y, width, h);

		setSubstrateProperties(t_start, t_end, step_X, p, r, score1, null);
		
		// amp1
		PGraphBpf amp1 = new PGraphBpf();
		
		// Gaps of 8 mm inside a group and 25 mm between groups give y = 10, 33, 74, 112, 140 and
		// 181 for the score, amp1, freq3, q3, amp3 and the player.
		y = y + h + 8;
		h = 16;
		r = new Rectangle2D.Double(x_min, y, width, h);
		
		setSubstrateProperties(t_start, t_end, step_X, p, r, amp1, d_amp1);
		
		// freq3
		PGraphBpf freq3 = new PGraphBpf();
		
		y = y + h + 25;
		h = 30;
		r = new Rectangle2D.Double(x_min, y, width, h);

		setSubstrateProperties(t_start, t_end, step_X, p, r, freq3, d_freq3);
		
		// q3
		PGraphBpf q3 = new PGraphBpf();
		
		y = y + h + 8;
		h = 20;
		r = new Rectangle2D.Double(x_min, y, width, h);

		setSubstrateProperties(t_start, t_end, step_X, p, r, q3, d_q3);

		// amp3
		PGraphBpf amp3 = new PGraphBpf();
		
		y = y + h + 8;
		h = 16;
		r = new Rectangle2D.Double(x_min, y, width, h);

		setSubstrateProperties(t_start, t_end, step_X, p, r, amp3, d_amp3);

		// Selection player
		PSelectionPlayer player = new PSelectionPlayer();
		
		y = y + h + 25;
		h = 10;

		r = new Rectangle2D.Double(x_min, y, width, h);

		setSubstrateProperties(t_start, t_end, step_X, p, r, player, null);

	}
	
	/**
	 * Shared setup for every substrate: parent, shape, optional curve, an x transform built from
	 * the part's t_start and t_end, and fixed step sizes, then it is added to the page.
	 */
	private void setSubstrateProperties(double t_start, double t_end, int step, PPage p, Rectangle2D r, PSubstrate s, PData d) {
		s.setParent(p);
		s.setShapeInMM(r);
		if(d != null) s.setPData(d);

		s.getScaleDrawer().setAuto(false);

		s.setXTransform(new XCoordinatesTransform(s, t_start, t_end));
		s.getScaleDrawer().setStepX(step);

		// The y step is one tenth of the gap between the value at the substrate's minimum y and
		// the y transform's reference value. It is read after the shape and data are set.
		BigDecimal step_y = new BigDecimal((s.getYTransform().getValueFromPosition(s.getMinYInMM())-s.getYTransform().getReferenceValue())/10);
		s.getScaleDrawer().setStepY(step_y.doubleValue());
		
		p.addChild(s);
	}
		
	/**
	 * Registers five curves with the shared data manager, each with x from 0 to 22000 to match
	 * part 0's time span. The y ranges are 36–73 for both freq curves, 0–1 for both amp curves and
	 * 0.5–25 for q3.
	 */
	private void populateDatas() {
		// pcurve freq
		PPointList freq1_p = new PPointList();
		freq1_p.setXmin(0);
		freq1_p.setXmax(22000);
		freq1_p.setYmin(36);
		freq1_p.setYmax(73);
		
		d_freq1 = new PCurve(freq1_p);
		d_freq1.setId("freq1");
		
		OSCPaperServer.getOscDataManager().addPData(d_freq1);
		
		// pcurve amp
		PPointList amp1_p = new PPointList();
		amp1_p.setXmin(0);
		amp1_p.setXmax(22000);
		amp1_p.setYmin(0);
		amp1_p.setYmax(1);
		
		d_amp1 = new PCurve(amp1_p);
		d_amp1.setId("amp1");

		OSCPaperServer.getOscDataManager().addPData(d_amp1);

		PPointList freq3_p = new PPointList();
		freq3_p.setXmin(0);
		freq3_p.setXmax(22000);
		freq3_p.setYmin(36);
		freq3_p.setYmax(73);
		
		d_freq3 = new PCurve(freq3_p);
		d_freq3.setId("freq3");
		
		OSCPaperServer.getOscDataManager().addPData(d_freq3);
		
		PPointList q3_p = new PPointList();
		q3_p.setXmin(0);
		q3_p.setXmax(22000);
		q3_p.setYmin(0.5);
		q3_p.setYmax(25);
		
		d_q3 = new PCurve(q3_p);
		d_q3.setId("q3");
		
		OSCPaperServer.getOscDataManager().addPData(d_q3);
		
		PPointList amp3_p = new PPointList();
		amp3_p.setXmin(0);
		amp3_p.setXmax(22000);
		amp3_p.setYmin(0);
		amp3_p.setYmax(1);
		
		d_amp3 = new PCurve(amp3_p);
		d_amp3.setId("amp3");

		OSCPaperServer.getOscDataManager().addPData(d_amp3);

	}

}
