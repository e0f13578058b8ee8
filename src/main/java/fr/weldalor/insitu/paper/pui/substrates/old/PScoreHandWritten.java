/*
 * Turns small handwritten strokes on a paper staff into notes and mirrors them to a receiver over
 * OSC. After initLive registers the substrate as its own stroke, pen and motion listener, each
 * explicit stroke goes through extractPicth, which maps the stroke's centre through the x and y
 * transforms to an onset and a row in pitchtab. Accepted notes are kept in notes, added as
 * children, and the whole list is resent by submitUpdate. drawScale reads the same notes and
 * pitchtab to draw the rows, time bars and noteheads, and setKey chooses which pitch table is
 * used.
 */
package fr.weldalor.insitu.paper.pui.substrates.old;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.components.music.hwr.PHandwrittenNote;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class PScoreHandWritten extends PSubstrate implements PEventListener,
		PStrokeEventListener, PMotionEventListener {

	private static final String ICON_FILENAME = "res/icons/staff-icon.png";

	private static final String DESCRIPTION = "staff";

	/**
	 * Shared by all instances; each constructor call increments it and uses the new value to build
	 * this instance's OSC address and label.
	 */
	private static int pCount = 0;

	private int DURATION = 4000; // total duration of the score

	private int regionsNumber = 15; // vertical-axis regions

	private char key = 'c';

	/**
	 * Points at one of the two static tables below, each of which has 15 entries to match
	 * regionsNumber; index 0 is the lowest row.
	 */
	private int[] pitchtab;

	private static final int intervals[] = { 0, 200, 400, 500, 700, 900, 1100 };

	private static final int c_pitchtab[] = { 5900, 6000, 6200, 6400, 6500,
			6700, 6900, 7100, 7200, 7400, 7600, 7700, 7900, 8100, 8300 };

	private static final int f_pitchtab[] = { 3800, 4000, 4100, 4300, 4500,
			4700, 4800, 5000, 5200, 5300, 5500, 5700, 5900, 6000, 6200 };

	private ArrayList<PHandwrittenNote> notes = new ArrayList<PHandwrittenNote>();

	private int DEFAULT_DURATION = 1000;

	/**
	 * With a staff 30 mm tall, each of the 15 regions is 2 mm, so strokes wider or taller than 5.6
	 * mm are rejected.
	 */
	private static final float BBOX_RATIO = 2.8F; // upper threshold on notehead
													// bbox size in
													// relation to the graph
													// staffline

	public PScoreHandWritten() {
		pCount++;
		pinstance = pCount;
		address = "/staff:" + String.valueOf(pCount);
		label = "staff:" + pinstance;
		notes = new ArrayList<PHandwrittenNote>();
		// Sets pitchtab before any drawing, since drawScale indexes it without a null check.
		updatepitches();
	}

	@Override
	public void init(int x, int y) {
		// Centres a 200 by 60 pixel box on the given point, stored in millimetres.
		this.shape = new Rectangle2D.Double(UnitConverter.fromPixelsToMM(x - 100),
				UnitConverter.fromPixelsToMM(y - 30),
				UnitConverter.fromPixelsToMM(200),
				UnitConverter.fromPixelsToMM(60));

		setDomain();

	}

	private void updatepitches() {
		// Any key other than 'c' or 'f' leaves pitchtab unchanged; setKey only passes those two.
		if (this.key == 'c')
			this.pitchtab = c_pitchtab;
		else if (this.key == 'f')
			this.pitchtab = f_pitchtab;
	}

	private void setDomain() {
		// Onsets run from 0 to DURATION along x, and rows from 0 to regionsNumber along y.
		this.setXTransform(new XCoordinatesTransform(this, 0, DURATION));
		this.setYTransform(new YCoordinatesTransform(this, 0, regionsNumber));

	}

	@Override
	public void preload() {
		pCount++;
	}

	@Override
	public void initLive() {
		super.initLive();
		// The transforms are also built here, so they exist even if init was not called.
		setDomain();
		this.addPStrokeEventListener(this);
		this.addPEventListener(this);
		this.addPMotionEventListener(this);

	}

	@Override
	public void submitUpdate() {

		// "clear" goes first, so the receiver rebuilds the whole note list from the "addnote"
		// messages that follow.
		OSCMessage mess = new OSCMessage();

		mess.setAddress(getAddress());
		mess.addArgument("clear");
		CommunicationManager.sendMessage(mess);

		if (null != this.getNotes()) {
			for (PHandwrittenNote n : this.getNotes()) {

				mess = new OSCMessage();
				mess.setAddress(getAddress());
				mess.addArgument("addnote");

				mess.addArgument(n.getPitch());
				mess.addArgument(n.getOnset());
				mess.addArgument(n.getDuration());

				CommunicationManager.sendMessage(mess);

			}
		}

	}

	public static String getDescription() {
		return DESCRIPTION;
	}

	public static ImageIcon getThumbIcon() {
		return new ImageIcon(ICON_FILENAME);
	}

	@Override
	protected void drawScale(Graphics2D g2) {

		// Row i's line is drawn through the middle of its band, at (i + 0.5) times this height.
		float staff_offset = ((float) getHeightInPixels()) / regionsNumber;
		int x_offset = getXInPixels();
		int y_offset = getYInPixels();

		for (int i = 0; i < regionsNumber; i++) {

			// With 15 regions, 15 / 2 is 7, so rows 3, 5, 7, 9 and 11 are blue: the five staff
			// lines.
			if ((i > (regionsNumber / 2) - 6) && (i < (regionsNumber / 2) + 6)
					&& ((i % 2) == 1)) {
				g2.setColor(Color.BLUE);

			} else {
				g2.setColor(new Color(150, 150, 200));
			}

			g2.drawLine(x_offset, (int) (y_offset + (i + 0.5) * staff_offset),
					x_offset + getWidthInPixels(),
					(int) (y_offset + (i + 0.5) * staff_offset));
			// Rows are labelled top-down, so row 0 shows pitchtab[14], the highest pitch.
			g2.drawString(
					String.valueOf(pitchtab[regionsNumber - i - 1]),
					x_offset - 10,
					((int) (y_offset + (i + .5) * staff_offset)));
		}

		// Draws a vertical bar every 1000 units: at 0, 1000, 2000 and 3000 when DURATION is 4000.
		for (int j = 0; j < DURATION; j = j + 1000) {
			g2.drawLine((int) UnitConverter.fromMMToPixels(xTransform
					.getPositionFromValue(j)), (int) getBoundsInPixels().getMinY(),
					(int) UnitConverter.fromMMToPixels(xTransform
							.getPositionFromValue(j)), (int) getBoundsInPixels()
							.getMaxY());

		}

		// draw stored notes
		for (PHandwrittenNote n : getNotes()) {
			float x = (float) xTransform.getPositionFromValue(n.getOnset());

			// The notehead is 0.6 of a row tall and 1.1 times that wide.
			double size = .6 * getHeightInMM() / regionsNumber;
			double y = getTopPositionFromPitchValue(n.getPitch()) + .4 * size;

			Ellipse2D ellipse = new Ellipse2D.Double(x - size / 2, y, 1.1 * size,
					size);
			g2.setColor(Color.black);
			g2.fill(UnitConverter.fromMMToPixels(ellipse));
			double h = (ellipse.getHeight() / 3);
			// The tail is a third of the head's height and as long as the note's duration along x.
			Rectangle2D tail = new Rectangle2D.Double(x, ellipse.getCenterY()
					- h / 2, xTransform.getDistanceFromDeltaValue(n.getDuration()), h);
			g2.setColor(Color.RED);
			g2.fill(UnitConverter.fromMMToPixels(tail));
		}

	}

	/**
	 * Finds the pitch's row in the current table and returns the y position of row i + 2; a pitch
	 * not in the table, such as one from the other key, gives 0.
	 */
	private float getTopPositionFromPitchValue(int pitch) {
		for (int i = 0; i < pitchtab.length; i++) {
			if (pitchtab[i] == pitch)
				return (float) yTransform.getPositionFromValue(i + 2);
		}
		return 0f;
	}

	@Override
	public void penDown(PEvent e) {

	}

	@Override
	public void penUp(PEvent e) {

	}

	@Override
	public void penTapped(PEvent e) {

		OSCMessage mess = new OSCMessage();

		mess.setAddress(getAddress());
		// A tap only asks the receiver to play the notes it already holds.
		mess.addArgument("play");
		CommunicationManager.sendMessage(mess);

	}

	@Override
	public void penDoubleTapped(PEvent e) {

	}

	@Override
	public void strokeCreated(PStrokeEvent e) {

		if (e.getStroke().isExplicitStroke()) { // filter out drafting strokes
												// and mode-strokes
			
			PHandwrittenNote note = extractPicth(e);
			
			if (note != null) {
				// The note is both kept for resending and added as a child, then the full list is
				// sent again.
				this.notes.add(note);
				this.addChild(note);
				submitUpdate();
			}
							
		}

	}

	private PHandwrittenNote extractPicth(PStrokeEvent e) {
		
		// filter out bad stroke
		double t_mm = e.getStroke().getBoundsInMM().getCenterX();
		double p_mm = e.getStroke().getBoundsInMM().getCenterY();
		
		double bbox_size_mm = getHeightInMM() / regionsNumber * BBOX_RATIO;
		
		if (e.getStroke().getBoundsInMM().getHeight() > bbox_size_mm
				|| e.getStroke().getBoundsInMM().getWidth() > bbox_size_mm) {
			return null;
		}

		// Rejects strokes under 0.1 mm in either direction, such as a straight horizontal or
		// vertical line.
		if (e.getStroke().getBoundsInMM().getHeight() < .1 
				|| e.getStroke().getBoundsInMM().getWidth() < .1) {
			return null;
		}

		// The casts truncate, so a centre at row value 6.9 falls in row 6.
		int time = (int) xTransform.getValueFromPosition((float) t_mm);
		int pitch = (int) yTransform.getValueFromPosition((float) p_mm);

		// Row indices must lie in 0 to 14, the length of both pitch tables.
		if (pitch < 0 || pitch >= 15)
			return null;

		pitch = pitchtab[pitch];

		// Onsets of 0 or less are rejected; every note gets DEFAULT_DURATION.
		if (time > 0)
			return new PHandwrittenNote(this, pitch, time, DEFAULT_DURATION,
					e.getStroke());
		else
			return null;
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {

	}

	@Override
	public void penMoved(PEvent e) {

	}

	@Override
	public void penEntered(PEvent e) {

	}

	@Override
	public void penExited(PEvent e) {

	}

	/**
	 * Returns the live list, which submitUpdate and drawScale also read.
	 */
	public ArrayList<PHandwrittenNote> getNotes() {
		return this.notes;
	}

	public void setKey(char key) {
		// Notes already stored keep their pitch values when the key changes.
		if (key != 'c' && key != 'f') {
			System.err.println("unknown key, set to c by default");
			this.key = 'c';
		} else {
			this.key = key;

		}
		updatepitches();
	}

}
