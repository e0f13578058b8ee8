/*
 * Finds the classes of a package at runtime and wraps each one in a PSubstrateTool.
 * getClassNamesFromPackage turns the package name into a resource URL through the context class
 * loader. It then either walks the entries of the enclosing jar or lists the directory, loading
 * every top-level .class it finds with Class.forName. The two tool-list methods call it and turn
 * an IOException into an empty list. getNewInstanceOfPsubstrate rescans the default package on
 * every call and builds the first tool whose class name matches.
 */
package fr.weldalor.insitu.papercomposer.ui.factories;

import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.papercomposer.ui.PaperComposer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PSubstrateManager {
	/**
	 * Package scanned by getDefaultPSubstrateTools.
	 */
	private final static String TOOL_CLASSES_PACKAGE = "fr.weldalor.insitu.paper.pui.substrates"; // replace
																							 // this
																							 // with
																							 // your
																							 // resource
																							 // package
	private final static String EXTRA_PACKAGES[] = { "installation", "leroux", "musicxml" };

	/**
	 * Same as getPSubstrateToolsFromPackage applied to the default package.
	 */
	public static ArrayList<PSubstrateTool> getDefaultPSubstrateTools() {
		ArrayList<Class<PSubstrate>> toolClasses = null;
		try {
			toolClasses = getClassNamesFromPackage(TOOL_CLASSES_PACKAGE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ArrayList<PSubstrateTool> toolObjects = new ArrayList<PSubstrateTool>();
		// toolClasses is null only when the scan threw an IOException, so the caller then gets an
		// empty list.
		if (toolClasses != null) {
			for (Class<PSubstrate> toolClass : toolClasses)
				toolObjects.add(new PSubstrateTool(toolClass));
		}
		return toolObjects;
	}

	/**
	 * Returns the shared static array, not a copy, so writing into it changes what later callers
	 * see.
	 */
	public static String[] getExtraPackages() {
		return EXTRA_PACKAGES;
	}

	/**
	 * Builds one PSubstrateTool per top-level class found in the given package.
	 */
	public static ArrayList<PSubstrateTool> getPSubstrateToolsFromPackage(String packageName) {
		ArrayList<Class<PSubstrate>> toolClasses = null;
		try {
			toolClasses = getClassNamesFromPackage(packageName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ArrayList<PSubstrateTool> toolObjects = new ArrayList<PSubstrateTool>();
		if (toolClasses != null) {
			for (Class<PSubstrate> toolClass : toolClasses)
				toolObjects.add(new PSubstrateTool(toolClass));
		}
		return toolObjects;
	}

	/*
	 * returns the top-level classes of the given package,
	 * read either from a jar or from a directory
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Class<PSubstrate>> getClassNamesFromPackage(String packageName) throws IOException {
		// The context class loader lets the package be found wherever the running thread's loader
		// can see it.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		java.util.ArrayList<Class<PSubstrate>> widgetClasses = new java.util.ArrayList<Class<PSubstrate>>();

		URL packageURL;
		// Dots become slashes, so "a.b" is looked up as the resource path "a/b".
		packageURL = classLoader.getResource(packageName.replace(".", "/"));
		if (packageURL.getProtocol().equals("jar")) {

			String jarFileName;
			JarFile jf;
			Enumeration<JarEntry> jarEntries;
			String entryName;
			jarFileName = URLDecoder.decode(packageURL.getFile(), "UTF-8");
			// A jar URL's file part looks like "file:/opt/app.jar!/a/b"; dropping the five
			// characters of "file:" and cutting at "!" leaves "/opt/app.jar".
			jarFileName = jarFileName.substring(5, jarFileName.indexOf("!"));
			jf = new JarFile(jarFileName);
			jarEntries = jf.entries();
			while (jarEntries.hasMoreElements()) {

				entryName = jarEntries.nextElement().getName();

				// Keeps entries under the package path that end in .class; names with '$' are
				// nested or anonymous classes and are skipped.
				if (entryName.startsWith(packageName.replace(".", "/"))
						&& entryName.startsWith(packageName.replace(".", "/")) && entryName.endsWith(".class")
						&& !entryName.contains("$")) {

					// The path and the dotted name have the same length, so for package "a.b" the
					// entry "a/b/Foo.class" becomes substring(4, 7), which is "Foo".
					entryName = entryName.substring(packageName.length() + 1, entryName.lastIndexOf('.'));

					// A remaining slash means a subpackage, for example "sub/Bar", which is not
					// collected.
					if (!entryName.contains("/")) {
						try {
							// The cast is unchecked because of erasure, so any loadable top-level
							// class in the package is added, whatever its type.
							widgetClasses.add((Class<PSubstrate>) Class.forName(packageName + "." + entryName));
						} catch (ClassNotFoundException e) {
							// class could not be loaded, skip it
						}

					}

				}
			}
			// Closes the jar only after the last entry has been read; the list is built by then.
			jf.close();

			return widgetClasses;
		}

		// Outside a jar, the URL's file part is decoded and used as a directory path.
		File folder = new File(URLDecoder.decode(packageURL.getFile(), "UTF-8"));

		// Only direct children are examined; subdirectories do not end in .class and are passed
		// over.
		File[] contenuti = folder.listFiles();
		String entryName;
		for (File actual : contenuti) {
			entryName = actual.getName();
			if (entryName.endsWith(".class") && !entryName.contains("$")) {

				// Strips the extension: "Foo.class" becomes "Foo".
				entryName = entryName.substring(0, entryName.lastIndexOf('.'));
				names.add(entryName);
				try {
					widgetClasses.add((Class<PSubstrate>) Class.forName(packageName + "." + entryName));
				} catch (ClassNotFoundException e) {
					// class could not be loaded, skip it
				}
			}
		}

		return widgetClasses;
	}

	/**
	 * Resolves the package relative to PaperComposer's class; it returns null when the resource is
	 * missing or is not an existing directory.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<Class<PSubstrate>> find(String packagename) {
		String name = new String(packagename);
		if (!name.startsWith("/")) {
			name = "/" + name;
		}

		// The leading slash makes getResource treat the path as absolute rather than relative to
		// PaperComposer's package.
		name = name.replace('.', '/');
		URL url = PaperComposer.class.getResource(name);
		if (url == null) {
			return null;
		}
		// Get a File object for the package

		File directory = new File(url.getFile().replace("%20", " "));

		if (directory.exists()) {

			ArrayList<Class<PSubstrate>> widgetClasses = new ArrayList<Class<PSubstrate>>();
			String[] files = directory.list();
			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(".class") && !files[i].contains("$")) {
					// Subtracting 6 removes the ".class" suffix.
					String classname = packagename + "." + files[i].substring(0, files[i].length() - 6);
					try {
						widgetClasses.add((Class<PSubstrate>) Class.forName(classname));
					} catch (ClassNotFoundException e) {
						// class could not be loaded, skip it
					}
				}
			}

			return widgetClasses;
		}
		return null;
	}

	/**
	 * Matching is a case-insensitive substring test on getWidgetClass, which reads like "class
	 * a.b.PGrid". So "grid" matches the first class containing it in scan order, and null comes
	 * back when none does. The instance is made with the no-argument constructor, without init.
	 */
	public static PSubstrate getNewInstanceOfPsubstrate(String type) {
		for (PSubstrateTool tool : getDefaultPSubstrateTools()) {
			if (tool.getWidgetClass().toLowerCase().contains(type.toLowerCase()))
				return tool.createInstance();
		}
		return null;
	}

}
