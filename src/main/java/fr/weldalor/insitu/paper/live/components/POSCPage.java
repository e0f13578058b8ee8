/*
 * Handles OSC requests on one PPage: listing, creating, moving and deleting its substrate widgets.
 * Every reply is addressed "/document-name/page-number", starts with the protocol marker and then
 * carries either the result or an error string. add and move both pass the rectangle through
 * testargs before touching any bounds. delete and move find their target by substrate address,
 * while info lists IDs and loadWidget searches by ID.
 */
package fr.weldalor.insitu.paper.live.components;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrate.POscSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

import java.awt.geom.Rectangle2D;

public class POSCPage {
	
	private OSCApplication oscApp;
	private PPage page;
	
	public POSCPage(PPage page,OSCApplication app){
		this.page = page;
		this.oscApp = app;
	}
	
	public OSCMessage info(){
		OSCMessage mess = new OSCMessage();
			mess.setAddress("/"+page.getDocument().getName()+"/"+page.getNumber());
			mess.addArgument(OSCManager.getProtocolFirstArgument());
			for(PComponent pc : page.getChildren()){
				if(pc instanceof PSubstrate){
					mess.addArgument(((PSubstrate)pc).getID());
				}
			}
		return mess;
	}
	
	public OSCMessage add(float x,float y, float width, float height){
		OSCMessage reply = new OSCMessage();
		reply.setAddress("/"+page.getDocument().getName()+"/"+page.getNumber());
		reply.addArgument(OSCManager.getProtocolFirstArgument());
		if(testargs(x, y, width, height)){
			POscSubstrate widget = new POscSubstrate();
			Rectangle2D.Float bounds = new Rectangle2D.Float(x, y, width, height);
			widget.setShapeInMM(bounds);
			// The new widget is given this page as parent and is also added to the page's
			// children, so both links exist before its ID is returned.
			widget.setParent(page);
			page.addChild(widget);
			reply.addArgument(widget.getID());
			System.err.println("widget "+widget.getAddress()+" successfully created");
		}else{
			reply.addArgument("error while trying to create oscWidget");
		}
		return reply;
	}
	
	/**
	 * Accepts a rectangle only when its origin is non-negative and its far edges stay within 300
	 * on both axes: x 250 with width 60 reaches 310 and is rejected, while width 50 reaches
	 * exactly 300 and passes.
	 */
	private boolean testargs(float x,float y, float width, float height) {
		if(x >=0 && y >=0){
			if((x+width)<=300)
				if((y+height)<=300)
					return true;
				else return false;
			else return false;
		}else return false;
	}

	public OSCMessage delete(String widgetID){
		OSCMessage reply = new OSCMessage();
		reply.setAddress("/"+page.getDocument().getName()+"/"+page.getNumber());
		reply.addArgument(OSCManager.getProtocolFirstArgument());
		for(fr.weldalor.insitu.paper.pui.PComponent widget : page.getChildren()){
			if(widget instanceof PSubstrate){
				// Matches on the substrate address, not on the ID that info reports.
				if(((PSubstrate)widget).getAddress().equals(widgetID)){
					page.removeChild(widget);
					reply.addArgument(widgetID+" removed");
					// Stopping right after the removal means at most one widget goes, and the loop
					// does not keep iterating over the children it just changed.
					break;
				}
			}
		}
		// only the protocol argument: no widget was removed
		if(reply.getArguments().length<=1){
			reply.addArgument("error "+widgetID+" not removed (does not exists)");
		}
		return reply;
	}
	
	public OSCMessage move(String widgetID,float x,float y, float width,float height){
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/"+page.getDocument().getName()+"/"+page.getNumber());
		mess.addArgument(OSCManager.getProtocolFirstArgument());
		// Bounds are checked before any lookup, so a bad rectangle on an unknown widget gives the
		// arguments error, not the not-found one.
		if(testargs(x, y, width, height)){
			for(fr.weldalor.insitu.paper.pui.PComponent widget : page.getChildren()){
				if(widget instanceof PSubstrate){
					if(((PSubstrate)widget).getAddress().equals(widgetID)){
							Rectangle2D.Float bounds = new Rectangle2D.Float(x,y,width,height);
							((PSubstrate)widget).setShapeInMM(bounds);
							mess.addArgument(widgetID+" moved");
							break;
					}
				}
			}
			// only the protocol argument: no widget was moved
			if(mess.getArguments().length<=1){
				mess.addArgument("error "+widgetID+" not moved (does not exists)");
			}
		}else mess.addArgument("error arguments are not valid");
		return mess;
	}
	
	
	public void setOSCApplication(OSCApplication app){
		this.oscApp = app;
	}
	
	public PSubstrate loadWidget(String id){
		for(PComponent pw : page.getChildren()){
			if(pw instanceof PSubstrate){
				PSubstrate w = (PSubstrate)pw;
				if(w.getID().equals(id))
					return w;
			}
		}
		return null;
	}

}
