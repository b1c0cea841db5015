package org.calnenor.graph.clustering;

import gnu.trove.TIntHashSet;
import gnu.trove.TIntObjectIterator;

import org.calnenor.graph.Graph;
import org.calnenor.graph.GraphPartition;
import org.calnenor.graph.HierarchicalGraphPartition;
import org.calnenor.graph.Node;

/** A recursive clustering generator that refine the
 * obtained clusters based on the given RecursiveClusteringTermination
 * object.
 */
public class RecursiveClustering<N extends Node> {

	/** A 'flat' clustering is performed the recursive clustering
	 *  is on its clusters */
	public HierarchicalGraphPartition doCluster(GraphClusteringMethod<N> gcm,
			                            Graph<N> graph,
			                            RecursiveClusteringTermination<N> rct) {
		CoarseningLevel<N> cl = gcm.doCluster(graph);
	    		
		return doRecursiveCluster(gcm, cl, rct);
	}
	
	/** This can be used for any clustering algorithm
	 * even the one that output directly a hierarchy */
	public HierarchicalGraphPartition doRecursiveCluster(GraphClusteringMethod<N> gcm,
					                                 CoarseningLevel<N> cl,
					                                 RecursiveClusteringTermination<N> rct) {
		HierarchicalGraphPartition result = cl.getPartition().asHierarchy();
		// With a single cluster there is nothing to refine, so the flat partition is returned
		// without recursion.
		if (cl.getPartition().nbClusters() > 1) {
			// The level is handed to refine and grows by one on each recursive step.
			internalClustering(result, gcm, cl, rct, 1);
		}
		return result;
	}
	
	/** Does the main recursive clustering */
	private void internalClustering(HierarchicalGraphPartition hgp,
			 					    GraphClusteringMethod<N> gcm,
			 				        CoarseningLevel<N> cl,
			 					    RecursiveClusteringTermination<N> rct,
			 					    int level) {
		GraphPartition gp = cl.getPartition();
		TIntObjectIterator<TIntHashSet> iClusters = gp.getClusters();
		while (iClusters.hasNext()) {
			iClusters.advance();
			// The termination rule decides, per cluster key, whether that cluster is worth
			// splitting.
			if (rct.doCluster(cl, iClusters.key())) {
				Graph<N> subgraph = cl.getOriginal().subGraph(gp, 
											    iClusters.key());				
			  CoarseningLevel<N> clSub = gcm.doCluster(subgraph);
			  // A sub-clustering with a single cluster, or one rejected by keepClustering, is
			  // dropped. This ends recursion on that branch and leaves hgp unchanged there.
			  if (clSub.getPartition().nbClusters() > 1 && rct.keepClustering(clSub)) {
				  hgp.refine(clSub.getPartition(), level);
			      internalClustering(hgp, gcm, clSub, rct, level+1);
			  }
			}
		}
	}
		
}
