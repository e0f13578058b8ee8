/*
 * Lays out an interactive paper score on pages 0 to 13 and binds each drawn zone to shared curve
 * and chord data. The constructor first creates the data in populateDatas, registering each item
 * with the OSC data manager and handing that list to the OSC composer. Only then does it build the
 * pages, since every zone takes its data from the d_ fields when it is created. createSubstrates
 * pairs a top page (picture, time grid, player, structure strip) with a bottom page (frequency and
 * amplitude curves, handwritten score, player), once for the whole piece and once for each of five
 * equal slices of it. It also adds a full-range bottom page 13 whose range setRangeForLastPage can
 * change later, and page 12 holds a tutorial layout.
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

public class XPDocument2_LARGESCORE extends PDocument {

    /**
     * Number of top/bottom page pairs built by createSubstrates: six pairs fill pages 0 to 11, one
     * pair for the whole piece and five for 4400-long slices of it.
     */
    private static final int NBPAGES = 6;

    /**
     * Shared data objects, each created once in populateDatas; the same instance is handed to
     * zones on several pages.
     */
    public PCurve d_freq1;
    public PCurve d_amp1;
    
    public PCurve d_freq3;
    public PCurve d_amp3;    
 
    public PChordSeq d_seq1;
    
    public XPDocument2_LARGESCORE(){
	super(false, MediaSize.ISO.A4, 1, 15, true);
	// The document file is created empty when it is missing; a creation failure is only printed,
	// and setFile still runs.
	File f = new File("./sheets/xp.pdoc");
	if (!f.exists())
	    try {
		f.createNewFile();
	    } catch (IOException e) {
		e.printStackTrace();
	    } 
	
	setFile(f);
	populateDatas();  
	
	// Runs after populateDatas, so the composer receives a list that already holds amp1, freq3,
	// amp3 and seq1.
	OSCPaperServer.getOscPaperComposer().setDatas(OSCPaperServer.getOscDataManager().getDatas());
	
	createSubstrates();
	createTutoPage();
    }
    
    
    /**
     * Fills page 12 with a tutorial picture, a print button and a sample score, amplitude curve
     * and player, all on a fixed 0 to 4400 range with X step 400.
     */
    private void createTutoPage(){
	PPage p = getPage(12);
	p.enableSoundWidget(false);
	
	PImage img = new PImage();
	img.setParent(p);
	String filename = "./xp/Tuto2.png";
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
	
	double x_min = 30;
	double width = 170;
	
	PScoreHandWritten score1 = new PScoreHandWritten();
	r = new Rectangle2D.Double(x_min,60,width,33.8);
	setSubstrateProperties(0,4400,400,p,r,score1,d_seq1);
	
	PGraphBpf bpf1 = new PGraphBpf();
	r = new Rectangle2D.Double(x_min,100,width,20);
	setSubstrateProperties(0,4400,400,p,r,bpf1,d_amp1);        		
		
	PSelectionPlayer player = new PSelectionPlayer();
	r = new Rectangle2D.Double(x_min,128,width,12);
	setSubstrateProperties(0,4400,400,p,r,player,null);
	
	// Reverses the list returned by getChildren, so the picture, added first, ends up last.
	Collections.reverse(p.getChildren());
	
    } 
    
   
    private void createSubstrates (){

	//A4 = 210,0 x 297,0 mm
	double offset = 10;
	double x_min = offset;
	// The right edge is taken from page 0, so every page uses the same 10 mm side margins.
	double x_max = getChildAt(0).getWidthInMM() - offset;
	double width = x_max - x_min;
	double staff_offset = 8;
	
	double t_start = 0;
	double t_end = 22000;
	
	// each iteration fills a top page and the bottom page that follows it
	for (int i=0 ; i < NBPAGES; i++){
	    
	    // Pair 0 keeps the whole 0 to 22000 range; each later pair i covers the slice starting at
	    // 4400*(i-1), so i=1 gives 0 to 4400 and i=5 gives 17600 to 22000, and the five slices
	    // tile the full range.
	    if (i!=0){
		    t_start = 4400 * (i-1);
		    t_end = t_start + 4400;	
	    }
	    
	    // Pair i uses pages 2i and 2i+1, so pair 5 ends on page 11 and page 12 stays free for the
	    // tutorial.
	    createTopPage((2*i),x_min,width,staff_offset,t_start,t_end); 
	    createBottomPage((2*i)+1,x_min,width,staff_offset,t_start,t_end);
	}
	
	// Page 13 is a second full-range bottom page, which setRangeForLastPage can later re-range.
	createBottomPage(13,x_min,width,staff_offset,0,22000);
    }
   
    private void createTopPage(int i, double x_min, double width, double staff_offset, double t_start, double t_end){

	PPage p = getPage(i);
	p.enableSoundWidget(false);
	
	// A step of 2000 on the full-range page 0 and 200 on the 4400-long slices gives 11 and 22
	// divisions per page.
	int step_X = 2000;
  	if (i != 0){
  	    step_X = 200;
  	}

  	double y = 8;
  	double h = 5;

  	// Only page 0 gets the expander printer strip, placed in the 5 mm above the picture.
  	if (i == 0){
  	    PExpanderPrinter printer = new PExpanderPrinter();
  	    printer.setParent(p);

  	    Rectangle2D r = new Rectangle2D.Double(x_min + staff_offset,y,width-staff_offset, h);
  	    printer.setShapeInMM(r);
  	    p.addChild(printer);
  	}
  	
  	PImage img = new PImage();
  	img.setParent(p);
  	// Integer division maps top page 2k to picture seq_k, so page 0 shows seq_0 and page 10 shows
  	// seq_5.
  	String filename = new StringBuilder().append("./xp/merge/seq_").append(i/2).append(".png").toString();
  	img.loadDataFromFile(new File(filename));

  	// The picture spans the full width, 13 to 73 mm down; only the zones after it are shifted
  	// right by staff_offset, which leaves the picture's first 8 mm outside them.
  	y = y+h; h=60;
  	Rectangle2D r = new Rectangle2D.Double(x_min,y,width,h);
  	img.setShapeInMM(r);
  	p.addChild(img);

  	x_min += staff_offset;
  	width -= staff_offset;

  	PImage grid = new PImage();
  	grid.loadDataFromFile(null);
  	grid.setParent(p);

  	// The grid reuses the picture's exact vertical band, so its time axis lies over the picture.
  	r = new Rectangle2D.Double(x_min,y,width,h);
  	grid.getScaleDrawer().setShowX(true);
  	grid.getScaleDrawer().setShowY(true);
  	setSubstrateProperties(t_start,t_end,step_X,p,r,grid,null);
  	// Reverses the children added so far (picture, grid, and on page 0 the printer) before the
  	// player and structure are appended.
  	Collections.reverse(p.getChildren());
  	
  	PSelectionPlayer player = new PSelectionPlayer();
  	y = y+h; h=15;    		
  	r = new Rectangle2D.Double(x_min,y,width,h);
  	setSubstrateProperties(t_start,t_end,step_X,p,r,player,null);   		

  	PStructure struct = new PStructure();
  	// The structure strip sits 25 mm below the player: the player runs 73 to 88 mm and the
  	// structure 113 to 143 mm.
  	y = y+h+25; h=30;    		
  	r = new Rectangle2D.Double(x_min,y,width,h);
  	setSubstrateProperties(t_start,t_end,step_X,p,r,struct,null);   
    }
    
    private void createBottomPage(int i, double x_min, double width, double staff_offset, double t_start, double t_end){
	
	PPage p = getPage(i);
	p.enableSoundWidget(false);
	
	int step_X = 2000;
	// Pages 1 and 13 show the full 0 to 22000 range and get the coarse 2000 step; the slice pages
	// get 200.
	if (i!=1 && i!=13)
	    step_X = 200;

	x_min += staff_offset;
	width -= staff_offset;

	PGraphBpf freq3 = new PGraphBpf();
	// Zones stack downward, each y being the previous bottom plus a gap: freq3 runs 10 to 60.8 mm,
	// amp3 68.8 to 94.8, the score 109.8 to 143.6, amp1 151.6 to 177.6 and the player 187.6 to
	// 202.6.
	double y = 10;
	double h = 50.8;
	Rectangle2D r = new Rectangle2D.Double(x_min,y,width,h);
	setSubstrateProperties(t_start,t_end,step_X,p,r,freq3,d_freq3);
	// Set after setSubstrateProperties, so it replaces the computed Y step for the frequency
	// curve.
	freq3.getScaleDrawer().setStepY(50);
	
	PGraphBpf amp3 = new PGraphBpf();
	y = y+h+8; h=26;
	r =  new Rectangle2D.Double(x_min,y,width,h);
	setSubstrateProperties(t_start,t_end,step_X,p,r,amp3,d_amp3);

	PScoreHandWritten score1 = new PScoreHandWritten();
	y = y+h+15; h=33.8;
	r =  new Rectangle2D.Double(x_min,y,width,h);
	setSubstrateProperties(t_start,t_end,step_X,p,r,score1,d_seq1);

	PGraphBpf amp1 = new PGraphBpf();
	y = y+h+8; h=26;
	r =  new Rectangle2D.Double(x_min,y,width,h);
	setSubstrateProperties(t_start,t_end,step_X,p,r,amp1,d_amp1);

	PSelectionPlayer player = new PSelectionPlayer();
	y = y+h+10; h=15;
	r =  new Rectangle2D.Double(x_min,y,width,h);
	setSubstrateProperties(t_start,t_end,step_X,p,r,player,null);
    }

    /**
     * Places substrate s on page p at r, binds d only when it is not null, fixes the X axis to
     * t_start..t_end with the given step, and adds s to the page.
     */
    private void setSubstrateProperties(double t_start, double t_end, int step, PPage p, Rectangle2D r, PSubstrate s, PData d){
	s.setParent(p);
	s.setShapeInMM(r);
	if (d!=null)
	    s.setPData(d);
	s.getScaleDrawer().setAuto(false);

	s.setXTransform(new XCoordinatesTransform(s, t_start, t_end));
	s.getScaleDrawer().setStepX(step);

	// Computed only after the shape and data are set: the Y step is a tenth of the distance from
	// the Y reference value to the value at the zone's minimum Y position, giving ten divisions.
	BigDecimal step_y = new BigDecimal((s.getYTransform().getValueFromPosition(s.getMinYInMM())-s.getYTransform().getReferenceValue())/10.0);
	s.getScaleDrawer().setStepY(step_y.doubleValue());
	p.addChild(s);
    }

    /**
     * Creates the four shared data objects and registers each one under its id; the curves share
     * the 0 to 22000 X range used by the pages, the amplitudes span 0 to 1 and freq3 spans -1200
     * to 1200.
     */
    private void populateDatas(){

  		PPointList amp1_p = new PPointList();
  		amp1_p.setXmin(0);
  		amp1_p.setXmax(22000);
  		amp1_p.setYmin(0);
  		amp1_p.setYmax(1.0);
  		d_amp1 = new PCurve(amp1_p);
  		d_amp1.setId("amp1");
  		OSCPaperServer.getOscDataManager().addPData(d_amp1);
  		
  		PPointList freq3_p = new PPointList();
  		freq3_p.setXmin(0);
  		freq3_p.setXmax(22000);
  		freq3_p.setYmin(-1200);
  		freq3_p.setYmax(1200);
  		d_freq3 = new PCurve(freq3_p);
  		d_freq3.setId("freq3");
  		OSCPaperServer.getOscDataManager().addPData(d_freq3);
  		
  		PPointList amp3_p = new PPointList();
  		amp3_p.setXmin(0);
  		amp3_p.setXmax(22000);
  		amp3_p.setYmin(0);
  		amp3_p.setYmax(1.0);
  		d_amp3 = new PCurve(amp3_p);
  		d_amp3.setId("amp3");
  		OSCPaperServer.getOscDataManager().addPData(d_amp3);
  		
  		d_seq1 = new PChordSeq();
  		d_seq1.setId("seq1");
  		d_seq1.addNote(4000, 23000,100);
  		
  		OSCPaperServer.getOscDataManager().addPData(d_seq1);
    }
    
    /**
     * Re-ranges each substrate on page 13 to start..end and sets its X step to a tenth of the span
     * from its reference value to its maximum. dataChanged is then called so the substrate
     * updates; children that are not substrates are left as they are.
     */
    public void setRangeForLastPage(int start, int end){
	PPage p = getPage(13);
	for (PComponent comp : p.getChildren()){
	    if (comp instanceof PSubstrate){
		PSubstrate s = (PSubstrate)comp;
		
		s.setXTransform(new XCoordinatesTransform(s, start, end));
		BigDecimal step_x = new BigDecimal((s.getXTransform().getMaximumValue()-s.getXTransform().getReferenceValue())/10.0);
		s.getScaleDrawer().setStepX(step_x.doubleValue());
		s.dataChanged();
	    }
	}
    }
    
}
