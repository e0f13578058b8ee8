/*
 * Builds an A4 paper interface on pages 0 to 13 around curves and a chord sequence shared over
 * OSC. The constructor binds the sheet file, creates and registers the data, and passes the data
 * manager's data to the OSC composer. It then lays out six top/bottom page pairs, a whole-range
 * page 13 and a tutorial on page 12. Both layouts need populateDatas to run first, because
 * substrates are bound to the public data fields. setSubstrateProperties is the common path that
 * attaches each substrate to its page, time window and grid, and setRangeForLastPage later changes
 * the window of page 13.
 */
package fr.weldalor.insitu.project.xp;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PChordSeq;
import fr.weldalor.insitu.paper.data.datatypes.PCurve;
import fr.weldalor.insitu.paper.data.subtypes.PPointList;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PButton;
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

public class XPDocument2 extends PDocument {

	private static final int NBPAGES = 6;
	
	/**
	 * Shared data, null until populateDatas; bound to substrates on the pair pages, on page 13 and
	 * on the tutorial page.
	 */
	public PCurve d_freq1;
	public PCurve d_amp1;
	public PCurve d_freq3;
	public PCurve d_amp3;
	public PChordSeq d_seq1;
	
	
	public XPDocument2() {
		super(false,MediaSize.ISO.A4,1,15, true);
		
		// Check if there is already a sheet for datas or not
		// Eventually try to create a sheet record
		File f = new File("./sheets/xp.pdoc");
		// Created empty only when absent; an IOException is printed and the path is still used.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.setFile(f);
		populateDatas();
		
		
		OSCPaperServer.getOscPaperComposer().setDatas(OSCPaperServer.getOscDataManager().getDatas());

		createSubstrates();
		
		// Runs last: it relies on d_seq1 and d_amp1, and it fills page 12, which the pair loop
		// (pages 0–11) and page 13 leave free.
		createTutoPage();
	}
	
	private void createTutoPage() {
		PPage p = this.getPage(12);
		p.enableSoundWidget(false);
		PImage img = new PImage();
		img.setParent(p);
		String filename  = new StringBuilder().append("./xp/Tuto2.png").toString();
		img.loadDataFromFile(new File(filename));
		img.getScaleDrawer().setPaintBorder(false);
		Rectangle2D r = new Rectangle2D.Double(10,8,260,180);
		img.setShapeInMM(r);
		p.addChild(img);
		
		PButton print = new PButton();
		print.setParent(p);
		print.setMessage("print");
		r = new Rectangle2D.Double(220,180,50,10);
		print.setShapeInMM(r);
		p.addChild(print);
		
		// The tutorial substrates sit over the image at fixed positions, with a 0–4000 window and
		// a grid step of 400, which gives ten divisions.
		double x_min = 30;
		double width = 170;
		// Score
		PScoreHandWritten score1 = new PScoreHandWritten();
		r = new Rectangle2D.Double(x_min,63,width,22.5);
		setSubstrateProperties(0,4000,400,p,r,score1,d_seq1);

		// Amp 1
		PGraphBpf bpf1 = new PGraphBpf();
		r = new Rectangle2D.Double(x_min,95,width,20);
		setSubstrateProperties(0,4000,400,p,r,bpf1,d_amp1);
		
		
		// Selection Player
		PSelectionPlayer player = new PSelectionPlayer();
		r = new Rectangle2D.Double(x_min,124,width,12);
		// At this point the children are image, button, score, bpf, player; the reversal below
		// puts the background image last.
		setSubstrateProperties(0,4000,400,p,r,player,null);
		
		// Reverse the order of the page's children
		Collections.reverse(p.getChildren());
		
	}
	
	private void createSubstrates() {
		
		// One horizontal frame, with 10 mm margins on the first child's width, is shared by every
		// page.
		double offset = 10;
		double x_min = offset;
		double x_max = this.getChildAt(0).getWidthInMM() - offset;
		double width = x_max - x_min;
		double staff_offset = 8;
		
		
		double t_start = 0;
		double t_end = 22000;
		
		for(int i=0;i<NBPAGES;i++){
			
			// Pair 0 keeps the full 0–22000 window; pair i ≥ 1 starts at 4400*(i-1) and is 4400
			// wide, so pairs 1–5 tile 0–22000: i=1 gives 0–4400 and i=5 gives 17600–22000.
			if(i!=0) {
				t_start = 4400*(i-1);
				t_end = t_start + 4400;
			}
			
			// Top Page
			createTopPage(2*i,x_min,width,staff_offset,t_start,t_end);
			
			
			// Bottom Page
			createBottomPage(2*i+1,x_min,width,staff_offset,t_start,t_end);

		}		 
		// Last page, covering the whole time range
		createBottomPage(2*NBPAGES+1,x_min,width,staff_offset,0,22000);

	}
	
