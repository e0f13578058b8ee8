/*
 * Identifies a page by a string, using its hash code as the integer ID.
 */
package fr.weldalor.insitu.pen.input;

public class AnotoPage extends Page{

	private String pageID = null;
	
	public AnotoPage(String pageID){
		super(pageID.hashCode());
		this.pageID = pageID;
	}
	
	public String getPageID(){
		return pageID;
	}
}
