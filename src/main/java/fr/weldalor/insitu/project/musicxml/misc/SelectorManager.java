/*
 * Turns a closed handwritten loop into a selection. When a stroke ends near its start, the old
 * selection is cleared. Every page component inside the stroke's bounds is then added, either
 * directly if it is selectable or through the notes it contains.
 */
package fr.weldalor.insitu.project.musicxml.misc;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.project.musicxml.interfaces.ISelectable;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLAbstractNoteComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLMeasureComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLPageComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLStaffMeasureComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLSystemComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Listen the PStrokeEvent and add the selected (using a handwritten surrounding
 * gesture) component to the selection list.
 * 
 * 
 */
public class SelectorManager implements PStrokeEventListener
{

	/**
	 * Static, so it is shared by every manager; contains checks keep each note in it once.
	 */
	public static List<ISelectable> selection = new ArrayList<ISelectable>();
	private PMXMLPageComponent pageMXML;

	public SelectorManager(PMXMLPageComponent page)
	{
		super();

		pageMXML = page;
	}

	@Override
	public void strokeCreated(PStrokeEvent e)
	{
		// Only strokes that come back near their first point, within the given tolerances, count
		// as a selection; other strokes leave the selection unchanged.
		if (e.getStroke().comeBackNearFirstPoint(7.0, 4.0)) {
			System.out.println("Zone selected");

			selection.clear();

			List<PComponent> selectionZone = pageMXML.findContainedPComponents(e.getStroke()
					.getBoundsInMM());

			// A selectable component is added directly. Any other component is matched by identity
			// against each system, measure, staff system and staff measure of the page, and the
			// notes of every matching staff measure are added; a whole system therefore selects
			// the notes of all its measures.
			for (PComponent c : selectionZone) {
				if (c instanceof ISelectable) {
					if (!selection.contains(c))
						selection.add((ISelectable) c);
				} else {
					// A system, measure, staff system or staff measure: its notes are selected
					for (PMXMLSystemComponent syst : pageMXML.getSystems())
						for (PMXMLMeasureComponent meas : syst.getMeasures())
							for (PMXMLStaffMeasureComponent sm : meas.getStaffMeasures())
								if (c == syst || c == meas || c == sm.getStaffSystem() || c == sm)
									for (PMXMLAbstractNoteComponent note : sm.getNotes())
										if (note instanceof ISelectable && !selection.contains(note))
											selection.add((ISelectable) note);
				}
			}

			// Sets the page's static flag marking this stroke as handled; only closed loops set
			// it.
			PMXMLPageComponent.eventAlreadyTreated = true;
		}
	}

	@Override
	public void strokeEscaped(PStrokeEvent e)
	{

	}

}