	private void createTopPage(int i, double x_min, double width, double staff_offset,double t_start,double t_end) {
		// Here i is the page index (0, 2, …, 10), not the pair index, so the tests below single
		// out page 0.
		PPage p = this.getPage(i); 
		p.enableSoundWidget(false);

		// Step_X for grid behind
		int step_X = 2000;
		// Page 0 shows the whole range, so its grid steps by 2000; the sliced pages step by 200.
		if(i!=0) step_X=200; 

		double y = 8;
		double h = 5;

		if(i==0) {
			// Music Interval
			PExpanderPrinter printer = new PExpanderPrinter();
			printer.setParent(p);
			Rectangle2D r = new Rectangle2D.Double(x_min + staff_offset,y,width - staff_offset,h);
			printer.setShapeInMM(r);
			p.addChild(printer);
		}
		
		
		PImage img = new PImage();
		img.setParent(p);
		// i/2 maps the page back to its pair: page 0 gives seq_0.png and page 10 gives seq_5.png.
		// The image is placed at y = 8+5 = 13 mm, 60 mm tall, over the full width.
		String filename  = new StringBuilder().append("./xp/merge/seq_").append(i/2).append(".png").toString();
		img.loadDataFromFile(new File(filename));
		y += h;
		h = 60;
		Rectangle2D r = new Rectangle2D.Double(x_min,y,width,h);
		img.setShapeInMM(r);
		p.addChild(img);
		
		x_min += staff_offset;
		width -= staff_offset;
		
		
		// Empty image showing the scales over the sequence image
		PImage image2 = new PImage();
		// An image with no data over the same band, inset by staff_offset, draws only the X and Y
		// scales for the pair's window.
		image2.loadDataFromFile(null);
		image2.setParent(p);
		r = new Rectangle2D.Double(x_min,y,width,h);
		image2.getScaleDrawer().setShowX(true);
		image2.getScaleDrawer().setShowY(true);
		setSubstrateProperties(t_start, t_end, step_X, p, r,image2,null);
		// Reverses the children present so far, so the scale overlay (added last) comes before the
		// sequence image and, on page 0, before the printer; substrates added later are appended
		// after them.
		Collections.reverse(p.getChildren());
		
		
		// Selection Player
		PSelectionPlayer player = new PSelectionPlayer();
		y += h;
		h = 15;
		r = new Rectangle2D.Double(x_min,y,width,h);
		setSubstrateProperties(t_start, t_end, step_X, p, r,player,null);
		
		// Structure
		PStructure struct = new PStructure();
		// The structure strip sits at 73+15+25 = 113 mm, below the player, which starts at 73 mm.
		y += h + 25;
		h = 30;
		r = new Rectangle2D.Double(x_min,y,width,h);
		setSubstrateProperties(t_start, t_end, step_X, p, r,struct,null);

	}
	
	private void createBottomPage(int i, double x_min, double width, double staff_offset,double t_start,double t_end) {
		PPage p = this.getPage(i); 
		p.enableSoundWidget(false);
		
		// Step_X for grid behind
		int step_X = 2000;
		// Pages 1 and 13 show the full 0–22000 window and get the coarse 2000 step; the other
		// bottom pages use 200.
		if((i!=1) && (i!=NBPAGES*2+1)) step_X=200; 
		
		x_min += staff_offset;
		width -= staff_offset;
		
		// BPF Frequency 3
		PGraphBpf freq3 = new PGraphBpf();
		double y = 10;
		double h = 50.8;
		Rectangle2D r = new Rectangle2D.Double(x_min,y,width,h);
		setSubstrateProperties(t_start, t_end, step_X, p, r,freq3,d_freq3);
		// Replaces the Y step that setSubstrateProperties has just derived.
		freq3.getScaleDrawer().setStepY(50.0);
		

		// BPF Amplitude 3
		PGraphBpf amp3 = new PGraphBpf();
		// Stacked with fixed gaps: amp3 at 68.8 mm, score at 114.8 mm, amp1 at 145.8 mm and the
		// player at 183.8 mm, whose bottom edge is at 198.8 mm.
		y += h + 8;
		h = 26;
		r = new Rectangle2D.Double(x_min,y,width,h);
		setSubstrateProperties(t_start, t_end, step_X, p, r,amp3,d_amp3);
		
		// Score
		PScoreHandWritten score1 = new PScoreHandWritten();
		y += h + 20;
		h = 23;
		r = new Rectangle2D.Double(x_min,y,width,h);
		setSubstrateProperties(t_start, t_end, step_X, p, r,score1,d_seq1);


		// Amp 1
		PGraphBpf amp1 = new PGraphBpf();
		y += h + 8;
		h = 26;
		r = new Rectangle2D.Double(x_min,y,width,h);
		setSubstrateProperties(t_start, t_end, step_X, p, r,amp1,d_amp1);
		
		
		
		// Selection Player
		PSelectionPlayer player = new PSelectionPlayer();
		y += h + 12;
		h = 15;
		r = new Rectangle2D.Double(x_min,y,width,h);
		setSubstrateProperties(t_start, t_end, step_X, p, r,player,null);
		
		
		
		
	}
	
