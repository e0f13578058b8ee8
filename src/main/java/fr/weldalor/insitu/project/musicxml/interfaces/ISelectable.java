package fr.weldalor.insitu.project.musicxml.interfaces;

/**
 * Interface for selectable components. Must inherit also PComponent. The
 * interface declares the testButtonAction method.
 * 
 */
public interface ISelectable {
	/**
	 * Only components implementing this can enter SelectorManager's selection list.
	 */
	public void testButtonAction();
}
