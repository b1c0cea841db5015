/*
 * Recursion rule that refines a cluster only when it holds strictly more nodes than the given
 * minimum, and keeps every sub-clustering found.
 */
package org.calnenor.graph.clustering;

import org.calnenor.graph.Node;

public class MinimalSizeRCT<N extends Node> implements RecursiveClusteringTermination<N> {

	private int minimalSize;

	public MinimalSizeRCT(int minimalSize) {
		this.minimalSize = minimalSize;
	}
	
	@Override
	public boolean doCluster(CoarseningLevel<N> cl, int which) {
		if (cl.getPartition().getCluster(which).size() > minimalSize)
			return true;
		else
			return false;
	}

	@Override
	public boolean keepClustering(CoarseningLevel<N> cl) {
		return true;
	}

}
