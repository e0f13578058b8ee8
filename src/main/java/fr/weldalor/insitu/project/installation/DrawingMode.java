/*
 * Numbers the drawing modes 0 (RIEN) to 4 (VENT) so they serve as map keys and as loop bounds from
 * 0 to getMaxMode().
 */
package fr.weldalor.insitu.project.installation;

public class DrawingMode {
	public static final int RIEN = 0;
	public static final int SOLEIL = 1;
	public static final int EAU = 2;
	public static final int FEUILLE = 3;
	public static final int VENT = 4;
	public static final int MIN = RIEN;
	public static final int MAX = VENT;

	public static int getMaxMode() {
		return MAX;
	}

	public static String getNameFromMode(int mode) {
		switch (mode) {
			case SOLEIL:
				return "soleil"; 
			case EAU:
				return "eau"; 
			case FEUILLE:
				return "feuille"; 
			case VENT:
				return "vent"; 
			case RIEN:
			// Any number outside 1–4 is named "rien", the same as mode 0.
			default:
				return "rien"; 
		}
	}
}
