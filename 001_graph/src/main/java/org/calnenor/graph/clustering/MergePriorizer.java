package org.calnenor.graph.clustering;

import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;

/** Gives the priority of merging two nodes of the graph being clustered */
public interface MergePriorizer<N extends Node> {

	public double quality(int from, int to, double modularityIncrease);

	public void setGraph(Graph<N> graph);

}
