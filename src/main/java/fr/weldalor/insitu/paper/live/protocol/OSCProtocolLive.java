package fr.weldalor.insitu.paper.live.protocol;

/**
 * Only the "/live" root address is defined here.
 */
public interface OSCProtocolLive {


	public static final String ROOT_MESS = "/live";
	
	
	// Note : rajouter les arguments à la fin des messages. 
	// pour faire un choix intelligent
	// ajouter pour live :
	// - features.Elements
	// - addelement
	// - copy - live - paste
	// - P3Elements
	// - Appli
	// - Cursor

	
}
