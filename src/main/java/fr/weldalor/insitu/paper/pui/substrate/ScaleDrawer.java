/*
 * Draws axis ticks, value labels and grid lines along the left and bottom edges of a substrate, in
 * pixels, using the substrate's X and Y coordinate transforms to turn value steps into distances.
 * It keeps one step per axis and four show flags, while minimum and maximum values are read and
 * written straight on the substrate's transforms, so both objects see the same limits. In auto
 * mode each drawScale call first recomputes both steps so each axis is split into ten divisions;
 * otherwise steps set through setStepX and setStepY are kept.
 */
package fr.weldalor.insitu.paper.pui.substrate;

import fr.weldalor.insitu.paper.pui.units.XCoordinatesTransform;
import fr.weldalor.insitu.paper.pui.units.YCoordinatesTransform;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Class for drawing the scaling of a substrate. Keeps in memory user
 * preferences and allow auto scaling.
 * 
 */
public class ScaleDrawer {

	// -------------------------
	// === Scale drawing ===============

	private PSubstrate widget;

	// show grid
	private boolean show_Y = false;
	private boolean show_X = false;

	// show label
	private boolean showlabel_Y = false;
	private boolean showlabel_X = false;

	/**
	 * Value distance between two ticks; the running tick value is added up with BigDecimal.add, so
	 * it does not pick up extra rounding per tick.
	 */
	private BigDecimal step_x;
	private BigDecimal step_y;

	/**
	 * When true, drawScale overwrites both steps on every paint.
	 */
	private boolean auto = true;

	public ScaleDrawer(PSubstrate pwidget) {
		super();

		this.widget = pwidget;
		this.step_x = new BigDecimal(10);
		this.step_y = new BigDecimal(10);
		updateScaling();
	}

	/**
	 * Each step is a tenth of the value span from the reference value to the value at the far
	 * edge: the right edge for X, and the minimum Y in millimetres for Y, since Y ticks run from
	 * the bottom upward. Example: reference 0 and value 200 at the right edge give an X step of
	 * 20.
	 */
	public void updateScaling() {
		this.step_x = new BigDecimal((widget.getXTransform().getValueFromPosition(widget.getMaxXInMM()) - widget
		    .getXTransform().getReferenceValue()) / 10);
		this.step_y = new BigDecimal((widget.getYTransform().getValueFromPosition(widget.getMinYInMM()) - widget
		    .getYTransform().getReferenceValue()) / 10);

	}

	public void drawScale(Graphics2D g2) {
		
		if (this.auto) {
			updateScaling();
		}

		// keep the values in pixels
		int x1 = this.widget.getXInPixels();
		int x2 = x1 + this.widget.getWidthInPixels();
		int y1 = this.widget.getYInPixels();
		int y2 = this.widget.getYInPixels() + this.widget.getHeightInPixels();
		
		
		YCoordinatesTransform yTransform = this.widget.getYTransform();
		XCoordinatesTransform xTransform = this.widget.getXTransform();

		// default font with fixed size (very small)
		
		g2.setFont(new Font(null, Font.ITALIC, 6));
		g2.setColor(this.widget.getColorManager().SCALE_COLOR);
		g2.setStroke(new BasicStroke(0.5f));
		// drawing Y scaling and labels		
		if (yTransform != null) {
			// set the minimal step in pixels
			double dy = UnitConverter.fromMMToPixels(yTransform
			    .getDistanceFromDeltaValue(this.step_y.doubleValue()));
			// If one step is under 0.8 mm after truncating to whole pixels, ticks are spaced 1 mm
			// apart instead, which stops a zero or negative spacing from looping forever; count
			// still advances by the real step.
			if (UnitConverter.fromPixelsToMM((int) dy) < 0.8) {
				dy = UnitConverter.fromMMToPixels(1);
			}
			// Tick value, starting at the reference value at the bottom edge and growing by one
			// step per tick while walking up to the top edge inclusive.
			BigDecimal count = new BigDecimal(yTransform.getReferenceValue());
			for (double y_ = y2; y_ > y1 - 1; y_ = y_ - dy) {
				// draw Y grid
				if (this.show_Y) {
					// The first tick, at the reference value, lies on the edge itself, so it gets
					// no grid line.
					if (count.compareTo(new BigDecimal(yTransform
					    .getReferenceValue())) > 0) {
						
						g2.setColor(this.widget.getColorManager().GRID_COLOR);
						g2.drawLine(x1, (int) Math.round(y_), x2, (int) Math.round(y_));
						g2.setColor(this.widget.getColorManager().SCALE_COLOR);						
					}
				}
				// labels for y
				if (this.showlabel_Y) {
					g2.drawLine(x1 - 3, (int) Math.round(y_), x1, (int) Math.round(y_));
					// With a step of exactly 50, only multiples of 100 get a label: ticks 0, 50,
					// 100 show 0 and 100; any other step labels every tick.
					if (this.step_y.compareTo(new BigDecimal(50)) != 0
					    || Math.abs(count.intValue()) % 100 == 0) {
						String str = getdoubleAsString(count.doubleValue(), this.step_y);
						// Right-aligned 5 pixels left of the edge, just past the 3-pixel tick
						// mark.
						g2.drawString(str, x1 - 5 - g2.getFontMetrics().stringWidth(str),
						    Math.round(y_) + 4);
					}
				}
				count = count.add(this.step_y);
			}
		}
		
		// drawing X scaling and labels
		if (xTransform != null) {
			// set the minimal step in pixels
			double dx = UnitConverter.fromMMToPixels(xTransform
			    .getDistanceFromDeltaValue(this.step_x.doubleValue()));
			if (UnitConverter.fromPixelsToMM((int) dx) < 0.8) {
				dx = UnitConverter.fromMMToPixels(1);
			}
			BigDecimal count = new BigDecimal(xTransform.getReferenceValue());
			// Walks from the left edge to the right edge inclusive, with the same spacing floor
			// and grid rule as the Y axis.
			for (double x_ = x1; x_ < x2 + 1; x_ = x_ + dx) {
				// draw X grid
				if (this.show_X) {
					if (count.compareTo(new BigDecimal(xTransform
					    .getReferenceValue())) > 0) {
						
						g2.setColor(this.widget.getColorManager().GRID_COLOR);
						g2.drawLine((int) Math.round(x_), y2, (int) Math.round(x_), y1);
						g2.setColor(this.widget.getColorManager().SCALE_COLOR);						
					}
				}
				// labels for x
				if (this.showlabel_X) {
					g2.drawLine((int) Math.round(x_), y2 + 3, (int) Math.round(x_), y2);							
					String str = getdoubleAsString(count.doubleValue(), this.step_x);
					// Label centred under its tick, one font height plus 2 pixels below the bottom
					// edge.
					g2.drawString(str, Math.round(x_) - g2.getFontMetrics().stringWidth(str) / 2, y2 + g2.getFontMetrics().getHeight() + 2);
				}
				count = count.add(this.step_x);
			}
		}
	}
		
