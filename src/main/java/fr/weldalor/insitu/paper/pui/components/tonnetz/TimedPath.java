/*
 * Holds a pen-drawn path over the tonnetz as a time-ordered list of regions, and turns it into
 * sound in two ways: OSC messages that describe the notes to a remote receiver, and a local replay
 * thread that switches nodes and edges on and off in real time. The constructor registers the path
 * for pen events and in the region tree, then sends the sequence at once. A tap clears the
 * parent's region list, stops any replay, resends and replays. The replay thread is static, so all
 * paths share it and a newer replay supersedes the older one.
 */
package fr.weldalor.insitu.paper.pui.components.tonnetz;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.stroke.PStroke;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetz;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.strokes.PenStroke;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;

public class TimedPath extends PStroke implements PEventListener {

    private ArrayList<PTimedRegion> regions;

    /**
     * Static, so stopAll and any instance's taps can interrupt whichever replay started last.
     */
    private static transient Thread t;     // To allow TimedPath replay
    
    /** Creates a new instance of TimedPath */
    public TimedPath(PComponent parent, PenStroke s, ArrayList<PTimedRegion> regionsList) {
        super(parent, s);
        this.regions = regionsList;

        addPEventListener(this);
        
            // The page must exist in the region tree before the node is stored, so that later pen
            // events on this path can find it.
            RTreePRegionMemoryManager regionManager = RTreePRegionMemoryManager.getInstance(isPortrait());
	    	regionManager.createPage(getSourcePageID());
        
        PRegionNode node = new PRegionNode(this);
        regionManager.storeNode(node);
        
        sendMusicSequence();
    }
    
    // ============================= PEvent handler ======================================
    
    public void penDown(PEvent e) {
    }
    
    public void penUp(PEvent e) {
    }
    
    public void penTapped(PEvent e) {
        ((PTonnetz)getParent()).clearRegionList ();
        
    	// Interrupting the previous replay before starting a new one keeps two replays from
    	// sounding over each other.
    	if(t != null)
        	t.interrupt();
        
    	sendMusicSequence();
        replayMusicSequence();
    }
    
    public void penDoubleTapped(PEvent e) {
       if(t != null)
        	t.interrupt();
    }
    
    
    // ============================= Override interface ==================================
    
    public void paintOnScreen(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;
      g2.setColor(Color.RED);
      
      Stroke s = g2.getStroke();
      float epaisseur = 3.0f;
      // Dash pattern of 5 units drawn and 10 skipped, which sets this path apart from solid
      // strokes.
      float[] style = {5.0f,10.0f};
      
      g2.setStroke(new BasicStroke(epaisseur, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, style, 0.0f));
      g2.draw(getShapeInPixels());
      // The previous stroke is restored so that components painted later are not drawn dashed.
      g2.setStroke(s);
    }
    

    public long getOnset() {
    	// Throws if the region list is empty; every timing below is measured from this value.
    	return regions.get(0).getT_in() ;
    }

    // ================================ MIDI ===================================

    public  void replayMusicSequence() {
    	t = new Thread(new Runnable() {
    		public void run() {
    			long last_T_out = getOnset();
    			
    		    for(PTimedRegion tr : regions) {
    		    	
    			    try {
						// The wait is the gap since the previous region ended, so for regions
						// ending at 500 and then starting at 700 it sleeps 200 ms; the first wait
						// is zero. Regions must be ordered, because Thread.sleep rejects a
						// negative delay.
						t.sleep(tr.getT_in() - last_T_out);
						
					} catch (InterruptedException e) {
						// An interrupt ends the replay right away and skips the matching noteOff
						// or stop.
						return;
					}
					
    			    
    			    if (tr.getpComp() instanceof PNode) {
						((PNode)tr.getpComp()).noteOn(0);
					}
    			    if(tr.getpComp() instanceof PEdge){
    			    	((PEdge)tr.getpComp()).play();
    			    }
    			    
					try {
						t.sleep(tr.getDuration());
					} catch (InterruptedException e) {
						return;
					}
						
					if (tr.getpComp() instanceof PNode) {
						((PNode)tr.getpComp()).noteOff(0);
					}		
					if(tr.getpComp() instanceof PEdge){
    			    	((PEdge)tr.getpComp()).stop();
    			    }
					
					last_T_out = tr.getT_out();	
				}	
    		
    	    }
    	});
    	// start() runs the loop on its own thread, so this method returns at once and the
    	// replay can be interrupted.
    	t.start();

    }
    
    public void sendMusicSequence() {
    	
    	OSCMessage mess = new OSCMessage();
    	// The clear message comes first so that the receiver drops any notes from an earlier send.
    	mess.setAddress( ((PSubstrate)getParent()).getAddress() + "/clear");
        CommunicationManager.sendMessage(mess);

    	
    	for(PTimedRegion tr : regions) {
    		mess = new OSCMessage();

    		if (tr.getpComp() instanceof PNode) {
          		PNode node = (PNode) tr.getpComp();
          		mess.setAddress(  ((PSubstrate)getParent()).getAddress() + "/addnote");
          		// The pitch is sent multiplied by 100, so MIDI note 60 is sent as 6000.
          		mess.addArgument(node.getMidiNote()*100);
          		mess.addArgument(tr.getDuration());
          		// The start time is relative to the onset, so a region entering at 1500 ms with an
          		// onset of 1000 is sent as 500.
          		mess.addArgument((int)(tr.getT_in() - this.getOnset()));
          		CommunicationManager.sendMessage(mess);
    		}
    		if(tr.getpComp() instanceof PEdge) {
    			// An edge sends one note for each neighbouring node, all sharing the edge's
    			// timing.
    			for(PNode node : ((PEdge)tr.getpComp()).getNode_neighboor() ){
    				 mess = new OSCMessage();
    				 mess.setAddress(  ((PSubstrate)getParent()).getAddress() + "/addnote");
    		    	 mess.addArgument(node.getMidiNote()*100);
    		    	 mess.addArgument(tr.getDuration());
    		    	 mess.addArgument((int)(tr.getT_in() - this.getOnset()));
    		    	 CommunicationManager.sendMessage(mess);
    			}
    		}
    	}
    }
    
    /**
     * Stops the shared replay no matter which path started it.
     */
    public static void stopAll() {
    	if(t != null)
    		t.interrupt();
    }
}
