/*
 * Pairs a graph with a partition of its node ids, as produced by one flat clustering.
 */
package org.calnenor.graph.clustering;

import org.calnenor.graph.Graph;
import org.calnenor.graph.GraphPartition;
import org.calnenor.graph.Node;

/** A graph with a partition of its node ids */
public class CoarseningLevel<N extends Node> {

	private Graph<N> original;
	private GraphPartition partition;

	public CoarseningLevel(Graph<N> original, GraphPartition partition) {
		this.original = original;
		this.partition = partition;
	}

	public Graph<N> getOriginal() {
		return original;
	}

	public GraphPartition getPartition() {
		return partition;
	}

	/**
	 * Recomputed from the graph on every call, not cached, so it follows any later change to the
	 * graph.
	 */
	public double modularity() {
		return original.modularity(partition);
	}
}
