package fr.weldalor.insitu.pen.server.wrappers.config;

import java.awt.Rectangle;

/**
 * The area of a known page in Anoto pattern coordinates: a rectangle with the name of the
 * notebook it belongs to and its page number.
 */
public class PageInfo extends Rectangle
{
	private static final long serialVersionUID = 1L;

	/**
	 * Name of the notebook or foil the page belongs to
	 */
	private String name;
	
	/**
	 * Number of the page, sent with the pen events
	 */
	private int pageNumber;
	
	public PageInfo(String name, int pageNumber, int x, int y, int width, int height)
	{
		super(x, y, width, height);
		this.name = name;
		this.pageNumber = pageNumber;
	}
	
	public int getPageNumber()
	{
		return pageNumber;
	}
}
