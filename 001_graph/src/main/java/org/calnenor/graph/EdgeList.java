package org.calnenor.graph;

import gnu.trove.TDoubleArrayList;
import gnu.trove.TIntDoubleIterator;
import gnu.trove.TIntObjectIterator;

import java.util.ArrayList;

/**
 * The stored edges of a graph as {from, to} pairs with their weights. Undirected, a pair stored
 * both ways is listed once, from its lower id.
 */
public class EdgeList {
	private ArrayList<int[]> edges = new ArrayList<int[]>();
	private TDoubleArrayList weights = new TDoubleArrayList();

	public <N extends Node> EdgeList(Graph<N> graph, boolean undirected) {
		TIntObjectIterator<N> iNodes = graph.getNodes();
		while (iNodes.hasNext()) {
			iNodes.advance();
			int from = iNodes.key();
			TIntDoubleIterator iEdges = iNodes.value().getEdgeIterator();
			while (iEdges.hasNext()) {
				iEdges.advance();
				int to = iEdges.key();
				if (!undirected || from <= to || !graph.getNode(to).isConnected(from)) {
					edges.add(new int[] { from, to });
					weights.add(iEdges.value());
				}
			}
		}
	}

	public int nbEdges() {
		return edges.size();
	}

	/** The list's own pair: writing into it changes the list. */
	public int[] getEdge(int i) {
		return edges.get(i);
	}

	public double getEdgeWeight(int i) {
		return weights.get(i);
	}
}
