package fr.weldalor.insitu.pen.input;

public class Page {

	protected int pageID;
	
	/**
	 * AnotoPage passes a string hash here, so IDs can be negative.
	 */
	public Page(int id){
		this.pageID = id;
	}
	
	public Page(Object component) {
		//We use all pen inputs as a unique page with ID == 1
		pageID = 1;
	}

	public int getID(){
		return pageID;
	}
}
