package fr.weldalor.insitu.paper.live.protocol;

/**
 * Interface fields are implicitly public, static and final, so these constants are as visible as
 * those in the other protocol interfaces, despite having no modifier.
 */
public interface OSCProtocolDessin { 


	//Les deux premiers mots dans la fonction de sendOSCMessage
	static final String ROOT = "/paysages";
	
	//Les messages pour Sensor OSC, bornes et cases à cocher
	static final String PAGE = "page";
	static final String DESSIN_MESS = "dessin";
	static final String STYLO_MESS = "stylo";
	static final String MODE_MESS = "mode";
	static final String CLEAR = "clear";
	
	
	//Les messages pour OSCProtocolOperator for checkbox
	static final String SOLEIL_MESS = "soleil";
	static final String EAU_MESS = "eau";
	static final String RIEN_MESS = "rien";
	static final String FEUILLE_MESS = "feuille";
	static final String PLUIE_MESS = "pluie";
	static final String VENT_MESS = "vent";
	static final String FLAQUE_MESS = "flaque";
	
	//Les messages envoyés par Max/MSP
	static final String HEURE_MESS = "heure";
	
	//Les messages spour OSCProtocolOperator pour les sliders
	static final String POSITION_MESS = "position";
	static final String INTENSITE_MESS = "intensite";
	static final String ORIENTATION_MESS = "orientation";
	static final String DISTANCE_MESS = "distance";
	static final String AZIMUTH_MESS = "azimuth";
	
	
}