	/**
	 * Initialise a substrate with some data (coordinates, parent , ...)
	 * @param s The substrate
	 * @param t_start Time of the start
	 * @param t_end Time of the end
	 * @param step Step of the grid
	 * @param p Parent page
	 * @param r Rectangle shape of the substrate
	 * @param d PData to associate with the substrate
	 */
	private void setSubstrateProperties(double t_start,double t_end,int step, PPage p, Rectangle2D r,PSubstrate s, PData d) {
		// Shape and data are set before the Y step is derived, so the step comes from whatever Y
		// transform the substrate holds at that point; the child is added to the page last.
		s.setParent(p);
		s.setShapeInMM(r);
		
		if(d!=null) s.setPData(d);
		s.getScaleDrawer().setAuto(false);
		
		// default transforms
		s.setXTransform(new XCoordinatesTransform(s,t_start,t_end));

		s.getScaleDrawer().setStepX(step);
		// The Y step is a tenth of the gap between the value at the substrate's minimum Y position
		// and the Y reference value, which gives ten grid divisions; e.g. a value of 1 against a
		// reference of 0 gives 0.1.
		BigDecimal step_y = new BigDecimal((s.getYTransform().getValueFromPosition(s.getMinYInMM()) - s.getYTransform().getReferenceValue()) / 10.0);
		s.getScaleDrawer().setStepY(step_y.doubleValue());
		
		
		p.addChild(s);
	}
	
	private void populateDatas() {
		// Amplitude 1
		PPointList amp1_p = new PPointList();
		amp1_p.setXmin(0);
		amp1_p.setXmax(22000);
		amp1_p.setYmin(0);
		amp1_p.setYmax(1);
		d_amp1 = new PCurve(amp1_p);
		d_amp1.setId("amp1");
		OSCPaperServer.getOscDataManager().addPData(d_amp1);
		
		// Frequency 3
		PPointList freq3_p = new PPointList();
		freq3_p.setXmin(0);
		freq3_p.setXmax(22000);
		freq3_p.setYmin(-1200);
		freq3_p.setYmax(1200);
		d_freq3 = new PCurve(freq3_p);
		d_freq3.setId("freq3");
		OSCPaperServer.getOscDataManager().addPData(d_freq3);
		
		
		// Amplitude 3
		PPointList amp3_p = new PPointList();
		amp3_p.setXmin(0);
		amp3_p.setXmax(22000);
		amp3_p.setYmin(0);
		amp3_p.setYmax(1);
		d_amp3 = new PCurve(amp3_p);
		d_amp3.setId("amp3");
		OSCPaperServer.getOscDataManager().addPData(d_amp3);

		//Music Score, initialised with one note
		d_seq1 = new PChordSeq();
		d_seq1.setId("seq1");
		d_seq1.addNote(4000, 23000, 100);
		OSCPaperServer.getOscDataManager().addPData(d_seq1);
		
	}
	
	
	/**
	 * Sets the time range of all the substrates on the last page and updates their grid.
	 * @param start Time of the start
	 * @param end Time of the end
	 */
	public void setRangeForLastPage(int start, int end) {
		// Page 13 is the whole-range page built at the end of createSubstrates; children that are
		// not substrates are skipped.
		PPage p = this.getPage(NBPAGES*2+1);
		
		for(PComponent comp: p.getChildren()) {
			if(comp instanceof PSubstrate) {
				PSubstrate s = (PSubstrate)comp;
				s.setXTransform(new XCoordinatesTransform(s,start,end));
				// Change the grid
				BigDecimal step_x = new BigDecimal((s.getXTransform().getMaximumValue() - s.getXTransform().getReferenceValue()) / 10.0);
				s.getScaleDrawer().setStepX(step_x.doubleValue());
				s.dataChanged();
			}
		}
	}


}
