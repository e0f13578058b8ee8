/*
 * Builds an A4 paper interface for five curves shared over OSC and lays them out on pages 0 to 9.
 * The constructor binds the document to a sheet file, creates and registers the curves, and passes
 * the data manager's data to the OSC composer. It then lays out the pages. The layout has to come
 * after populateDatas, because every graph is bound to one of the curve fields, and those are null
 * until then. createSubstrates calls createTopPage and createBottomPage once per pair of pages,
 * passing one horizontal frame and one time window so that the substrates on both pages of a pair
 * line up.
 */
package fr.weldalor.insitu.project.xp;

import fr.weldalor.insitu.paper.data.datatypes.PCurve;
import fr.weldalor.insitu.paper.data.subtypes.PPointList;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrates.PGraphBpf;
import fr.weldalor.insitu.paper.pui.substrates.PImage;
import fr.weldalor.insitu.paper.pui.substrates.PSelectionPlayer;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;

import javax.print.attribute.standard.MediaSize;

public class XPDocument extends PDocument {

	private static final int NBPAGES = 5;
	
	/**
	 * Curves created by populateDatas and bound to graphs in createTopPage (freq1, amp1) and
	 * createBottomPage (freq3, q3, amp3); they are null before populateDatas runs.
	 */
	PCurve d_freq1;
	PCurve d_amp1;
	PCurve d_freq3;
	PCurve d_q3;
	PCurve d_amp3;
	
	
	public XPDocument() {
		super(false,MediaSize.ISO.A4,1,10, true);
		
		// Check if there is already a sheet for datas or not
		// Eventually try to create a sheet record
		File f = new File("./sheets/xp.pdoc");
		// The file is created empty only when it is absent; a failure to create it is printed and
		// construction goes on with the same path.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.setFile(f);
		populateDatas();
		
		
		// Runs after populateDatas, so the data handed to the composer already holds the five
		// curves registered there.
		OSCPaperServer.getOscPaperComposer().setDatas(OSCPaperServer.getOscDataManager().getDatas());

		createSubstrates();
	}
	
	private void createSubstrates() {
		
		// Iteration i fills page 2i (top) and page 2i+1 (bottom).
		for(int i=0;i<NBPAGES;i++){
			double offset = 10;
			double x_min = offset;
			// Leaves a 10 mm margin on each side of the first child's width; the same frame is
			// recomputed on every pass.
			double x_max = this.getChildAt(0).getWidthInMM() - offset;
			double width = x_max - x_min;
			
			double staff_offset = 8;
			
			
			double t_start = 0;
			double t_end = 22000;
			// Pair 0 spans the full 0–22000 range; later pairs get a 4400-wide slice starting at
			// 4400*i, e.g. i=1 gives 4400–8800 and i=4 gives 17600–22000.
			if(i!=0) {
				t_start = 4400*i;
				t_end = t_start + 4400;
			}
			// Top Page
			createTopPage(i,x_min,width,staff_offset,t_start,t_end);
			
			
			// Bottom Page
			createBottomPage(i,x_min,width,staff_offset,t_start,t_end);

		}		 
		

	}
	
	private void createTopPage(int i, double x_min, double width, double staff_offset,double t_start,double t_end) {
		PPage p = this.getPage(2*i); 
		p.enableSoundWidget(false);


		double y = 8;
		double h = 7;

		// Only the first top page gets the interval printer, but y still advances past its 7 mm
		// below, so the image sits at the same height on every top page.
		if(i==0) {
		// Music Interval
		PExpanderPrinter printer = new PExpanderPrinter();
		printer.setParent(p);
		Rectangle2D r = new Rectangle2D.Double(x_min,y,width,h);
		printer.setShapeInMM(r);
		p.addChild(printer);
		}
		
		PImage img = new PImage();
		img.setParent(p);
		// Image seq_i.png belongs to pair i; it is placed at y = 8+7+5 = 20 mm and is 50 mm tall.
		String filename  = new StringBuilder().append("./xp/merge/seq_").append(i).append(".png").toString();
		img.loadDataFromFile(new File(filename));
		y += h + 5;
		h = 50;
		Rectangle2D r = new Rectangle2D.Double(x_min,y,width,h);
		img.setShapeInMM(r);
		p.addChild(img);
		
		// Graphs and player move right by staff_offset and narrow by the same amount, so their
		// right edge stays at x_max; these are local copies, so the caller's frame is unchanged.
		x_min += staff_offset;
		width -= staff_offset;
		
		// BPF 1
		PGraphBpf freq1 = new PGraphBpf();
		freq1.setParent(p);
		
		// Stacked below the image with 8 mm gaps: freq1 at 78 mm, amp1 at 131 mm, then the player
		// at 131+45+10 = 186 mm, 10 mm tall.
		y += h + 8;
		h = 45;
		r = new Rectangle2D.Double(x_min,y,width,h);
		freq1.setShapeInMM(r);
		freq1.setPData(d_freq1);
		// Each substrate maps x over the pair's [t_start, t_end] window, so the same curve shows
		// only that slice.
		freq1.setXTransform(new XCoordinatesTransform(freq1,t_start,t_end));
		freq1.getScaleDrawer().setStepX(200.0);
		p.addChild(freq1);

		
		// BPF 2
		PGraphBpf amp1 = new PGraphBpf();
		amp1.setParent(p);
		
		y += h + 8;
		h = 45;
		r = new Rectangle2D.Double(x_min,y,width,h);
		amp1.setShapeInMM(r);
		amp1.setPData(d_amp1);
		amp1.setXTransform(new XCoordinatesTransform(amp1,t_start,t_end));
		p.addChild(amp1);		
		
		// Selection Player
		PSelectionPlayer player = new PSelectionPlayer();
		player.setParent(p);
		
		y += h + 10;
		h = 10;
		r = new Rectangle2D.Double(x_min,y,width,h);
		player.setShapeInMM(r);
		player.setXTransform(new XCoordinatesTransform(player,t_start,t_end));
		p.addChild(player);		

	}
	
