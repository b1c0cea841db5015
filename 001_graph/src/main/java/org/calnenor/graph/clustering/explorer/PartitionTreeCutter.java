package org.calnenor.graph.clustering.explorer;

import org.calnenor.graph.GraphPartition;

/** Cuts a partition tree at the clusters of a partition */
public class PartitionTreeCutter {

	private GraphPartition partition;
	private int maxLevel = -1;

	public PartitionTreeCutter(GraphPartition partition) {
		this.partition = partition;
	}

	/** Whether the tree stops at this cluster, kept at the given level */
	public boolean isLeaf(int id, int level) {
		maxLevel = Math.max(maxLevel, level);
		return partition.getCluster(id) != null;
	}

	/** The deepest level kept */
	public int getMaxLevel() {
		return maxLevel;
	}
}
