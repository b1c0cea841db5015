package org.calnenor.graph.clustering;

import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;

/** The class the makes using modularity gain a priority to merge */
public class ModularityMergePriorizer<N extends Node> implements MergePriorizer<N> {

	@Override
	public double quality(int from, int to, double modularityIncrease) {
		// The priority is the raw modularity gain, so no graph is needed and setGraph does
		// nothing.
		return modularityIncrease;
	}

	@Override
	public void setGraph(Graph<N> graph) {
	}

}
