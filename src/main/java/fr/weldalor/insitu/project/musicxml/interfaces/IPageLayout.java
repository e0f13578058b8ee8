package fr.weldalor.insitu.project.musicxml.interfaces;

import org.audiveris.proxymusic.PageMargins;

/**
 * Interface of a MusicXML page layout. The class implementing this interface
 * must be also inherit PComponent or be associated with a PComponent.
 * 
 */
public interface IPageLayout {
	/**
	 * Set the page margins
	 * 
	 * @param margins
	 *            The margins
	 */
	public void setPageMargins(PageMargins margins);
}
