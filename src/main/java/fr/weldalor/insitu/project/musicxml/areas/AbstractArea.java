/*
 * Base for rectangular zones of a score page that collect pen strokes and hand them to recognition
 * in subclasses. Subclasses supply position and size through four compute hooks; makeShape calls
 * them in turn and scales the result into millimetres. processStrokeCreated appends each stroke to
 * the shared multistroke, shifts the two-stroke history, then calls onStrokeCreated. Recognised
 * symbols are attached to the area's parent, not to the area.
 */
package fr.weldalor.insitu.project.musicxml.areas;

import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.regions.RTreePRegionMemoryManager;
import fr.weldalor.insitu.paper.storage.MusicXMLParser;
import fr.weldalor.insitu.paper.strokes.MultiStroke;
import fr.weldalor.insitu.paper.strokes.PenStroke;
import fr.weldalor.insitu.project.musicxml.score.symbols.BasicSymbol;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractArea extends PComponent {
	
	protected double x;
	protected double y;
	protected double width;
	protected double height;
	protected int priority = 1;  
	protected MultiStroke multiStroke = new MultiStroke(null);
	protected PenStroke last;
	protected PenStroke beforeLast;
	protected List<BasicSymbol> symbols;

	protected AbstractArea() {
		// Empties the multistroke, whatever its constructor put in it.
		multiStroke.getStrokes().clear();
		symbols = new ArrayList<BasicSymbol>();
		acceptEvents(true);
	}
	
	public void addSymbol(BasicSymbol symbol) {
		symbols.add(symbol);
		// Symbols become siblings of this area under its parent, so the parent must be non-null
		// before a symbol is added.
		symbol.setParent(getParent());
		getParent().addChild(symbol);
	}
	
	public void makeShape() {
		computeShape();
		double scale = MusicXMLParser.MXML_SCALE;
		// Scales all four values by the same factor; e.g. x=10 and width=40 with scale s give a
		// rectangle starting at 10s mm that is 40s mm wide.
		setShapeInMM(new Rectangle2D.Double(x*scale, y*scale, width*scale, height*scale));
	}
	
	@Override
	public void delete() {
		// Removes the area from the spatial index for its orientation before detaching it from its
		// parent.
		RTreePRegionMemoryManager manager = RTreePRegionMemoryManager.getInstance(isPortrait);
		manager.removeNodeFromPComponent(this);
		if(getParent() != null) {
			getParent().removeChild(this);
		}
	}
	
	public void removeLastNStrokes(int n) {
		int nbStrokes = multiStroke.getStrokes().size();
		// Strokes are removed from the end: with 5 strokes and n=2, indices 4 then 3 go. If n
		// exceeds the count, all strokes go; if n is zero or less, none do.
		for(int i = 0 ; i < n && i < nbStrokes ; i++) {
			multiStroke.getStrokes().remove(nbStrokes-i-1);
		}
		// The history is cleared because the remembered strokes may have been removed.
		beforeLast = null;
		last = null;
	}
	
	protected void computeShape() {
		computeX();
		computeY();
		computeWidth();
		computeHeight();
	}

	protected abstract void computeX();
	protected abstract void computeY();
	protected abstract void computeWidth();
	protected abstract void computeHeight();
	protected abstract void onStrokeCreated(PStrokeEvent e);
	
	public void processStrokeCreated(PStrokeEvent e) {
		multiStroke.addPenStroke(e.getStroke());
		// The previous last stroke becomes beforeLast before the hook runs, so subclasses see the
		// two most recent strokes.
		beforeLast = last;
		last = e.getStroke();
		onStrokeCreated(e);
	}
	
	public PenStroke getLast() {
		return last;
	}
	
	public PenStroke getBeforeLast() {
		return beforeLast;
	}

	public int getPriority() {
		return priority;
	}
	
}
