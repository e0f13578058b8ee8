package fr.weldalor.insitu.paper.util;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

public class PDocumentFileFilter extends FileFilter implements FilenameFilter  {

    public boolean accept(File f) {
        // The suffix test is case-sensitive, and any of four extensions counts as a document.
        // Directories are accepted so the chooser can browse into them and choose a folder.
        return f.isDirectory() || (f.getName().endsWith(".pdoc") || f.getName().endsWith(".json") || f.getName().endsWith(".xml") || f.getName().endsWith(".pdocs"));
    }

    //The description of this filter
    public String getDescription() {
        return "PDOC documents";
    }

	@Override
	public boolean accept(File dir, String name) {		
		// The name is resolved against dir so the directory test sees the real entry.
		return this.accept(new File(dir, name));
	}
}
