/*
 * Gives the nodes of a graph dense indexes 0..n-1 by sorting the ids from graph.getNodeIndexes.
 * For example, ids 7, 3, 9 sort to 3, 7, 9 and get indexes 0, 1, 2. idToIndex inverts the ids
 * array, so each lookup runs either way without scanning.
 */
package org.calnenor.graph;

import gnu.trove.TIntIntHashMap;

import java.util.Arrays;

/**
 * Numbers the nodes of a graph 0..n-1 in ascending id order.
 */
public class NodeIndex<N extends Node> {
	private Graph<N> graph;
	private int[] ids;
	private TIntIntHashMap idToIndex;

	public NodeIndex(Graph<N> graph) {
		this.graph = graph;
		ids = graph.getNodeIndexes();
		Arrays.sort(ids);
		idToIndex = new TIntIntHashMap(ids.length);
		for (int i = 0; i < ids.length; i++) {
			idToIndex.put(ids[i], i);
		}
	}

	public int size() {
		return ids.length;
	}

	public N getNodeByIndex(int index) {
		return graph.getNode(ids[index]);
	}

	public int getNodeIdByIndex(int index) {
		return ids[index];
	}

	/**
	 * Trove's get yields 0 for an absent key, which looks like index 0, so call containsId first
	 * when the id may be missing.
	 */
	public int getIndexById(int id) {
		return idToIndex.get(id);
	}

	public int getIndexByName(String name) {
		return getIndexById(graph.getNameToIdMap().get(name));
	}

	public boolean containsId(int id) {
		return idToIndex.containsKey(id);
	}
}
