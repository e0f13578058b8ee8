/*
 * Draws a ruler strip along a horizontal or vertical edge. Ticks come every centimetre or every
 * half inch, with numeric labels at each whole centimetre or inch. setIncrementAndUnits turns the
 * unit choice into a pixel step. paintComponent redraws only the clipped span, stepping from the
 * first tick at or before the clip to one tick past it.
 */
package fr.weldalor.insitu.papercomposer.ui;

import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class Ruler extends JComponent
{
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	/**
	 * Thickness of the ruler in pixels; ticks are drawn from the far edge SIZE-1 inward.
	 */
	public static final int SIZE = 35;

	public int orientation;
	public boolean isMetric;

	private int increment;
	/**
	 * The exact pixel step, kept fractional so tick positions do not drift; increment is its
	 * truncated integer, used for counting and labels.
	 */
	private double increment_;
	/**
	 * Pixels between labelled ticks; a tick whose integer position i is a multiple of units gets a
	 * long tick and the label i/units.
	 */
	private int units;

	protected static Color RULER_COLOR = new Color(214,206,206);
	
	public Ruler(int o, boolean m) 
	{
		orientation = o;
		isMetric = m;

		setIncrementAndUnits();
	}

	public void setIsMetric(boolean isMetric) 
	{
		this.isMetric = isMetric;
		setIncrementAndUnits();
		repaint();
	}

	private void setIncrementAndUnits() 
	{
		if (isMetric) 
		{
			// Here units equals increment, so every tick is a long, labelled centimetre tick.
			increment_ = UnitConverter.fromMMToPixels(10); //single tick step is 1 cm
			units = (int)increment_; //1 cm length in pixels
			increment = units;
		} 
		else 
		{
			// For example, at 96 pixels per inch increment_ and increment are 48 and units is 96,
			// so the ticks at 48 and 144 are short and those at 96 and 192 are labelled 1 and 2.
			increment_ = UnitConverter.fromInchesToPixels(1)/2; // single tick step is half an inch
			increment = (int)increment_; 
			units = 2 * increment; //1 inch
		}
	}

	public boolean isMetric() {
		return isMetric;
	}

	/**
	 * Returns the truncated integer step widened to float, not the exact fractional step.
	 */
	public float getIncrement() {
		return increment;
	}

	public void setPreferredHeight(int ph) {
		setPreferredSize(new Dimension(SIZE, ph));
	}

	public void setPreferredWidth(int pw) {
		setPreferredSize(new Dimension(pw, SIZE));
	}

	@Override
	protected void paintComponent(Graphics g) 
	{
		Rectangle drawHere = g.getClipBounds();

		// Fill clipping area with RULER_COLOR
		g.setColor(RULER_COLOR);
		g.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);

		// Do the ruler labels in a small font that's black.
		g.setFont(new Font("SansSerif", Font.PLAIN, 10));
		g.setColor(Color.black);
	
		// Just draw for the given x location or y location
		int end = 0;
		int start = 0;
		int tickLength = 0;
		String text = null;

		if (orientation == HORIZONTAL) 
		{
			// Rounds down to a multiple of increment; for example, a clip starting at x=100 with
			// increment 48 gives start 96. end overshoots the clip by one step so that a partly
			// visible tick is still drawn.
			start = (drawHere.x / increment) * increment;
			end = (((drawHere.x + drawHere.width) / increment) + 1) * increment;
		} 
		else 
		{
			start = (drawHere.y / increment) * increment;
			end = (((drawHere.y + drawHere.height) / increment) + 1) * increment;
		}

		// The zero tick is drawn separately, with its label nudged inward so it stays on the
		// strip, and the loop then starts from the next tick.
		if (start == 0)
		{
			text = Integer.toString(0);
			tickLength = 10;
			
			if (orientation == HORIZONTAL) 
			{
				g.drawLine(0, SIZE - 1, 0, SIZE - tickLength - 1);
				g.drawString(text, 2, 21);
			} 
			else 
			{
				g.drawLine(SIZE - 1, 0, SIZE - tickLength - 1, 0);
				g.drawString(text, 9, 10);
			}
			
			text = null;
			start = increment;
		}

		// f tracks the exact (fractional) tick position, i the integer one
		float f=(float)((start / increment) * increment_);
		// start/increment is the tick index, and multiplying it by the exact step puts f where the
		// fractional spacing places that tick; i keeps the integer count used for labels.
		int i = start;
		while (i < end)
		{
			if (i % units == 0)
			{
				tickLength = 10;
				text = Integer.toString(i/units);
			} 
			else
			{
				tickLength = 7;
				text = null;
			}

			// Drawing at the rounded exact position keeps errors from building up along the ruler,
			// which stepping by the truncated increment would cause.
			int pos = Math.round(f);

			if (tickLength != 0) 
			{
				if (orientation == HORIZONTAL) 
				{
					g.drawLine(pos, SIZE - 1, pos, SIZE - tickLength - 1);

					if (text != null)
						g.drawString(text, pos - 3, 21); // offset assumes a single-character label
				} 
				else 
				{
					g.drawLine(SIZE - 1, pos, SIZE - tickLength - 1, pos);

					if (text != null) 
					{
						g.drawString(text, 9, pos + 3);
					}
				}
			}

			i+=increment;
			f+=increment_;
		}
	}

}
