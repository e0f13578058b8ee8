/*
 * Builds AnotoPatterns by reading the file res/anoto/<sourcePage>.anoto one byte at a time: '('
 * starts a new row, u/d/l/r add a dot, and every other byte is skipped. A patterned page takes the
 * whole file. Any other page builds one clipped pattern per substrate area and merges them into
 * the first.
 */
package fr.weldalor.insitu.paper.pattern;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.PPatternedPage;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AnotoPatternManager {

	private static final String PATTERNS_FOLDER = "res/anoto/";

	private static final String PATTERNFILE_SUFFIX = ".anoto";

	/**
	 * Identifier prefix; createPatternFromPage(PPatternedPage) appends the source page number to
	 * it.
	 */
	private static final String PATTERNADDRESS_PREFIX = "in|situ| 1.";
	
	public static AnotoPattern createPatternFromPage(PPatternedPage page)  {
		AnotoArea area = page.getAnotoArea();
		FileInputStream fis;
		try {
			fis = new FileInputStream(PATTERNS_FOLDER + area.getSourcePage() + PATTERNFILE_SUFFIX);
			AnotoPattern pattern = new AnotoPattern(PATTERNADDRESS_PREFIX + area.getSourcePage(), area.getSourcePage());
			int b;

			// FIXME Format verification
			try {
				b = fis.read();
				while (b != -1) {
					switch (b) {
					case '(':
						pattern.addNewRow();
						break;
					case 'u':
						pattern.addPoint(AnotoPattern.UPPOINT);
						break;
					case 'd':
						pattern.addPoint(AnotoPattern.DOWNPOINT);
						break;
					case 'l':
						pattern.addPoint(AnotoPattern.LEFTPOINT);
						break;
					case 'r':
						pattern.addPoint(AnotoPattern.RIGHTPOINT);
						break;
					}

					b = fis.read();
				}
				return pattern;
			} catch (IOException e) {
			} finally { try { fis.close(); } catch (IOException e) {} }
			return pattern;
		}
		catch (FileNotFoundException e) {
			System.err.println("Pattern File not found");
			// A missing file gives null, so callers must check the result.
			return null;
		}

	}

	public static AnotoPattern createPattern(AnotoArea area, boolean isPortrait)  {
		FileInputStream fis;
		try {
			fis = new FileInputStream(PATTERNS_FOLDER + area.getSourcePage() + PATTERNFILE_SUFFIX);
			AnotoPattern pattern = new AnotoPattern(PATTERNADDRESS_PREFIX + "x", area.getSourcePage()); // XXX which identifier?
			// row is incremented on each '(', so the first file row is tested as row 1, while col
			// restarts at 0 for each row.
			int row = 0;
			int col = 0;
			// The clip rectangle is in dot units, widened by the area's margin and clamped at 0.
			Rectangle rect = area.getAnotoDotsArea(area.getMargin(), isPortrait);
			int b;

			// FIXME Format verification
			try {
				b = fis.read();
				while (b != -1) {
					switch (b) {
					case '(':
						pattern.addNewRow();
						row++;
						col = 0;
						break;
					case 'u':
						// Dots outside the rectangle are stored as EMPTY rather than dropped,
						// keeping the grid the same shape as the file so that mergeWith can match
						// cells by index.
						if (rect.contains(col,row)) 
							pattern.addPoint(AnotoPattern.UPPOINT);
						else pattern.addPoint(AnotoPattern.EMPTY);
						col++;
						break;
					case 'd':
						if (rect.contains(col,row)) 
							pattern.addPoint(AnotoPattern.DOWNPOINT);
						else pattern.addPoint(AnotoPattern.EMPTY);
						col++;
						break;
					case 'l':
						if (rect.contains(col,row)) 
							pattern.addPoint(AnotoPattern.LEFTPOINT);
						else pattern.addPoint(AnotoPattern.EMPTY);
						col++;					
						break;
					case 'r':
						if (rect.contains(col,row)) 
							pattern.addPoint(AnotoPattern.RIGHTPOINT);
						else pattern.addPoint(AnotoPattern.EMPTY);
						col++;	
						break;
					}
					
					b = fis.read();
				}
				return pattern;
			} catch (IOException e) {
			} finally { try { fis.close(); } catch (IOException e) {} }
			return pattern;
		}
		catch (FileNotFoundException e) {
			System.err.println("Pattern File not found");
			return null;
		}

	}

	public static AnotoPattern createPatternFromPage(PPage page) {
		// A patterned page uses the whole file. Otherwise each substrate's area is used; other
		// children (such as the sound recorder) have no area and are passed over.
		if (page instanceof PPatternedPage)
			return createPatternFromPage((PPatternedPage) page);
		AnotoPattern result = null;
		for (PComponent pwidget : page.getChildren()) {
			AnotoArea area = pwidget instanceof PSubstrate ? ((PSubstrate) pwidget).getAnotoArea() : null;
			// The else belongs to the inner if: the first area found creates the result, and each
			// later one is merged into it.
			if (area!=null) 
				if (result==null) 
					result = createPattern(area, page.isPortrait());
				else {
					AnotoPattern other = createPattern(area, page.isPortrait());
					// If the first file was missing, result stays null and the next area with an
					// area is tried as the first; a null from a later area is skipped.
					if (other != null) result.mergeWith(other);
				}
		}
		// Null when no child is a substrate with an area, or when every pattern file is missing.
		return result;
	}
}
