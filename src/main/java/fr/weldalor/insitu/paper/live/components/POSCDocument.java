/*
 * Answers OSC requests about one PDocument. Each reply is addressed "/" plus the document name,
 * and carries the protocol marker first, then the requested data or an error string. open relies
 * on loadPage, a linear search by page number, to check that the page exists.
 */
package fr.weldalor.insitu.paper.live.components;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;

public class POSCDocument {
	
	private PDocument doc;
	
	public POSCDocument(PDocument doc){
		this.doc = doc;
	}
	
	public OSCMessage info(){
		OSCMessage mess = new OSCMessage();
			mess.setAddress("/"+doc.getName());
			mess.addArgument(OSCManager.getProtocolFirstArgument());
			// Lists page numbers, not indexes, in child order, so a document whose pages are
			// numbered 3 and 5 yields the arguments marker, 3, 5.
			for(int i =0;i<doc.getChildrenCount();i++)
				mess.addArgument(doc.getPage(i).getNumber());
		return mess;
	}
	
	public OSCMessage delete(int pageId){
		return null;
		
	}
	
	public OSCMessage add(Object args[]){
		return null;
		
	}
	
	public OSCMessage open(int pagenum){
		OSCMessage mess = new OSCMessage();
		mess.setAddress("/"+doc.getName());
		mess.addArgument(OSCManager.getProtocolFirstArgument());
		if(loadPage(pagenum)!=null) mess.addArgument(pagenum);
		else mess.addArgument("error: page ID does not exists");
		return mess;
	}
	
	/**
	 * Load the page with the number given
	 * @param pagenum number of the page
	 * @return the page, or null if no page has this number
	 */
	public PPage loadPage(int pagenum){
		for(int i=0;i<doc.getChildrenCount();i++){
			if(doc.getPage(i).getNumber()==pagenum){
				return doc.getPage(i);
			}
		}
		return null;
	}
	
	public boolean isNull(){
		if(doc==null)return true;
		else return false;
	}
	
}
