package org.calnenor.graph;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntIterator;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectIterator;

/**
 * For each node, its cluster id at each level, level 0 the coarsest. A cluster that is not split at
 * the next level keeps its id there. Ids are unique across levels and lie in 0..nbClusters()-1.
 */
public class HierarchicalGraphPartition {
	private TIntObjectHashMap<TIntArrayList> assignements;
	private int nbClusters;

	/** Every list must hold the same number of levels, at least one. */
	public HierarchicalGraphPartition(TIntObjectHashMap<TIntArrayList> assignements, int nbClusters) {
		this.assignements = assignements;
		this.nbClusters = nbClusters;
	}

	public TIntObjectIterator<TIntArrayList> getAssignements() {
		return assignements.iterator();
	}

	public int nbClusters() {
		return nbClusters;
	}

	public int nbLevels() {
		TIntObjectIterator<TIntArrayList> i = assignements.iterator();
		if (!i.hasNext()) {
			return 0;
		}
		i.advance();
		return i.value().size();
	}

	public GraphPartition createPartition(int level) {
		TIntObjectHashMap<TIntHashSet> clusters = new TIntObjectHashMap<TIntHashSet>();
		TIntObjectIterator<TIntArrayList> i = assignements.iterator();
		while (i.hasNext()) {
			i.advance();
			int id = i.value().get(level);
			if (!clusters.containsKey(id)) {
				clusters.put(id, new TIntHashSet());
			}
			clusters.get(id).add(i.key());
		}
		return new GraphPartition(clusters);
	}

	/**
	 * gp's clusters split one cluster of level - 1: each gets a fresh id, which its nodes take at
	 * level and every deeper level. A new level repeats the last id of every other node.
	 */
	public void refine(GraphPartition gp, int level) {
		if (level == nbLevels()) {
			TIntObjectIterator<TIntArrayList> i = assignements.iterator();
			while (i.hasNext()) {
				i.advance();
				i.value().add(i.value().get(level - 1));
			}
		}
		int nbLevels = nbLevels();
		TIntObjectIterator<TIntHashSet> iCluster = gp.getClusters();
		while (iCluster.hasNext()) {
			iCluster.advance();
			TIntIterator i = iCluster.value().iterator();
			while (i.hasNext()) {
				TIntArrayList levels = assignements.get(i.next());
				for (int l = level; l < nbLevels; l++) {
					levels.set(l, nbClusters);
				}
			}
			nbClusters++;
		}
	}
}
