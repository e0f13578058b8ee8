/*
 * Keeps an ordered list of slot strings that are addressed by their zero-based index.
 */
package fr.weldalor.insitu.paper.data.subtypes;

import java.util.ArrayList;

public class PSlots {
	private ArrayList<String> slots;
	
	public PSlots() {
		super();
		this.slots = new ArrayList<String>();
	}

	public int addSlot(String slot) {
		this.slots.add(slot);
		// Returns the new size, so the first slot added returns 1 but is stored at index 0.
		return this.slots.size();
	}
	
	public void setSlot(String slot, int id) {
		// Ids at or past the end are ignored; a negative id makes ArrayList throw.
		if(this.slots.size()>id){
			this.slots.set(id, slot);
		}
	}
	
	public ArrayList<String> getSlots() {
		return slots;
	}

	public String getSlot(int id) {
		if(this.slots.size()>id){
			return this.slots.get(id);
		}else{
			return null;
		}
	}	

}
