/*
 * A zone covering the whole page component, with priority 2, that passes each new stroke and the
 * page orientation to slur recognition.
 */
package fr.weldalor.insitu.project.musicxml.areas;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLPageComponent;
import fr.weldalor.insitu.project.musicxml.score.symbols.SlurSymbol;

public class PageArea extends AbstractArea {
	
	PMXMLPageComponent pageComponent;

	public PageArea(PMXMLPageComponent page) {
		priority = 2;
		pageComponent = page;
	}

	@Override
	protected void computeX() {
		x = pageComponent.getX();
	}

	@Override
	protected void computeY() {
		y = pageComponent.getY();
	}

	@Override
	protected void computeWidth() {
		width = pageComponent.getWidth();
	}

	@Override
	protected void computeHeight() {
		height = pageComponent.getHeight();
	}

	@Override
	protected void onStrokeCreated(PStrokeEvent e) {
		// Unlike the other areas, this one neither reads nor sets the handled flag.
		SlurSymbol.recognizeAndProcess(e.getStroke(), isPortrait);
	}
}
