/*
 * Builds a fixed table of page areas, each as a name, page number, x and y origin, width and
 * height; every call to getPageInfo creates a fresh Vector.
 */
package fr.weldalor.insitu.pen.server.wrappers.config;

import java.util.Vector;

public class PageIDs {
	
	PageIDs singleton = null;

	String data = null;
	
	public static Vector<PageInfo> getPageInfo() {

		Vector<PageInfo> pageInfoList = new Vector<PageInfo>();

		String name = "StreamingEvaluationKit";
		int x_notebook = 32;
		int y_notebook = 301989921;
		int width_notebook = 700;
		int height_notebook = 990;

		// Twenty pages numbered 0 to 19 share one y origin and step 1064 along x; page 2, for
		// instance, starts at 32 + 2128 = 2160.
		for (int i = 0; i < 20; i++) {
			pageInfoList.addElement(new PageInfo(name, i, x_notebook + (i * 1064),
					y_notebook, width_notebook, height_notebook));
		}

		// two side-by-side pages of the large notebook
		name = "RedLargeNotebook";
		x_notebook = 280077963;
		y_notebook = 4747;
		width_notebook = 1314;
		height_notebook = 904;
		pageInfoList.addElement(new PageInfo(name, 1, x_notebook, y_notebook,
				width_notebook, height_notebook));
		// The second page begins where the first ends, at the x origin plus the width of 1314.
		pageInfoList.addElement(new PageInfo(name, 2, x_notebook + width_notebook,
				y_notebook, width_notebook, height_notebook));

		// Table top foils

		pageInfoList.addElement(new PageInfo ("TransparentTableTopFoil",1,186084470,8391020,2780,2270));

		pageInfoList.addElement(new PageInfo ("TableTopFoil",1,186046060,8390860,2810,2000));
		
		return pageInfoList;
	}
}
