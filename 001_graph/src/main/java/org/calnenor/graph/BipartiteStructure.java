package org.calnenor.graph;

import gnu.trove.TIntByteHashMap;

/**
 * Whether a graph is bipartite, and the side, 0 or 1, given to each node visited.
 */
public class BipartiteStructure {
	public boolean isBipartite;
	public TIntByteHashMap nodeToSide;

	public BipartiteStructure(boolean isBipartite, TIntByteHashMap nodeToSide) {
		this.isBipartite = isBipartite;
		this.nodeToSide = nodeToSide;
	}
}
