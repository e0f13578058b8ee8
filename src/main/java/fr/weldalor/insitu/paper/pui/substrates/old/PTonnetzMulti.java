/*
 * Extends PTonnetz so that several pens can trace timed paths at once, keeping each pen's state in
 * maps keyed by pen ID. penDown opens a region list and a current region. penEntered and penExited
 * open regions and close them with their event times. strokeCreated closes the last region, builds
 * a PTimedPath from the collected list, indexes it in the page's region tree, sends it on the
 * pen's player channel and records it. PenHeld finds a stored path near the pen and forwards the
 * event to it.
 */
package fr.weldalor.insitu.paper.pui.substrates.old;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.live.player.Player;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PTimedPath;
import fr.weldalor.insitu.paper.pui.components.tonnetz.PTimedRegion;
import fr.weldalor.insitu.paper.pui.substrates.PTonnetz;
import fr.weldalor.insitu.paper.regions.PRegionNode;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class PTonnetzMulti extends PTonnetz{

	private static int pCount = 0;
	private static final String ICON_FILENAME = "res/icons/tonnetz-multi-icon.png";
	private final static String DESCRIPTION = "TonnetzMulti";

	@Override
	public void initLive()
	{
		super.initLive();
		// paths is transient, so it is rebuilt here when the substrate goes live, replacing any
		// earlier map.
		paths = new HashMap<String, ArrayList<PTimedPath>>();
	}

	public static String getDescription()
	{
		return DESCRIPTION;
	}

	public static ImageIcon getThumbIcon()
	{
		return new ImageIcon(ICON_FILENAME);
	}

	@Override
	protected void drawScale(Graphics2D g2)
	{
		super.drawScale(g2);
	}

	/**
	 * Per-pen state, keyed by pen ID.
	 */
	private transient HashMap<String, ArrayList<PTimedRegion>> timedRegions = new HashMap<String, ArrayList<PTimedRegion>>();
	/**
	 * The region each pen is currently in, or null once that region has been closed.
	 */
	private transient HashMap<String, PTimedRegion> tr = new HashMap<String, PTimedRegion>();
	private transient HashMap<String, ArrayList<PTimedPath>> paths = new HashMap<String, ArrayList<PTimedPath>>();
	private boolean pathsMode = true;
	/**
	 * Starts a new timed region when a pen enters a region.
	 */
	@Override
	public void penEntered(PEvent e)
	{
		String pen = e.getPenSource().getID();
		// Recreated here because the fields are transient and are null after deserialization.
		if(timedRegions == null)
			timedRegions = new HashMap<String, ArrayList<PTimedRegion>>();
		if(tr == null)
			tr = new HashMap<String, PTimedRegion>();
		// A region still open for this pen (exit time 0) restarts that pen's list before the new
		// region begins.
		if(tr.get(pen) != null && tr.get(pen).getT_out() == 0)
			timedRegions.put(pen, new ArrayList<PTimedRegion>());
		tr.put(pen,new PTimedRegion(e.getSource(), e.getWhen()));
	}

	@Override
	public void penExited(PEvent e)
	{
		String pen = e.getPenSource().getID();
		// Exits are ignored for a pen with no active list, for example after strokeCreated has
		// reset it.
		if(timedRegions.get(pen) != null && tr.get(pen) != null)
		{
			tr.get(pen).setT_out(e.getWhen());
			timedRegions.get(pen).add(tr.get(pen));
			tr.put(pen, null);
		}
	}



	@Override
	public void penDown(PEvent e)
	{
		String pen = e.getPenSource().getID();
		timedRegions.put(pen, new ArrayList<PTimedRegion>());
		tr.put(pen,new PTimedRegion(e.getSource(), e.getWhen()));
	}

	@Override
	public void strokeCreated(PStrokeEvent e)
	{
		String pen = e.getPenSource().getID();
		// A stroke that passed through no completed region produces no path.
		if(timedRegions.get(pen) != null && timedRegions.get(pen).size() > 0)
		{
			if(tr != null && tr.get(pen) != null){
				tr.get(pen).setT_out(e.getWhen());
				timedRegions.get(pen).add(tr.get(pen));
				tr.put(pen, null);
			}

			PTimedPath tp = new PTimedPath(this, e.getStroke(), timedRegions.get(pen));
			// Storing spatial rtree
			RTreePRegionMemoryManager regionManager = RTreePRegionMemoryManager.getInstance(isPortrait());
			regionManager.createPage(this.getSourcePageID());
			PRegionNode node = new PRegionNode(tp);
			regionManager.storeNode(node);
			// Sending access to Player
			tp.sendMusicSequence(Player.getChannelForPen(e.getPenSource().getID()));
			// computeIfAbsent creates the pen's list when its first path is added.
			paths.computeIfAbsent(pen, k -> new ArrayList<PTimedPath>()).add(tp);

		}
		// Clearing the list ends the gesture, so later exits are ignored until penDown starts a
		// new one.
		timedRegions.put(pen, null);
	}

	@Override
	public void clearRegionList() {
		timedRegions = new HashMap<String, ArrayList<PTimedRegion>>();
	}

	@Override
	public ArrayList<PTimedPath> getPaths()
	{
		
		
		ArrayList<PTimedPath> paths_list = new ArrayList<PTimedPath>();
			// Returns a new list, so callers that change it do not alter the per-pen map.
			for(ArrayList<PTimedPath> l : paths.values())
				paths_list.addAll(l);
		return paths_list;
	}
	@Override
	public void PenHeld(PEvent e) {
		RTreePRegionMemoryManager manager = RTreePRegionMemoryManager.getInstance(this.isPortrait);
		manager.setPage(e.getSource().getSourcePageID());
		for(PRegionNode node : manager.getIntersectingNodes(e.getPoint(), 20))
			if(node.getComponent() instanceof PTimedPath){
				PTimedPath path = (PTimedPath) node.getComponent();

				// The first path within 0.8 mm of the pen handles the event, and the search stops
				// there.
				if(path.getStroke().getDistance2PointinMM(e.getPositionInMM()) < 0.8)
				{
					path.processPenHeld(e);
					return;
				}
			}
	}

}
