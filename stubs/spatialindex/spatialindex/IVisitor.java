/*
 * Replacement for the spatialindex library, written for this project: receives the results of a
 * query.
 */
package spatialindex.spatialindex;

public interface IVisitor {

	public void visitNode(INode n);

	/**
	 * Called once for each entry the query matches.
	 */
	public void visitData(IData d);
}
