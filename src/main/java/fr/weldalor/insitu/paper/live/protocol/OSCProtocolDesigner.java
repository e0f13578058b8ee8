/*
 * Command words under /designer for adding, moving and deleting elements, opening, saving and
 * printing, setting an image and adding slots.
 */
package fr.weldalor.insitu.paper.live.protocol;

public interface OSCProtocolDesigner {

	// Transmitted Messages
	public static final String ROOT_MESS = "/designer";
	public static final String INFO_MESS = "info";

	public static final String ADD_MESS = "add";
	public static final String ADD_RELATIVE_MESS = "addrelative";
	public static final String ADD_SCALABLE_MESS = "addscalable";
	public static final String DELETE_MESS = "delete";
	public static final String MOVE_MESS = "move";
	public static final String OPEN_MESS = "open";
	public static final String SAVE_MESS = "save";
	public static final String PRINT_MESS = "print";
	
	/**
	 * Mixed case, unlike the lowercase setimage in OSCProtocolData; string comparison is
	 * case-sensitive, so the two are different words.
	 */
	public static final String SET_IMAGE_MESS = "setImage";
	
	public static final String ADD_SLOT_MESS = "slot";
	
}
