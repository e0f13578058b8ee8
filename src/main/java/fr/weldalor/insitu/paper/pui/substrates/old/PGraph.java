/*
 * Places a rectangular graph on the page and, once live, tells an OSC receiver which value ranges
 * the rectangle covers. The constructor takes a number from a counter that all instances share,
 * and builds the address and label from it. initLive registers for strokes and installs the
 * coordinate transforms. Those transforms are read by submitUpdate, which each stroke triggers,
 * and by drawScale, which paints value ticks along the left edge.
 */
package fr.weldalor.insitu.paper.pui.substrates.old;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.data.datatypes.PCurve;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

public class PGraph extends PAttachableSubstrate implements PStrokeEventListener {

	private static final String ICON_FILENAME="res/icons/graph.png";
	private static final String DESCRIPTION = "Graph";	
	private static final int DEFAULT_HEIGHT = 45*2;
	private static final int DEFAULT_WIDTH = 100*2;
	private float XMIN = 0;
	private float XMAX = 100;
	private float YMIN = 0;
	private float YMAX = 100;

	/**
	 * Shared by every PGraph and only ever raised here, because both construction and preload add
	 * one and finalize gives nothing back.
	 */
	private static int pCount = 0;
	
	public PGraph() {
		pCount++;
		pinstance = pCount;
		address = "/graph:"+pCount;
		setSynchro_x_axis(true);
		setSynchro_y_axis(true);
		label = "Graph:"+pinstance;
	}

    @Override
    public void preload() {
        pCount++;
    }
	
	@Override
	public void init(int x, int y){
		// Centres a 200 by 90 pixel rectangle on the given point and stores it in millimetres; for
		// x=300, y=200 the pixel corner is (200, 155).
		shape = new Rectangle2D.Double(UnitConverter.fromPixelsToMM(x - DEFAULT_WIDTH/2),UnitConverter.fromPixelsToMM(y - DEFAULT_HEIGHT/2),UnitConverter.fromPixelsToMM(DEFAULT_WIDTH),UnitConverter.fromPixelsToMM(DEFAULT_HEIGHT));
	}
	
	@Override
	public void initLive() {
		super.initLive();
		addPStrokeEventListener(this);
		this.setXTransform(new XCoordinatesTransform(this, XMIN, XMAX));
		this.setYTransform(new YCoordinatesTransform(this, YMIN, YMAX));
	}
	
	public static String getDescription () {
		return DESCRIPTION;
	}
	
	public static ImageIcon getThumbIcon(){
		return new ImageIcon(ICON_FILENAME);
	}

	
	@Override
	public void submitUpdate() {
		// CLEAR GRAPH
		OSCMessage message = new OSCMessage();	
		// The command is appended straight to the address, giving /graph:1clear for the first
		// graph.
		message.setAddress(address+"clear");
		CommunicationManager.sendMessage(message);
		
		// SET GRAPHE DOMAIN
        message = new OSCMessage();
        message.setAddress(address+"setdomain");

        // Both transforms are refreshed before their reference values are read, so the domain sent
        // matches the current view.
        yTransform.update();
        xTransform.update();
        
        float xMin = (float) this.xTransform.getReferenceValue();
        // The upper bound adds the value span that the transform gives the full width, so xMax is
        // the value at the right edge.
        float xMax = (float) (xMin + this.xTransform.getDeltaValueFromDistance(this.getWidthInMM()));
        
        float yMin = (float) this.yTransform.getReferenceValue();
        float yMax = (float) (yMin + this.yTransform.getDeltaValueFromDistance(this.getHeightInMM()));
        
        message.addArgument(xMin);
        message.addArgument(xMax);
        message.addArgument(yMin);
        message.addArgument(yMax);
        
        CommunicationManager.sendMessage(message);
	}

	@Override
	protected void drawScale(Graphics2D g2) {
	
		g2.setColor(colorManager.SCALE_COLOR);
		
		int y1 = this.getYInPixels();
		int y2 = this.getYInPixels() + this.getHeightInPixels();
		int x1 = this.getXInPixels();
		int x2 = this.getXInPixels() + this.getWidthInPixels();
		
		g2.setFont(new Font(null, Font.ITALIC, 9));
		
		// The tick step is a tenth of the y range, truncated to int: 10 for 0..100. dy is that
		// step turned into pixels through the transform.
		int delta = (int) ((YMAX - YMIN)/10);
		float dy = (float) UnitConverter.fromMMToPixels(this.yTransform.getDistanceFromDeltaValue(delta));
		
		// ticks and grid lines from the bottom edge upwards
		int count = (int) this.yTransform.getReferenceValue();
		// Walks up from the bottom edge to the top edge, one tick every dy pixels; count starts at
		// the reference value and rises by one step per tick.
		for(float y = y2; y >= y1; y -= dy){
			g2.drawLine(x1-4, Math.round(y), x1,  Math.round(y));
			// A grid line is drawn only when count differs from the reference value, which leaves
			// the bottom tick bare when the reference is whole; the colour is then restored for
			// the next tick and label.
			if(count != this.yTransform.getReferenceValue()){
				g2.setColor(colorManager.GRID_COLOR);
				g2.drawLine(x1, Math.round(y), x2,  Math.round(y));
				g2.setColor(colorManager.SCALE_COLOR);
			}
			// Labels sit 24 pixels left of the edge and 4 pixels below the tick line.
			g2.drawString(count+"", x1-24, Math.round(y)+4);
			count += delta;
		}
	}

	@Override
	public void finalize() {
		// Numbers are never handed back, so live graphs keep unique addresses and labels.
	}

	@Override
	public void strokeCreated(PStrokeEvent e) {
		// Any new or escaped stroke resends clear and domain; the stroke's points are not sent.
		submitUpdate();
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		strokeCreated(e);
	}

    /**
     * Indicates that the PData datatype is of acceptable type.
     * 
     */
    public static boolean acceptPData(PData data) {
        // A null argument fails instanceof, so setPData takes its error branch for null too.
        return (data instanceof PCurve);
    }

    /**
     * Sets the PData object to be managed. Also Manages the initialization of
     * elements according to PData type. To be overloaded.
     * 
     * @param d
     *            the PData to be managed
     */
    @Override
    public void setPData(PData d) {
        // The replacement is taken only when the new one is a PCurve. Otherwise nothing changes
        // and an error is printed.
        if (acceptPData(d)) {
            // The old data stops notifying this graph before the new one is attached, so only one
            // source calls dataChanged.
            if (data != null)
                data.RemoveDataChangeListener(this);
            data = d;
            data.AddDataChangeListener(this);
            dataChanged();
        } else
            System.err.println("Wrong dataType or null");
    }

    /**
     * Actions done when the attached PData has been changed.
     */
    @Override
    public void dataChanged() {
    }
}
