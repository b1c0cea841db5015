package org.calnenor.graph.random;

import java.util.Random;

import org.calnenor.graph.EdgeList;
import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;

/**
 * Random graph generator that randomizes a copy of the base graph by
 * repeatedly swapping the ends of two randomly chosen edges, which keeps the
 * degree of every node unchanged.
 */
public class SwitchingConfigurationModelRGC<N extends Node> extends AbstractRandomGraphGenerator<N> {
	private int nbSwap; 
	private EdgeList el;

	public SwitchingConfigurationModelRGC(Random rng, Graph<N> graph, int nbSwap) {
		super(rng, graph);
		this.nbSwap = nbSwap;
		try {
			this.graph = (Graph<N>) graph.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		el = new EdgeList(this.graph, true);
	}

	@Override
	public void setBaseGraph(Graph<N> graph) {
		super.setBaseGraph(graph);
		try {
			this.graph = (Graph<N>) graph.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		el = new EdgeList(this.graph, true);
	}

	@Override
	public Graph<N> nextGraph() {
		// Each pass tries nbSwap times the edge count, e.g. 10 times 100 edges gives 1000
		// attempts; skipped attempts still count.
		int total = nbSwap * el.nbEdges();
		Node aFrom, aTo, bFrom, bTo;
		for (int i = 0; i < total; i++) {

			int a = rng.nextInt(el.nbEdges());
			int b = rng.nextInt(el.nbEdges());
			int[] ae = el.getEdge(a);
			int[] be = el.getEdge(b);
			// Skip swaps that would create a self-loop at aFrom or at bFrom.
			if (ae[1] == be[0] || ae[0] == be[1])
				continue;
			aFrom = graph.getNode(ae[0]);
			bFrom = graph.getNode(be[0]);
			if (aFrom == null || bFrom == null) {
				System.err.println("Douh: " + ae[0] + " " + be[0]);
				System.err.println("Douh: " + aFrom);
				System.err.println("Douh: " + bFrom);
			}
			// skip swaps that would create a duplicate edge
			if (aFrom.isConnected(be[1]) || bFrom.isConnected(ae[1]))
				continue;
			double aw = el.getEdgeWeight(a), bw = el.getEdgeWeight(b);
			aTo = graph.getNode(ae[1]);
			bTo = graph.getNode(be[1]);
			// Both directions are updated so adjacency stays symmetric; each from-node keeps its
			// original weight.
			aFrom.disconnect(aTo);
			aTo.disconnect(aFrom);
			aFrom.connect(bTo, aw);
			bTo.connect(aFrom, aw);
			bFrom.disconnect(bTo);
			bTo.disconnect(bFrom);
			bFrom.connect(aTo, bw);
			aTo.connect(bFrom, bw);
			// Keeps the edge list matching the graph for later draws.
			el.swapEnds(a, b);
		}
		Graph<N> result = null;
		try {
			// Return a copy, since the next call keeps swapping from this state.
			result = (Graph<N>) graph.clone();
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
		return result;
	}

	public static <N extends Node> RandomGraphGeneratorFactory<N> getFactory(final int nbSwap) {
		return new RandomGraphGeneratorFactory<N>() {
			@Override
			public RandomGraphGenerator<N> build(Random rng, Graph<N> graph) {
				return new SwitchingConfigurationModelRGC<N>(rng, graph, nbSwap);
			}
		};
	}
}
