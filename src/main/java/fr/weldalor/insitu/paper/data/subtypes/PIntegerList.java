/*
 * Parses integers from a parenthesised, space-separated string and tracks their minimum and
 * maximum.
 */
package fr.weldalor.insitu.paper.data.subtypes;

import java.util.ArrayList;

public class PIntegerList extends PObject {
	private ArrayList<Integer> list;
	/**
	 * min and max change only inside setList; the int constructor leaves them untouched.
	 */
	private int min = Integer.MAX_VALUE;
	private int max = 0;

	
	public PIntegerList() {
		super();
		this.list = new ArrayList<Integer>();
	}
	
	public PIntegerList(int init) {
		this();
		this.list.add(init);
	}
	
	public PIntegerList(String slist) {
		this();
		setList(slist);
	}
	
	public void setList(String slist) {
		// Splits on spaces and parentheses, so "(60 64 67)" gives "", "60", "64" and "67".
		String[] snums = slist.substring(0, slist.length()).split(" |\\(|\\)");
		for(String s: snums){
			// Empty pieces from a leading parenthesis or doubled delimiters are skipped; a
			// non-integer piece makes parseInt throw NumberFormatException.
			if(!s.isEmpty()){
				Integer num = Integer.parseInt(s);
				this.min=Math.min(min, num);
				this.max=Math.max(max, num);
				// Appends to any numbers already held rather than replacing them.
				this.list.add(num);
			}
		}
	}
	
	// GETTERS
	public ArrayList<Integer> getList() {
		return list;
	}		
	
	public int get(int index) {
		return list.get(index);
	}

	public int getMin() {
		return min;
	}
	
	public int getMax() {
		return max;
	}
}
