/*
 * Root of the component tree whose children are pages, created at construction for an inclusive
 * range of page numbers as patterned or plain pages. Its name, from the file or "pdoc" when
 * unsaved, is the first part of every OSC address below it. Incoming OSC commands add, delete,
 * list or check pages. Add and delete go through the composer obtained from OSCPaperServer, and
 * each reply carries the protocol's first argument followed by the result.
 */
package fr.weldalor.insitu.paper.pui;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.live.server.OSCPaperServer;

import java.io.File;
import java.util.Date;

import javax.print.attribute.standard.MediaSize;

public class PDocument extends PComponent 
{
	
	private MediaSize defaultPageSize =  MediaSize.ISO.A4;
	private boolean isPatterned = true; 
	private File file =null;

	/**
	 * The page range is inclusive and order-free: (5, 3) adds pages 3, 4 and 5. Pages receive the
	 * orientation through their constructors, since setting the field here does not recurse.
	 */
	public PDocument(boolean isPortrait, MediaSize pageSize, int pages1, int pages2, boolean isPatterned) {
		this.isPortrait = isPortrait;
		this.defaultPageSize = pageSize;
		this.isPatterned = isPatterned;
		for(int i = Math.min(pages1,pages2);i <= (Math.max(pages1, pages2));i++)
			addPage(i);
	}

	public PDocument() {
		this(true, MediaSize.ISO.A4, 1, 1, true);
	}
	
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	
	
	/**
	 * Pages are appended, so child order is insertion order rather than page-number order.
	 */
	public void addPage(int pageNum) {
		if (isPatterned)
			children.add(new PPatternedPage(this,pageNum,isPortrait,defaultPageSize));
		else
			children.add(new PPage(this,pageNum,isPortrait,defaultPageSize));
	} 
	
	/**
	 * Takes a child index, not a page number; it casts, so a non-page child throws
	 * ClassCastException, and an index past the end gives null.
	 */
	public PPage getPage(int i) {
		return (PPage) getChildAt(i);
	}

	public boolean isPatterned() {
		return isPatterned;
	}
	
	public MediaSize getMediaSize() {
		return defaultPageSize;
	}

	/**
	 * The document sits above every page, so there is none to return.
	 */
	public PPage getPage() {
		return null;
	}
	public PDocument getDocument() {
		return this;
	}

	public String getName() {
		if (getFile() != null)
			return this.getFile().getName();
		else return "pdoc";
	}

	/**
	 * Counts only children that are PPage instances.
	 */
	public int getPageCount() {
		int i=0;
		for (PComponent comp : this.getChildren())
		{
			if (comp instanceof PPage)
				i++;
		}
		return i;
	}

	/**
	 * Largest page number among the children, or 0 with no pages.
	 */
	public int getMaxPageNum() {
		int nb =0;
		for (PComponent child : children) {
			if ((child instanceof PPage)&&(((PPage)child).getNumber()> nb))
				nb = ((PPage)child).getNumber();
		}
			
		return nb;
		
	}

	/**
	 * Linear scan in child order; the first page with the number is returned, or null.
	 */
	public PPage loadPage(int pagenum) {
		// TODO replace by  some sort of map if it is too long
		for (int i = 0; i < getChildrenCount(); i++)
			if (getPage(i).getNumber()== pagenum)
			{
				return getPage(i);
			}
		return null;
	}

	public String getOSCAddress() {
		return "/"+this.getName();
	}
	
	/**
	 * "add" needs no arguments and "delete" one string that parses as an int. "info" accepts any
	 * argument count and "open" needs one Integer; anything else gets an error reply.
	 */
	public void processOSCMessage(Date messDate, OSCMessage mess, OSCApplication client) {
		String funName = OSCManager.getFunName(mess);
		Object args[] = OSCManager.getArgs(mess);
		if ((funName.equals("add"))&&(args.length == 0))
			client.sendOSCMessage(this.add(args));
		else
			if ((funName.equals("delete"))&&(args.length == 1)&&(args[0] instanceof String)&&isInt((String) args[0]))
				client.sendOSCMessage(this.delete(Integer.parseInt((String) args[0])));
		else
			if ((funName.equals("info"))&&(args.length >= 0))
				client.sendOSCMessage(this.info());
		else
			if ((funName.equals("open"))&&(args.length == 1)&&(args[0] instanceof Integer))
				client.sendOSCMessage(this.open((Integer) args[0]));
		else
		{
			OSCMessage reply = new OSCMessage();
			reply.setAddress(getOSCAddress());
			reply.addArgument("error: Message: "+mess.getAddress()+java.util.Arrays.toString(mess.getArguments())+" not accepted");
			client.sendOSCMessage(reply);
		}
	}

	/**
	 * Accepts only what Integer.parseInt accepts, so "3" passes while "3.0" and "" fail.
	 */
	private static boolean isInt(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public OSCMessage info() {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument(OSCManager.getProtocolFirstArgument());
		// Page numbers follow child order.
		for (int i=0;i<getChildrenCount();i++)
			mess.addArgument(getPage(i).getNumber());
		return mess;
	}

	/**
	 * Deletes the page as the composer's page list does. The reply carries the number or an error
	 * string.
	 */
	public OSCMessage delete(int pageId) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument(OSCManager.getProtocolFirstArgument());
		// Looked up by page number, not child index.
		PPage page = loadPage(pageId);
		if (page != null) {
			OSCPaperServer.getOscPaperComposer().getPageList().deletePage(page);
			mess.addArgument(pageId);
		}
		else
			mess.addArgument("error: page ID does not exists");
		return mess;
	}

	/**
	 * Adds a page after the last one, as the composer's "+" button does. The reply carries its
	 * number.
	 */
	public OSCMessage add(Object[] args) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument(OSCManager.getProtocolFirstArgument());
		// The composer creates the page; its number is sent back.
		mess.addArgument(OSCPaperServer.getOscPaperComposer().addPage(this).getNumber());
		return mess;
	}

	public OSCMessage open(int pagenum) {
		OSCMessage mess = new OSCMessage();
		mess.setAddress(getOSCAddress());
		mess.addArgument(OSCManager.getProtocolFirstArgument());
		// Only confirms that the page exists and echoes its number; the document is left
		// unchanged.
		if (loadPage(pagenum) != null)
			mess.addArgument(pagenum);
		else
			mess.addArgument("error: page ID does not exists");
		
		return mess;
	}
}