	private void createBottomPage(int i, double x_min, double width, double staff_offset,double t_start,double t_end) {
		PPage p = this.getPage(2*i+1); 
		p.enableSoundWidget(false);
		
		// Bottom pages have no image, so every substrate uses the inset frame: freq3 at 15 mm, q3
		// at 68 mm, amp3 at 121 mm and the player at 176 mm.
		x_min += staff_offset;
		width -= staff_offset;
		
		// BPF 1
		PGraphBpf freq3 = new PGraphBpf();
		freq3.setParent(p);
		
		double y = 15;
		double h = 45;
		Rectangle2D r = new Rectangle2D.Double(x_min,y,width,h);
		r = new Rectangle2D.Double(x_min,y,width,h);
		freq3.setShapeInMM(r);
		freq3.setPData(d_freq3);
		freq3.setXTransform(new XCoordinatesTransform(freq3,t_start,t_end));
		p.addChild(freq3);

		
		// BPF 2
		PGraphBpf q3 = new PGraphBpf();
		q3.setParent(p);
		
		y += h + 8;
		h = 45;
		r = new Rectangle2D.Double(x_min,y,width,h);
		q3.setShapeInMM(r);
		q3.setPData(d_q3);
		q3.setXTransform(new XCoordinatesTransform(q3,t_start,t_end));
		p.addChild(q3);

		
		// BPF 3
		PGraphBpf amp3 = new PGraphBpf();
		amp3.setParent(p);
		
		y += h + 8;
		h = 45;
		r = new Rectangle2D.Double(x_min,y,width,h);
		amp3.setShapeInMM(r);
		amp3.setPData(d_amp3);
		amp3.setXTransform(new XCoordinatesTransform(amp3,t_start,t_end));
		p.addChild(amp3);		
		
		// Selection Player
		PSelectionPlayer player = new PSelectionPlayer();
		player.setParent(p);
		
		y += h + 10;
		h = 10;
		r = new Rectangle2D.Double(x_min,y,width,h);
		player.setShapeInMM(r);
		player.setXTransform(new XCoordinatesTransform(player,t_start,t_end));
		p.addChild(player);	
		
	}
	
	private void populateDatas() {
		// Frequency 1
		PPointList freq1_p = new PPointList();
		freq1_p.setXmin(0);
		freq1_p.setXmax(22000);
		freq1_p.setYmin(20);
		freq1_p.setYmax(130);
		d_freq1 = new PCurve(freq1_p);
		d_freq1.setId("freq1");
		OSCPaperServer.getOscDataManager().addPData(d_freq1);
		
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
		freq3_p.setYmin(20);
		freq3_p.setYmax(130);
		d_freq3 = new PCurve(freq3_p);
		d_freq3.setId("freq3");
		OSCPaperServer.getOscDataManager().addPData(d_freq3);
		
		// Q 3
		PPointList q3_p = new PPointList();
		q3_p.setXmin(0);
		q3_p.setXmax(22000);
		q3_p.setYmin(0);
		q3_p.setYmax(1);
		d_q3 = new PCurve(q3_p);
		d_q3.setId("q3");
		OSCPaperServer.getOscDataManager().addPData(d_q3);
		
		// Amplitude 3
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
