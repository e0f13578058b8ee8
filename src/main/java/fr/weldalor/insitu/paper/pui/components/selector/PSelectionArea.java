/*
 * Declares a class with no fields, methods or supertype other than Object.
 */
package fr.weldalor.insitu.paper.pui.components.selector;

public class PSelectionArea {
	
}
