package fr.weldalor.insitu.paper.data;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Holds the data (PData) known to the server, and creates new data from
 * the name of their type.
 */
public class PDataManager {

	private ArrayList<PData> datas = new ArrayList<PData>();

	/**
	 * Returns the list of data. The list is the manager's own one, so
	 * data added later appear in it.
	 */
	public ArrayList<PData> getDatas() {
		return datas;
	}

	public void addPData(PData data) {
		datas.add(data);
	}

	/**
	 * Returns the simple names of the top-level classes of the given package,
	 * read from every jar or directory of the class path that holds it.
	 */
	public ArrayList<String> getClassNamesFromPackage(String packageName) throws IOException {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		ArrayList<String> names = new ArrayList<String>();
		String path = packageName.replace(".", "/");

		Enumeration<URL> packageURLs = classLoader.getResources(path);
		while (packageURLs.hasMoreElements()) {
			URL packageURL = packageURLs.nextElement();
			if (packageURL.getProtocol().equals("jar")) {
				// The file part reads "file:/dir/app.jar!/pkg/path": keep the jar path.
				String jarFileName = URLDecoder.decode(packageURL.getFile(), "UTF-8");
				jarFileName = jarFileName.substring(5, jarFileName.indexOf("!"));
				JarFile jf = new JarFile(jarFileName);
				Enumeration<JarEntry> jarEntries = jf.entries();
				while (jarEntries.hasMoreElements()) {
					String entryName = jarEntries.nextElement().getName();
					if (entryName.startsWith(path + "/") && entryName.endsWith(".class") && !entryName.contains("$")) {
						entryName = entryName.substring(path.length() + 1, entryName.lastIndexOf('.'));
						// a remaining "/" means a class of a subpackage
						if (!entryName.contains("/") && !names.contains(entryName)) {
							names.add(entryName);
						}
					}
				}
				jf.close();
				continue;
			}

			File folder = new File(URLDecoder.decode(packageURL.getFile(), "UTF-8"));
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					String entryName = file.getName();
					if (entryName.endsWith(".class") && !entryName.contains("$")) {
						entryName = entryName.substring(0, entryName.lastIndexOf('.'));
						if (!names.contains(entryName)) {
							names.add(entryName);
						}
					}
				}
			}
		}
		return names;
	}

	/**
	 * Returns a new instance of the data type named type (a simple class name
	 * of the package, case ignored), or null if the package has no such type.
	 */
	public PData getObjInstance(String type, String packageName) throws InstantiationException, IllegalAccessException, IOException {
		for (String name : getClassNamesFromPackage(packageName)) {
			if (name.equalsIgnoreCase(type)) {
				try {
					Class<?> c = Class.forName(packageName + "." + name);
					if (PData.class.isAssignableFrom(c)) {
						return (PData) c.newInstance();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
