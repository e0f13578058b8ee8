/*
 * Accepts a path only when it names an existing directory, so plain files are skipped.
 */
package fr.weldalor.insitu.paper.util;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFileFilter implements FileFilter {

	public DirectoryFileFilter() {
	}

	public boolean accept(File pathname) {
		return pathname.isDirectory();
	}
}
