/*
 * Accepts any file whose name ends with ".pdoc", case-sensitively; a directory passes only if it
 * is named that way.
 */
package fr.weldalor.insitu.paper.util;

import java.io.File;
import java.io.FileFilter;

public class PDocFileFilter implements FileFilter {
	
   private static String suffix = ".pdoc";
   public PDocFileFilter() {
   }

   public boolean accept(File filename) {

           return filename.getName().endsWith(suffix);
   }
}
