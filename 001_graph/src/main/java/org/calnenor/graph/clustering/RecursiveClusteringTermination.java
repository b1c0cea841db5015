package org.calnenor.graph.clustering;

import org.calnenor.graph.Node;

/**
 * doCluster filters clusters before they are clustered, and keepClustering filters the results
 * afterwards.
 */
public interface RecursiveClusteringTermination<N extends Node> {

	/** determine if the cluster which-th of cl
	 * must be clustered during recursive clustering */
	public boolean doCluster(CoarseningLevel<N> cl, int which);

	/** Determine this clustering must be kept
	 *  during recursive clustering */
	public boolean keepClustering(CoarseningLevel<N> cl);

}
