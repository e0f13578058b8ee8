/*
 * Replacement for the JPedal font mappings, written for this project. pdf-renderer, which draws
 * the pages, brings its own substitutes for fonts not embedded in a PDF, so there is nothing to
 * set up.
 */
package org.jpedal.fonts;

public class FontMappings {

	public static void setFontReplacements() {
	}
}
