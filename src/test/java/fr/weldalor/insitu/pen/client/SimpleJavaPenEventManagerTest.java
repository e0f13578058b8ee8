package fr.weldalor.insitu.pen.client;

import static org.junit.Assert.assertFalse;

import java.awt.event.MouseListener;

import javax.swing.JPanel;

import org.junit.Test;

import fr.weldalor.insitu.pen.server.wrappers.SimpleMouseWrapper;

/**
 * The mouse mode of the paper server (job L2): switching it off takes the mouse wrapper off the page.
 */
public class SimpleJavaPenEventManagerTest {

	@Test
	public void mouseModeOffLeavesNoWrapperOnThePage() {
		JPanel page = new JPanel();
		page.add(new JPanel());
		SimpleJavaPenEventManager manager = SimpleJavaPenEventManager.getInstance();
		manager.loadMouseWrapper(page, 1, 1f, 0f, 0f, true);
		manager.unloadMouseWrapper(page);
		for (MouseListener l : page.getMouseListeners())
			assertFalse(l instanceof SimpleMouseWrapper);
	}
}
