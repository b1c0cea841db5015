package org.calnenor.graph.clustering;

import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;

/** The class merge priorizer that uses modularity gain normalized
 *  by the geometric mean of nodes degrees
 */
public class SignificanceMergePriorizer<N extends Node> implements MergePriorizer<N> {

	private Graph<N> graph;
	
	@Override
	public double quality(int from, int to, double modularityIncrease) {
		// setGraph must be called first. For example, a gain of 0.02 with degrees 4 and 9 gives
		// 0.02/6, about 0.0033. A zero degree yields infinity or NaN.
		return modularityIncrease / Math.sqrt(graph.getNode(from).getOutDegree() *
									   graph.getNode(to).getOutDegree());
	}

	@Override
	public void setGraph(Graph<N> graph) {
		this.graph = graph;
	}

}
