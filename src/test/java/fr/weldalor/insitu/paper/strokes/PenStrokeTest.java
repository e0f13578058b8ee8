/*
 * Round-trips a nearly straight stroke through XStream with the composer's aliases and checks it
 * is still a line, then checks that a stroke's padded bounds are the same on a second read and
 * stay centred on the stroke.
 */
package fr.weldalor.insitu.paper.strokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

import com.thoughtworks.xstream.XStream;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.papercomposer.ui.PaperComposer;

/**
 * Pen strokes keep their geometry through a save and reload and through repeated reads.
 */
public class PenStrokeTest {

	@Test
	public void reloadedStraightStrokeIsALine() {
		XStream xstream = new XStream();
		PaperComposer.setAliases(xstream);
		PenStroke reloaded = (PenStroke) xstream.fromXML(xstream.toXML(LivePen.penStroke(10, 10, 20, 10.2, 30, 10, 40, 10.1)));
		assertTrue(reloaded.isLine());
	}

	@Test
	public void safeBoundsLeaveTheStrokeInPlace() {
		PenStroke vertical = LivePen.penStroke(10, 10, 10, 20, 10, 30);
		Rectangle2D first = vertical.getSafeBoundsInMM(4);
		assertEquals(first, vertical.getSafeBoundsInMM(4));
		// The vertical stroke has zero width, so its minimum x is its only x, and the padded box
		// must be centred there.
		assertEquals(vertical.getBoundsInMM().getMinX(), first.getCenterX(), 1e-9);
	}
}
