package fr.weldalor.insitu.paper.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class PDocumentListFileFilter extends FileFilter {

    public boolean accept(File f) {
        // Directories are accepted so the chooser can browse into them.
        return f.isDirectory() || f.getName().endsWith(".pdocs");
    }

    //The description of this filter
    public String getDescription() {
        return "PDOCS documents lists";
    }
}
