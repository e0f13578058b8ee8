package fr.weldalor.insitu.paper.pui.substrates.utils.image;

import java.io.File;

import javax.swing.ImageIcon;

/**
 * Small helpers for the image file chooser.
 */
public class ImageUtils {

	/**
	 * Returns the extension of the file name in lower case, or null when the
	 * name has none.
	 */
	public static String getExtension(File f) {
		String s = f.getName();
		int i = s.lastIndexOf('.');
		if (i > 0 && i < s.length() - 1)
			return s.substring(i + 1).toLowerCase();
		return null;
	}

	/**
	 * Returns an ImageIcon read from the file at path, or null if there is no
	 * such file.
	 */
	public static ImageIcon createImageIcon(String path) {
		if (new File(path).exists())
			return new ImageIcon(path);
		System.err.println("Couldn't find file: " + path);
		return null;
	}
}
