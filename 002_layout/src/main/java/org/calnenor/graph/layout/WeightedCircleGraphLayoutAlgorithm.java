/*
 * Contract for algorithms that refine a starting layout from a target edge length and node radii,
 * optionally with per-node anchor flags.
 */
package org.calnenor.graph.layout;

import org.calnenor.graph.Graph;
import org.calnenor.graph.WeightedNode;

public interface WeightedCircleGraphLayoutAlgorithm<WN extends WeightedNode>
{
	void improve(Graph<WN> graph, Layout init, double edgeLength, NodeOccupation<WN> no);
	void improve(Graph<WN> graph, Layout init, double edgeLength, NodeOccupation<WN> no, boolean [] anchored);
}
