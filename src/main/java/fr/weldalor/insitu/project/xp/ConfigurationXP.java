package fr.weldalor.insitu.project.xp;

/**
 * Default parameters for the experience
 * 
 * 
 *
 */
public class ConfigurationXP {

	// pdoc
	public static final String DEFAULT_PDOC = "xp.pdoc";
	
	/**
	 * Number of category lines that PStructure draws on each top page.
	 */
	public static final int SPLITNUMBER = 5;
	
	// images
	public static final String XP_FOLDER = "./xp";
	public static final String IMAGES_FOLDER = "./xp/merge";

	
}
