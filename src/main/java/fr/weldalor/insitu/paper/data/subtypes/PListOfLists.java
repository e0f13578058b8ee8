/*
 * Parses a string of parenthesised integer groups into one integer list per group.
 */
package fr.weldalor.insitu.paper.data.subtypes;

import java.util.ArrayList;

public class PListOfLists extends PObject {
	private ArrayList<PIntegerList> list;

	public PListOfLists() {
		super();
		this.list = new ArrayList<PIntegerList>();
	}

	public PListOfLists(String list) {
		this();
		setList(list);
	}
	
	public void setList(String slistOfLists) {
		// "((60 64) (62))" loses its outer characters and splits into "(60 64" and "62)", whose
		// leftover parentheses the integer list parser drops; an empty string makes substring
		// throw.
		String[] slists = slistOfLists.substring(1, slistOfLists.length()-1).split("\\) \\(");
		for(String slist: slists){
			PIntegerList ilist = new PIntegerList(slist);
			this.list.add(ilist);
		}
	}

	// GETTERS
	public ArrayList<PIntegerList> getList() {
		return list;
	}

}
