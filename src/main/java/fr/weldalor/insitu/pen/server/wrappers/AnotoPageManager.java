package fr.weldalor.insitu.pen.server.wrappers;

import fr.weldalor.insitu.pen.server.wrappers.config.PageIDs;
import fr.weldalor.insitu.pen.server.wrappers.config.PageInfo;

import java.util.Vector;

/**
 * Singleton whose page table is read once from PageIDs when it is first created.
 */
public class AnotoPageManager
{
	private static AnotoPageManager manager;
	
	private Vector<PageInfo> pages = PageIDs.getPageInfo();
	
	/**
	 * Return page on which x, y (DPI) lies
	 * @param x
	 * @param y
	 * @return null if not on a known page
	 */
	public PageInfo getPage(double x, double y)
	{
		// A null or empty table means no point lies on a known page.
		if (pages == null || pages.isEmpty())
			return null;
		
		// Coordinates are truncated to int, and the first matching page in list order wins.
		for (PageInfo page : pages)
			if (page.contains((int)x, (int)y))
			{
				return page;
			}
		return null;
	}
	
	/**
	 * Returns an instance of the page manager
	 * @return instance
	 */
	public static AnotoPageManager getInstance()
	{
		if (manager == null)
			manager = new AnotoPageManager();
		return manager;
	}
}
