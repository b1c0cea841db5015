package org.calnenor.graph;

import gnu.trove.TIntDoubleIterator;

import org.calnenor.graph.clustering.explorer.PartitionTreeCutter;
import org.calnenor.tree.IntIndexedTree;

/**
 * The tree of a hierarchical partition: the root, id nbClusters(), holds the level 0 clusters, and
 * each cluster the clusters it is split into one level down.
 */
public class PartitionTree {
	private Graph<DecoratedWeightedNode<Object>> tree;
	private int root;

	private PartitionTree(Graph<DecoratedWeightedNode<Object>> tree, int root) {
		this.tree = tree;
		this.root = root;
	}

	public static PartitionTree createFrom(HierarchicalGraphPartition hgp) {
		return new PartitionTree(Graph.createPartitionTree(hgp, new DecoratedWeightedNodeFactory<Object>()), hgp.nbClusters());
	}

	/** The tree down to the clusters of the cutter's partition, which are its leaves. */
	public IntIndexedTree<PartitionDescription> map(PartitionTreeCutter cutter) {
		PartitionDescription rootDescription = new PartitionDescription(0, -1);
		IntIndexedTree<PartitionDescription> result = new IntIndexedTree<PartitionDescription>(root, rootDescription);
		TIntDoubleIterator clusters = tree.getNode(root).getEdgeIterator();
		while (clusters.hasNext()) {
			clusters.advance();
			rootDescription.size += map(result, root, clusters.key(), 0, cutter);
		}
		return result;
	}

	/** Adds id and the tree below it, and returns its size. */
	private int map(IntIndexedTree<PartitionDescription> result, int parent, int id, int level, PartitionTreeCutter cutter) {
		DecoratedWeightedNode<Object> node = tree.getNode(id);
		// createPartitionTree weighs a cluster by the visits of its nodes after the first one
		int size = (int) node.getWeight() + 1;
		result.add(parent, id, new PartitionDescription(size, level));
		if (!cutter.isLeaf(id, level)) {
			TIntDoubleIterator children = node.getEdgeIterator();
			while (children.hasNext()) {
				children.advance();
				map(result, id, children.key(), level + 1, cutter);
			}
		}
		return size;
	}
}
