/*
 * Models one score page: its A4 size in MusicXML units, margins chosen by page parity, and its
 * ordered list of systems. computeCoordinates builds the page shape first and then lays out each
 * system, while linkComponents attaches the whole system, measure, staff and note tree, with the
 * areas, directly under one parent component. Each pen stroke created on the page is offered to
 * the areas that fully contain it, in priority order. A static flag shared by every page stops the
 * dispatch once an area handles the stroke, and strokes no area handles are kept in unusedStrokes.
 */
package fr.weldalor.insitu.project.musicxml.score.components;

import org.audiveris.proxymusic.PageMargins;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.paper.util.UnitConverter;
import fr.weldalor.insitu.project.musicxml.MXMLScoreException;
import fr.weldalor.insitu.project.musicxml.areas.AbstractArea;
import fr.weldalor.insitu.project.musicxml.areas.PageArea;
import fr.weldalor.insitu.project.musicxml.interfaces.IPageLayout;
import fr.weldalor.insitu.project.musicxml.misc.AreaPriorityComparator;
import fr.weldalor.insitu.project.musicxml.misc.SelectorManager;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PMXMLPageComponent
extends PMXMLAbstractComponent
implements IPageLayout, PStrokeEventListener
{
	/**
	 * Set to "true" once a stroke has been handled, so that the remaining areas do not treat it again.
	 */
	public static boolean eventAlreadyTreated = false;
	
	/**
	 * Strokes that no area handled, appended by strokeCreated in arrival order and never cleared
	 * here.
	 */
	public List<PenStroke> unusedStrokes;
	
	/**
	 * Margins in MusicXML units; each stays 0 when no margins are found or when that margin is
	 * absent from the element.
	 */
	private double leftMargin, rightMargin, topMargin, bottomMargin;
	/**
	 * Null until computeMargins takes it from the score, or until setPageMargins supplies one.
	 */
	private PageMargins pageMargins;
	private double topSystemDistance;
	private List<PMXMLSystemComponent> systems;

	private PageArea pageArea;

	/**
	 * Zero-based, so index 0 (the first printed page) counts as odd when margins are picked.
	 */
	private int pageIndex;
	
	public PMXMLPageComponent(PMXMLScore score, int pageIndex)
	{
		super(score);
		this.score = score;
		this.pageIndex = pageIndex;
		this.systems = new ArrayList<PMXMLSystemComponent>();

		this.pageArea = new PageArea(this);

		this.topSystemDistance = score.getTopSystemDistance();
		
		this.unusedStrokes = new ArrayList<PenStroke>();

		// Runs after score and pageIndex are assigned, because computeMargins reads both.
		computeMargins();
		// A4 size in millimetres (210 x 297, turned for a landscape score) is stored divided by
		// the scale. makeShape multiplies it back.
		boolean landscape = MusicXMLParser.isLandscape(score.getXmlScore().getDefaults());
		this.width = (landscape ? 297 : 210)/MusicXMLParser.MXML_SCALE;
		this.height = (landscape ? 210 : 297)/MusicXMLParser.MXML_SCALE;
		
		// The SelectorManager is registered before the page itself, so it receives each stroke
		// event first.
		this.addPStrokeEventListener(new SelectorManager(this));
		this.addPStrokeEventListener(this);
	}

	public void makeShape()
	{
		double scale = MusicXMLParser.MXML_SCALE;
		this.setShapeInMM(new Rectangle2D.Double(0, 0, width*scale, height*scale));

		pageArea.makeShape();
	}

	private void computeMargins()
	{
		// Only fills a missing value, so margins given through setPageMargins are not replaced;
		// index 0, 2, ... take the score's odd-page margins and 1, 3, ... the even-page ones.
		if (pageMargins==null)
		{
			if (pageIndex%2==0) pageMargins = score.getOddPageMargins();
			else pageMargins = score.getEvenPageMargins();
		}
		
		// With no margins available, the four margin fields keep their earlier values.
		if (pageMargins==null)
		{
			System.out.println("odd : "+score.getOddPageMargins()+" / even : "+score.getEvenPageMargins());
			return;
		}

		if (pageMargins.getBottomMargin() != null)
			bottomMargin = pageMargins.getBottomMargin().doubleValue();
		if (pageMargins.getTopMargin() != null)
			topMargin = pageMargins.getTopMargin().doubleValue();
		if (pageMargins.getLeftMargin() != null)
			leftMargin = pageMargins.getLeftMargin().doubleValue();
		if (pageMargins.getRightMargin() != null)
			rightMargin = pageMargins.getRightMargin().doubleValue();
	}

	@Override
	public void computeCoordinates() throws MXMLScoreException
	{
		// The page shape is built before the systems, which are laid out inside it.
		this.makeShape();
		
		for (PMXMLSystemComponent s : systems)
			s.computeCoordinates();
	}

	/**
	 * Flattens the hierarchy: every system, measure, staff measure, note and area becomes a direct
	 * child of parentComponent, each area added just after its owner.
	 */
	public void linkComponents(PComponent parentComponent)
	{
		this.setParent(parentComponent);
		parentComponent.addChild(this);
		
		pageArea.setParent(parentComponent);
		parentComponent.addChild(pageArea);

		for (PMXMLSystemComponent s : getSystems())
		{
			s.setParent(parentComponent);
			parentComponent.addChild(s);
			for (PMXMLMeasureComponent m : s.getMeasures())
			{
				m.setParent(parentComponent);
				parentComponent.addChild(m);
				for (PMXMLStaffMeasureComponent sm : m.getStaffMeasures())
				{
					sm.setParent(parentComponent);
					parentComponent.addChild(sm);
					sm.getStaffArea().setParent(parentComponent);
					parentComponent.addChild(sm.getStaffArea());
					for (PMXMLAbstractNoteComponent n : sm.getNotes())
					{
						n.setParent(parentComponent);
						parentComponent.addChild(n);
						// Only full notes carry a stem and an alteration area to attach.
						if (n instanceof PMXMLNoteComponent)
						{
							PMXMLNoteComponent note = (PMXMLNoteComponent)n;
							note.getStem().setParent(parentComponent);
							parentComponent.addChild(note.getStem());
							note.getAlterationArea().setParent(parentComponent);
							parentComponent.addChild(note.getAlterationArea());
						}
					}
				}
			}
			for (PMXMLStaffSystemComponent ss : s.getStaffSystems())
			{
				ss.setParent(parentComponent);
				parentComponent.addChild(ss);
				ss.getBelowArea().setParent(parentComponent);
				parentComponent.addChild(ss.getBelowArea());
			}
		}
	}

	public void addSystem(PMXMLSystemComponent system)
	{
		// Duplicates, judged by equals, are ignored, so calling this twice with one system keeps a
		// single entry.
		if (!systems.contains(system))
			systems.add(system);
	}

	/**
	 * Searches from coarse to fine (systems, measures, staff systems, staff measures, notes) and
	 * returns the first level where any component lies wholly inside the rectangle, or an empty
	 * list if none does.
	 */
	public List<PComponent> findContainedPComponents(Rectangle2D rectangle)
	{
		List<PComponent> res = new ArrayList<PComponent>();

		for (PMXMLSystemComponent syst : systems)
		{
			if (rectangle.contains(syst.getBoundsInMM()))
				res.add(syst);
		}

		if (res.size()==0)
		{
			for (PMXMLSystemComponent syst : systems)
				for (PMXMLMeasureComponent meas : syst.getMeasures())
					if (rectangle.contains(meas.getBoundsInMM()))
						res.add(meas);
			
			if (res.size()==0)
			{
				for (PMXMLSystemComponent syst : systems)
					for (PMXMLStaffSystemComponent ss : syst.getStaffSystems())
						if (rectangle.contains(ss.getBoundsInMM()))
							res.add(ss);
				
				if (res.size()==0)
				{
					for (PMXMLSystemComponent syst : systems)
						for (PMXMLMeasureComponent meas : syst.getMeasures())
							for (PMXMLStaffMeasureComponent sm : meas.getStaffMeasures())
								if (rectangle.contains(sm.getBoundsInMM()))
									res.add(sm);
					
					if (res.size()==0)
					{
						for (PMXMLSystemComponent syst : systems)
							for (PMXMLMeasureComponent meas : syst.getMeasures())
								for (PMXMLStaffMeasureComponent sm : meas.getStaffMeasures())
									if (rectangle.contains(sm.getBoundsInMM()))
										res.add(sm);
						
						if (res.size()==0)
						{
							for (PMXMLSystemComponent syst : systems)
								for (PMXMLMeasureComponent meas : syst.getMeasures())
									for (PMXMLStaffMeasureComponent sm : meas.getStaffMeasures())
										for (PMXMLAbstractNoteComponent note : sm.getNotes())
										{
											if (rectangle.contains(note.getBoundsInMM()))
												res.add(note);
										}
						}
					}
				}
			}
		}
		
		return res;

	}

	/**
	 * Starts at top margin plus top system distance and, for each later system, adds the previous
	 * system's height and that system's own distance; e.g. index 2 with margin 70, distance 100,
	 * heights 200 and distances 150 gives 70+100+200+150+200+150 = 870. systemIndex must be below
	 * the number of systems.
	 */
	public double distanceFromPageTop(int systemIndex, double targetSystemDistance)
	{
		double res = getTopMargin() + getTopSystemDistance();

		for (int i=1; i<=systemIndex;i++)
			res+=systems.get(i-1).getHeight()+systems.get(i).getSystemDistance(); 

		return res;
	}

	public double getTopSystemDistance()
	{
		return topSystemDistance;
	}

	public void setTopSystemDistance(double topSystemDistance)
	{
		this.topSystemDistance = topSystemDistance;
	}

	public PageMargins getPageMargins()
	{
		return pageMargins;
	}

	@Override
	public void setPageMargins(PageMargins pageMargins)
	{
		this.pageMargins = pageMargins;
		// Margins are recomputed at once so the numeric fields match the new element.
		computeMargins();
	}

	public double getLeftMargin()
	{
		return leftMargin;
	}

	public double getRightMargin()
	{
		return rightMargin;
	}

	public double getTopMargin()
	{
		return topMargin;
	}

	public double getBottomMargin()
	{
		return bottomMargin;
	}

	public List<PMXMLSystemComponent> getSystems()
	{
		return systems;
	}

	@Override
	public void strokeEscaped(PStrokeEvent e)
	{
		
	}

	@Override
	public void strokeCreated(PStrokeEvent e)
	{
		Rectangle2D rect = e.getStroke().getBoundsInMM();
		// The region index is queried in paper coordinates, while containment below is tested on
		// the millimetre bounds.
		Rectangle2D rect2 =  UnitConverter.fromMMToPaperCoords(rect).getBounds2D();
	
		double x = rect2.getX();
		double y = rect2.getY();
		double width = rect2.getWidth();
		double height = rect2.getHeight();
	
		RTreePRegionMemoryManager manager = RTreePRegionMemoryManager.getInstance(isPortrait);
		// The page is registered in the index before the query for intersecting nodes.
		manager.createPage(getSourcePageID());
		List<PRegionNode> intersectingRegions = manager.getIntersectingNodes(x, y, width, height);
	
		List<AbstractArea> containingAreas = new ArrayList<AbstractArea>();
	
		for (PRegionNode regionNode : intersectingRegions)
		{
			// An area qualifies only if its bounds fully contain the stroke bounds, not just
			// overlap them.
			if (regionNode.getComponent() instanceof AbstractArea
					&& regionNode.getComponent().getBoundsInMM().contains(rect)
					)
				containingAreas.add((AbstractArea) regionNode.getComponent());
		}
	
		// Sort the areas by priority :
		Collections.sort(containingAreas,new AreaPriorityComparator());
		
		
		for (AbstractArea area : containingAreas)
		{
			// Checked before each area: once a previous area set the flag, the remaining areas are
			// skipped and the flag is reset so the next stroke starts clean.
			if (eventAlreadyTreated)
			{
				eventAlreadyTreated = false;
				return;
			}
			area.processStrokeCreated(e);
		}
	
		// Reached when the loop ends; if the last area handled the stroke the flag is reset,
		// otherwise the stroke is recorded as unused.
		if (!eventAlreadyTreated)
		{
			System.err.println("Adding unused stroke");
			unusedStrokes.add(e.getStroke());
		}
		else
			eventAlreadyTreated = false;
	}
}
