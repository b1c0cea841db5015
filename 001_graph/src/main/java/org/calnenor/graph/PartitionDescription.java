package org.calnenor.graph;

/**
 * A cluster of a partition tree: its number of nodes and its level, 0 for the top clusters and
 * -1 for the root.
 */
public class PartitionDescription {
	public int size;
	public int level;

	public PartitionDescription(int size, int level) {
		this.size = size;
		this.level = level;
	}
}
