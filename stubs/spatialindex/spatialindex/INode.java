/*
 * Replacement for the spatialindex library, written for this project: an inner node of an index.
 * The index of this replacement (rtree.RTree) keeps its nodes to itself and hands visitors only
 * its data, so it never calls visitNode.
 */
package spatialindex.spatialindex;

public interface INode {
}
