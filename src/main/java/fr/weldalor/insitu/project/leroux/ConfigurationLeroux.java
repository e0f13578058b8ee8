package fr.weldalor.insitu.project.leroux;

public class ConfigurationLeroux {
    /**
     * Package scanned for the project's substrates at startup.
     */
    public static final String PACKAGE = "fr.weldalor.insitu.project.leroux.substrates"; //permet le chargement des widgets du projet -> widgets disponibles dans LiveSketchEx
    
    
    /**
     * The file paths below are all built on this folder, so changing it moves them together.
     */
    public static final String DEFAULT_FOLDER = "./machaut"; 
    public static final String DEFAULT_PDOC = DEFAULT_FOLDER + "/machaut.pdoc"; //document .pdoc de base
    public static final String JSON_EXPORT_FILE = DEFAULT_FOLDER + "/neumes.json"; // permet l'export de l'ensemble des composantes PMachaut
    public static final String DEFAULT_PDOC_LIVE = DEFAULT_FOLDER + "/machautlive.pdoc"; //document .pdoc ouvert au démarrage du serveur live
}
