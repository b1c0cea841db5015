package org.calnenor.tree;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntObjectHashMap;

/**
 * A tree of contents under one root, its nodes indexed by int ids.
 */
public class IntIndexedTree<T> {

	public static class IntIndexedTreeNode<T> {
		private int id;
		private T content;
		private TIntArrayList children = new TIntArrayList();

		private IntIndexedTreeNode(int id, T content) {
			this.id = id;
			this.content = content;
		}

		public int getId() {
			return id;
		}

		public T getContent() {
			return content;
		}
	}

	private TIntObjectHashMap<IntIndexedTreeNode<T>> nodes = new TIntObjectHashMap<IntIndexedTreeNode<T>>();
	private int root;

	public IntIndexedTree(int root, T content) {
		this.root = root;
		nodes.put(root, new IntIndexedTreeNode<T>(root, content));
	}

	/** Adds a node under parent, which must be in the tree already. */
	public void add(int parent, int id, T content) {
		nodes.put(id, new IntIndexedTreeNode<T>(id, content));
		nodes.get(parent).children.add(id);
	}

	/** Aggregates bottom up and returns the result of every node by id. */
	public <R> TIntObjectHashMap<R> flatAggregate(IntIndexedTreeAggregator<T, R> aggregator) {
		TIntObjectHashMap<R> result = new TIntObjectHashMap<R>(nodes.size());
		aggregate(root, aggregator, result);
		return result;
	}

	private <R> void aggregate(int id, IntIndexedTreeAggregator<T, R> aggregator, TIntObjectHashMap<R> result) {
		IntIndexedTreeNode<T> node = nodes.get(id);
		TIntObjectHashMap<R> below = new TIntObjectHashMap<R>();
		for (int i = 0; i < node.children.size(); i++) {
			int child = node.children.get(i);
			aggregate(child, aggregator, result);
			below.put(child, result.get(child));
		}
		result.put(id, aggregator.aggregate(node, below));
	}
}
