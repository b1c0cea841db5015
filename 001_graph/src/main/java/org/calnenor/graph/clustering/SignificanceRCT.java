package org.calnenor.graph.clustering;

import java.util.Random;

import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;
import org.calnenor.graph.random.RandomGraphGenerator;

/**  
 * For recursive clustering use with recursive agglomerative clustering.
 * 
 * Tests the significance of partitions. This uses as reference
 * model the modularity scores obtained by clustering random graphs
 * generated from the original one. A clustering is kept only if its
 * modularity score is strictly better than every score obtained with
 * the reference model.
 */
public class SignificanceRCT<N extends Node> implements RecursiveClusteringTermination<N> {

	private GraphClusteringParameters<N> gcp;
	private GraphClusteringMethod<N> gcm;
	private Random rng;
	
	public SignificanceRCT(GraphClusteringParameters<N> gcp,
			               GraphClusteringMethod<N> gcm,
			               Random rng) {
		this.gcp = gcp;
		this.gcm = gcm;
		this.rng = rng;
	}
	
	@Override
	public boolean doCluster(CoarseningLevel<N> cl, int which) {
		// The comparison is strict, so clusters of exactly gcp.minimumSize nodes are not split.
		if (cl.getPartition().getCluster(which).size() > gcp.minimumSize)
			return true;
		else
			return false;
	}

	@Override
	public boolean keepClustering(CoarseningLevel<N> cl) {
		// Compute reference values
		final RandomGraphGenerator<N> rgg =
				gcp.createRandomGraphGenerator(rng, cl.getOriginal());
		final double myMod = cl.modularity();
		// Each random graph is clustered with the same method. The first score at or above the
		// real one rejects the clustering and stops the loop.
		for (int i=0; i<gcp.nbRandomRec; i++) {
			// generate a graph
			Graph<N> rgraph = rgg.nextGraph();
			CoarseningLevel<N> rcl = gcm.doCluster(rgraph);
			if (rcl.modularity() >= myMod)
				return false;
		}
		// Reached only when every random score was lower, or when nbRandomRec is zero or less.
		return true;
	}
}
