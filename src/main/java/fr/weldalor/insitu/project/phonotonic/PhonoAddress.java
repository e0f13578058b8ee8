package fr.weldalor.insitu.project.phonotonic;

import fr.weldalor.insitu.pen.input.Pen;

public class PhonoAddress {
	
	public static String prependAddress(Pen pen, String address) {
		// Prefixes the address ("/disto") with the pen's name: "/pen0/disto". Unknown pens map to
		// "pen0".
		return "/"+getPenID(pen.getID())+address;
	}
	
	private static String getPenID(String id) {
		
		if(id.equalsIgnoreCase("pe6b15f8a"))
			return "pen1";
		else if(id.equalsIgnoreCase("p22a1f1f8"))
			return "pen2";
		else if(id.equalsIgnoreCase("p6e9d8679"))
			return "pen3";
		else
			return "pen0";
	}
}