	private String getdoubleAsString(double dec, BigDecimal step_dec) {
		NumberFormat df;
		double step = step_dec.doubleValue();
		double precision = 0.01;

		// The format depends on the step: with step 10, 23.0 prints as "23"; step 0.5 uses
		// the second branch and prints up to one decimal.
		if (Math.abs(step % 1) <= 0.001) { // if step is an integer
			df = new DecimalFormat("#");
		} else if (Math.abs((step * 10) % 1) <= 0.001) { // else if step only
			                                               // has 1 decimal
			df = new DecimalFormat("#.#");
		} else { // if step has more than 1 decimal
			// The 0.001 tolerance lets inexact doubles still count as whole or one-decimal; step
			// 0.25 gives 2.5 after scaling by 10, so it lands here and 1.75 prints as "1.75".
			df = new DecimalFormat("#.##");
		}

		return df.format(dec);
	}
	
	// -------------------------
	// === Getter and setter ===============
	// -------------------------
	
	public void auto() {
		// Recomputes the steps once, whatever the auto flag holds.
		updateScaling();
	}
	

	public String getWidgetLabel() {
		return this.widget.getLabel();
	}
	
	public void setAuto(boolean auto) {
		
		this.auto = auto;
	}

	public double getMaxX() {
		return this.widget.getXTransform().getMaximumValue();
	}

	/**
	 * The minimum is the transform's reference value, which is also the value of the first tick.
	 */
	public double getMinX() {
		return this.widget.getXTransform().getReferenceValue();
	}

	public double getMinY() {
		return this.widget.getYTransform().getReferenceValue();
	}

	public double getMaxY() {
		return this.widget.getYTransform().getMaximumValue();
	}

	public double getStepX() {
		return this.step_x.doubleValue();
	}

	public double getStepY() {
		return this.step_y.doubleValue();
	}

	public boolean isShowX() {
		return show_X;
	}

	public boolean isShowLabelX() {
		return showlabel_X;
	}

	public boolean isShowY() {
		return show_Y;
	}

	public boolean isShowLabelY() {
		return showlabel_Y;
	}

	public void setMaxX(double value) {
		this.widget.getXTransform().setMaximumValue(value);
	}

	public void setMinX(double value) {
		this.widget.getXTransform().setReferenceValue(value);
	}

	public void setMaxY(double value) {
		this.widget.getYTransform().setMaximumValue(value);
	}

	public void setMinY(double value) {
		this.widget.getYTransform().setReferenceValue(value);
	}

	/**
	 * A manual step only lasts while auto is false; the next drawScale in auto mode replaces it.
	 */
	public void setStepX(double step) {
		this.step_x = new BigDecimal(step);
	}

	public void setStepY(double step) {
		this.step_y = new BigDecimal(step);
		
	}

	public void setShowX(boolean show) {
		this.show_X = show;
	}

	public void setShowY(boolean show) {
		this.show_Y = show;
	}

	public void setShowLabelX(boolean show) {
		this.showlabel_X = show;		
	}

	public void setShowLabelY(boolean show) {
		this.showlabel_Y = show;	
	}

	public void setShowGridAndLabel(boolean show) {
		this.setShowLabelX(show);
		this.setShowLabelY(show);
		this.setShowX(show);
		this.setShowY(show);
	}
	
	public boolean isAuto() {
		return auto;
	}
	
	
	
	
	// -----------------------
	// === Paint Border  ============
	
	public void setPaintBorder(boolean selected) {
		// Sets the substrate's paint flag, which PSubstrate.paint checks before drawing the bounds
		// outline.
		this.widget.setPaint(selected);
	}
	
	public boolean isPaintBorder() {
		return this.widget.isPaint();
	}	
	
}
