/*
 * Holds one recognition result and the alternatives that are added to it in order.
 */
package fr.weldalor.insitu.pen.recognition.text;

import java.util.Vector;

public class HREvent {

	private String result = null;
	private Vector<String> alternatives = null;
	
	public HREvent(String result){
		this.result = result;
		alternatives = new Vector<>();
	}
	
	public String getResult(){
		return result;
	}
	
	public void addAlternativeResult(String alt){
		alternatives.add(alt);
	}
	
	public Vector<String> getAlternatives(){
		return alternatives;
	}
	
	public String toString(){
		
		String res = result;
		for(String alt : alternatives){
			// Example: result "cat" with alternatives "cot" and "cut" gives "cat | cot | cut".
			res += " | " + alt;
		}
		
		return res;
	}
}
