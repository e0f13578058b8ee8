/*
 * Grid of pattern dot orientations, stored row by row. It is filled by calling addNewRow and then
 * addPoint for each dot in that row, and read back through the row and point accessors. mergeWith
 * and filter rewrite cells in place, with EMPTY marking cleared cells.
 */
package fr.weldalor.insitu.paper.pattern;

import java.awt.Rectangle;
import java.util.ArrayList;

public class AnotoPattern {

	/**
	 * Orientation codes for a cell; EMPTY marks a cell with no dot.
	 */
	public static final short EMPTY = 0;
	
	public static final short LEFTPOINT = 1;
	
	public static final short RIGHTPOINT = 2;
	
	public static final short UPPOINT = 3;

	public static final short DOWNPOINT = 4;
	
	private ArrayList<ArrayList<Short>> pattern = new ArrayList<ArrayList<Short>>();
	
	/**
	 * The row most recently added; addPoint appends to it, so calling addPoint before any
	 * addNewRow fails because this is still null.
	 */
	private ArrayList<Short> activeRow;

	private String identifier;
	
	private int sourcePage;
	
	public AnotoPattern(String identifier, int sourcePage){
		this.identifier = identifier;
		this.sourcePage = sourcePage;
	}
	
	public String getIdentifier(){
		return identifier;
	}
	
	public int getAnotoSourcePage() {
		return sourcePage;	
	}

	public void addNewRow(){
		activeRow = new ArrayList<Short>();
		pattern.add(activeRow);
	}
	
	public void addPoint(short orientation){
		activeRow.add(new Short(orientation));
	}
	
	public int getRowCount(){
		return pattern.size();
	}
	
	/**
	 * Takes the first row's length as the width, which assumes all rows are the same length.
	 */
	public int getColumnCount(){
		if(pattern.size() == 0)
			return 0;
		else
			return pattern.get(0).size(); // first line;
	}
	
	/**
	 * Returns null for an index past the end, whereas getRow throws.
	 */
	public ArrayList<Short> getRowOrientations(int i){
		if(i >= pattern.size())
			return null;
		else
			return pattern.get(i);
	}
	
	public ArrayList<Short> getRow(int i){
		return pattern.get(i);
	}
	
	/**
	 * Returns -1 when either index is out of range, a value outside the 0–4 codes.
	 */
	public short getPointOrientation(int i, int j){
		if(i >= pattern.size())
			return -1;
		ArrayList<Short> row = pattern.get(i);
		if(j >= row.size())
			return -1;
		return row.get(j).shortValue();
	}
	
	@Override
	public String toString(){
		StringBuffer s = new StringBuffer();
		for(ArrayList<Short> row : pattern){
			for(Short orientation : row){
				s.append(orientation);
				s.append(" ");
			}
			s.append("\n");
		}
		return s.toString();
	}

	/**
	 * Fills each EMPTY cell in place from the same position in pattern2; for example, row [0,3]
	 * merged with [1,2] gives [1,3]. pattern2 must be at least as large at every position this
	 * grid has.
	 */
	public AnotoPattern mergeWith(AnotoPattern pattern2) {
		for (int i=0;i<pattern.size();i++) {
			ArrayList<Short> row = pattern.get(i);
			ArrayList<Short> row2 = pattern2.getRow(i);
			for (int j=0;j<row.size();j++) {
				Short value = row.get(j);
				if (value.shortValue()==AnotoPattern.EMPTY)
					row.set(j, row2.get(j));
			}
		}
		return this;
	}

	/**
	 * Sets every cell lying outside all of the rectangles to EMPTY; an empty list clears the whole
	 * grid.
	 */
	public void filter(ArrayList<Rectangle> areas) {
		for (int i=0;i<pattern.size();i++) {
			ArrayList<Short> row = pattern.get(i);
			for (int j=0;j<row.size();j++) {
				if (!contains(areas, i, j))
					row.set(j, AnotoPattern.EMPTY);
			}
		}
	}

	private boolean contains(ArrayList<Rectangle> areas, int r, int c) {
		for (Rectangle rect : areas) {
			// Columns are x and rows are y, so rect.contains(c, r) is the test.
			if (rect.contains(c, r))
				return true;
		}
		return false;
	}
}
