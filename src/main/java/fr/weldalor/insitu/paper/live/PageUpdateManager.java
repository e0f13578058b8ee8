package fr.weldalor.insitu.paper.live;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.papercomposer.ui.PaperComposer;

/**
 * Makes the page container show whichever page the pen touches. Pen down, tap, double tap and
 * entry all run penDown, which switches only when the touched page's number differs from the last
 * one shown. Every event is printed, and events from non-page sources are otherwise ignored.
 */
public class PageUpdateManager implements PEventListener, PMotionEventListener{
	
	private PaperComposer paperDesigner;
	/**
	 * -1 means no page shown yet, so the first page touched is displayed unless its own number is
	 * -1.
	 */
	private int activePageNumber=-1;
	
	public PageUpdateManager(PaperComposer designer) {
		paperDesigner=designer;

	}
	
	@Override
	public void penDown(PEvent e) {
		System.out.println(e);
		if(e.getSource() instanceof PPage){
			PPage page = (PPage) e.getSource();
			if(page.getNumber()!=activePageNumber){
				activePageNumber = page.getNumber();
				paperDesigner.getPageContainer().setPage(page);
			}
		}
	}

	@Override
	public void penUp(PEvent e) {}

	@Override
	public void penTapped(PEvent e) {
		penDown(e);
	}

	@Override
	public void penDoubleTapped(PEvent e) {
		penDown(e);
	}

	@Override
	public void penMoved(PEvent e) {}

	@Override
	public void penEntered(PEvent e) {
		penDown(e);
	}

	@Override
	public void penExited(PEvent e) {
		penUp(e);
	}

}
