package org.calnenor.graph.clustering.explorer;

import gnu.trove.TIntHashSet;
import gnu.trove.TIntObjectHashMap;

/** A cluster replaced by its children one level down */
public class RefinementCandidate {

	public int cluster;
	/** The children's ids and nodes */
	public TIntObjectHashMap<TIntHashSet> children;
	/** The modularity of the partition once refined */
	public double modularity;

	public RefinementCandidate(int cluster, TIntObjectHashMap<TIntHashSet> children, double modularity) {
		this.cluster = cluster;
		this.children = children;
		this.modularity = modularity;
	}
}
