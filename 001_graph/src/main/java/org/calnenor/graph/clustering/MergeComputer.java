/*
 * Greedy agglomerative clustering on a private copy of the graph. Each node starts as its own
 * cluster, and a NodeModularities per cluster holds its candidate merges with its neighbours. Each
 * round scans every cluster for the best candidate and merges the target node into the source node
 * in the copy. Only the candidates touched by that merge are then refreshed, until no merge raises
 * the modularity.
 */
package org.calnenor.graph.clustering;

import gnu.trove.TIntDoubleIterator;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectIterator;

import org.calnenor.graph.Graph;
import org.calnenor.graph.GraphPartition;
import org.calnenor.graph.Node;

/** Greedy agglomerative clustering: the pair of clusters with the best
 *  priority is merged while the merge increases the modularity */
public class MergeComputer<N extends Node> implements GraphClusteringMethod<N> {

	private MergePriorizer<N> mp;
	/** The working copy, in which each cluster is a node */
	private Graph<N> graph;
	private double degree;

	public MergeComputer(MergePriorizer<N> mp) {
		this.mp = mp;
	}

	@Override
	public CoarseningLevel<N> doCluster(Graph<N> original) {
		// Merges rewrite this copy, so the caller's graph keeps its nodes and edges.
		graph = new Graph<N>(original);
		// Read once before any merge; every mergeModularityIncrease call divides by this value.
		degree = graph.getDegree();
		// Must come before the NodeModularities are built, as they ask the priorizer for
		// priorities on this graph.
		mp.setGraph(graph);
		TIntObjectHashMap<TIntHashSet> clusters = new TIntObjectHashMap<TIntHashSet>();
		TIntObjectHashMap<NodeModularities<N>> modularities = new TIntObjectHashMap<NodeModularities<N>>();
		TIntObjectIterator<N> iNodes = graph.getNodes();
		while (iNodes.hasNext()) {
			iNodes.advance();
			TIntHashSet cluster = new TIntHashSet();
			cluster.add(iNodes.key());
			clusters.put(iNodes.key(), cluster);
			modularities.put(iNodes.key(), new NodeModularities<N>(this, iNodes.value(), mp));
		}
		while (true) {
			MergeCandidate best = null;
			TIntObjectIterator<NodeModularities<N>> iModularities = modularities.iterator();
			while (iModularities.hasNext()) {
				iModularities.advance();
				if (iModularities.value().size() > 0) {
					MergeCandidate mc = iModularities.value().getBestMerge();
					// Lower compareTo means higher priority; ties fall to the smaller from, then
					// to, so the choice does not depend on hash order.
					if (best == null || mc.compareTo(best) < 0)
						best = mc;
				}
			}
			// Priority only ranks the candidates; the merge still needs a positive modularity
			// increase.
			if (best == null || best.modularityIncrease <= 0)
				break;
			N to = graph.getNode(best.to);
			TIntDoubleIterator edges = to.getEdgeIterator();
			while (edges.hasNext()) {
				edges.advance();
				if (edges.key() != best.from && edges.key() != best.to)
					modularities.get(edges.key()).remove(to);
			}
			modularities.remove(best.to);
			clusters.get(best.from).addAll(clusters.remove(best.to).toArray());
			graph.mergeNode(best.from, best.to);
			N from = graph.getNode(best.from);
			// from's candidates are rebuilt, since its edges and degree changed with the merge.
			modularities.put(best.from, new NodeModularities<N>(this, from, mp));
			edges = from.getEdgeIterator();
			while (edges.hasNext()) {
				edges.advance();
				if (edges.key() != best.from)
					modularities.get(edges.key()).updateIncrease(from);
			}
		}
		return new CoarseningLevel<N>(original, new GraphPartition(clusters));
	}

	/** The change of modularity when the clusters from and to
	 *  of the working copy are merged */
	public double mergeModularityIncrease(int from, int to) {
		Node nFrom = graph.getNode(from);
		Node nTo = graph.getNode(to);
		// Example: degree 10, a connection of 2 and out-degrees 3 and 4 give 2 * (2/10 - 12/100) =
		// 0.16.
		return 2 * (nFrom.getConnection(to) / degree - nFrom.getOutDegree() * nTo.getOutDegree() / (degree * degree));
	}
}
