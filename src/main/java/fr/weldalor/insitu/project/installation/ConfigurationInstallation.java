/*
 * Shared file name and relative folder paths used by the installation document.
 */
package fr.weldalor.insitu.project.installation;

public class ConfigurationInstallation {
	public final static String DEFAULT_PDOC = "installation.pdoc";
	public final static String INSTALLATION_FOLDER = "./installation";
	public final static String IMAGES_FOLDER = INSTALLATION_FOLDER+"/img";

}
