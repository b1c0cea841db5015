package org.calnenor.graph;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntIntHashMap;
import gnu.trove.TIntIntIterator;
import gnu.trove.TIntIterator;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectIterator;

/**
 * Clusters of node ids, keyed by an int cluster id.
 */
public class GraphPartition {
	private TIntObjectHashMap<TIntHashSet> clusters;
	private TIntIntHashMap clustering = new TIntIntHashMap();

	/** The map is used as is; each node must lie in one cluster only. */
	public GraphPartition(TIntObjectHashMap<TIntHashSet> clusters) {
		this.clusters = clusters;
		TIntObjectIterator<TIntHashSet> iCluster = clusters.iterator();
		while (iCluster.hasNext()) {
			iCluster.advance();
			TIntIterator i = iCluster.value().iterator();
			while (i.hasNext()) {
				clustering.put(i.next(), iCluster.key());
			}
		}
	}

	public TIntObjectIterator<TIntHashSet> getClusters() {
		return clusters.iterator();
	}

	public int nbClusters() {
		return clusters.size();
	}

	public TIntHashSet getCluster(int id) {
		return clusters.get(id);
	}

	/** Node id to cluster id. */
	public TIntIntIterator getClustering() {
		return clustering.iterator();
	}

	/** -1 for a node that no cluster holds. */
	public int getClusterIndex(int node) {
		return clustering.containsKey(node) ? clustering.get(node) : -1;
	}

	/** A one level hierarchy, with the clusters renumbered 0..k-1. */
	public HierarchicalGraphPartition asHierarchy() {
		TIntObjectHashMap<TIntArrayList> assignements = new TIntObjectHashMap<TIntArrayList>(clustering.size());
		int k = 0;
		TIntObjectIterator<TIntHashSet> iCluster = clusters.iterator();
		while (iCluster.hasNext()) {
			iCluster.advance();
			TIntIterator i = iCluster.value().iterator();
			while (i.hasNext()) {
				TIntArrayList levels = new TIntArrayList();
				levels.add(k);
				assignements.put(i.next(), levels);
			}
			k++;
		}
		return new HierarchicalGraphPartition(assignements, k);
	}
}
