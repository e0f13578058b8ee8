/*
 * A file-chooser FileView that describes image files by extension. The name, description and
 * traversability overrides return null, which makes the chooser fall back to its own defaults.
 * getTypeDescription maps extensions to labels through an if-else chain over the value from
 * ImageUtils.getExtension.
 */
package fr.weldalor.insitu.paper.pui.substrates.utils.image;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

/**
 * A convenience implementation of FileView that is used to display files that have the extension : .jpg, .jpeg, .gif, .tiff, .tif, .png, .eps or .ps 
 *
 */
public class ImageFileView extends FileView{

	/**
	 * Icon paths are built from the working directory when each instance is created.
	 */
	String prepath=System.getProperty("user.dir");

    ImageIcon jpgIcon = ImageUtils.createImageIcon(prepath+"/ressources/jpgIcon.gif");
    ImageIcon gifIcon = ImageUtils.createImageIcon(prepath+"/ressources/gifIcon.gif");
    ImageIcon tiffIcon = ImageUtils.createImageIcon(prepath+"/ressources/tiffIcon.gif");
    ImageIcon pngIcon = ImageUtils.createImageIcon(prepath+"/ressources/pngIcon.png");

    public String getName(File f) {
        return null;
    }

    public String getDescription(File f) {
        return null;
    }

    public Boolean isTraversable(File f) {
        return null;
    }


    public String getTypeDescription(File f) {
        String extension = ImageUtils.getExtension(f);
        String type = null;
        // A file with no extension gets null, so the chooser shows its default type text.
        if (extension != null) {
            // Matching is exact string equality on the returned extension.
            if ( extension.equals ( "jpeg" ) ||
                 extension.equals("jpg")) {
                type = "JPEG Image";
            } else if ( extension.equals ( "gif" ) ) {
                type = "GIF Image";
            } else if ( extension.equals ( "tiff" ) ||
                        extension.equals("tif")) {
                type = "TIFF Image";
            }else if (extension.equals("png") ) {
                type = "PNG Image";
            }else if (extension.equals("eps")) {
                type = "EPS Image";
            }else if (extension.equals("ps")) {
                type = "PS Image";
            }
        }
        // Extensions not listed, such as "bmp", also give null.
        return type;
    }

}
