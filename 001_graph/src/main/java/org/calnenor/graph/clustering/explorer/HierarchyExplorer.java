package org.calnenor.graph.clustering.explorer;

import gnu.trove.TIntDoubleHashMap;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntIntHashMap;
import gnu.trove.TIntIterator;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectIterator;

import java.util.Arrays;

import org.calnenor.graph.DecoratedWeightedNode;
import org.calnenor.graph.DecoratedWeightedNodeFactory;
import org.calnenor.graph.Graph;
import org.calnenor.graph.GraphPartition;
import org.calnenor.graph.HierarchicalGraphPartition;
import org.calnenor.graph.Node;

/** Walks down a hierarchy from its level 0 partition, one refinement
 *  at a time: a refinement replaces a cluster by its children one level down */
public class HierarchyExplorer<N extends Node> {

	private Graph<N> graph;
	private GraphPartition[] levels;
	/** The modularity of each cluster, per level */
	private TIntDoubleHashMap[] modularities;
	private TIntObjectHashMap<TIntHashSet> current = new TIntObjectHashMap<TIntHashSet>();
	/** The level of each current cluster */
	private TIntIntHashMap currentLevels = new TIntIntHashMap();
	private double modularity = 0;

	public HierarchyExplorer(Graph<N> graph, HierarchicalGraphPartition hgp) {
		this.graph = graph;
		levels = new GraphPartition[hgp.nbLevels()];
		modularities = new TIntDoubleHashMap[levels.length];
		double degree = graph.getDegree();
		for (int level = 0; level < levels.length; level++) {
			levels[level] = hgp.createPartition(level);
			modularities[level] = graph.modularityWithDegreePerCluster(levels[level], degree);
		}
		TIntObjectIterator<TIntHashSet> iCluster = levels[0].getClusters();
		while (iCluster.hasNext()) {
			iCluster.advance();
			current.put(iCluster.key(), iCluster.value());
			currentLevels.put(iCluster.key(), 0);
			modularity += modularities[0].get(iCluster.key());
		}
	}

	public GraphPartition getPartition() {
		return new GraphPartition(current.clone());
	}

	/** One node a current cluster, keyed by its id and weighted by its size */
	public Graph<DecoratedWeightedNode<Double>> getCurrentGraph() {
		return graph.inducedGraph(getPartition(), new DecoratedWeightedNodeFactory<Double>());
	}

	/** The refinement that reaches the highest modularity, the lowest
	 *  cluster id first on a tie; null when no cluster can be refined */
	private RefinementCandidate bestRefinement() {
		RefinementCandidate best = null;
		int[] ids = current.keys();
		Arrays.sort(ids);
		for (int id : ids) {
			int level = currentLevels.get(id) + 1;
			if (level == levels.length)
				continue;
			TIntObjectHashMap<TIntHashSet> children = new TIntObjectHashMap<TIntHashSet>();
			double mod = modularity - modularities[level - 1].get(id);
			TIntIterator i = current.get(id).iterator();
			while (i.hasNext()) {
				int child = levels[level].getClusterIndex(i.next());
				if (!children.containsKey(child)) {
					children.put(child, levels[level].getCluster(child));
					mod += modularities[level].get(child);
				}
			}
			// A cluster that is not split keeps its id
			if (!children.containsKey(id) && (best == null || mod > best.modularity))
				best = new RefinementCandidate(id, children, mod);
		}
		return best;
	}

	/** Negative infinity when no cluster can be refined */
	public double bestRefinementModularity() {
		RefinementCandidate best = bestRefinement();
		return best == null ? Double.NEGATIVE_INFINITY : best.modularity;
	}

	/** Applies the best refinement and returns it, or null when none is left */
	public RefinementCandidate applyBestRefinement() {
		RefinementCandidate best = bestRefinement();
		if (best != null) {
			int level = currentLevels.remove(best.cluster) + 1;
			current.remove(best.cluster);
			TIntObjectIterator<TIntHashSet> iChild = best.children.iterator();
			while (iChild.hasNext()) {
				iChild.advance();
				current.put(iChild.key(), iChild.value());
				currentLevels.put(iChild.key(), level);
			}
			modularity = best.modularity;
		}
		return best;
	}
}
