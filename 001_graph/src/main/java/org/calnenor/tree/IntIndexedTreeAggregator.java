package org.calnenor.tree;

import gnu.trove.TIntObjectHashMap;

/**
 * Computes the result of a tree node from its content and its children's results.
 */
public interface IntIndexedTreeAggregator<T, R> {

	/** below maps each child's id to that child's result; it is empty for a leaf. */
	public R aggregate(IntIndexedTree.IntIndexedTreeNode<T> node, TIntObjectHashMap<R> below);
}
