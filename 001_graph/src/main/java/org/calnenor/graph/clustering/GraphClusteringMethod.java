package org.calnenor.graph.clustering;

import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;

/** A flat clustering of a graph */
public interface GraphClusteringMethod<N extends Node> {

	public CoarseningLevel<N> doCluster(Graph<N> graph);

}
