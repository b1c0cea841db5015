package org.calnenor.graph;

import gnu.trove.TIntDoubleHashMap;
import gnu.trove.TIntDoubleIterator;

import java.io.PrintWriter;

/**
 * A named node with an int id and its weighted out-edges, keyed by the target id.
 */
public class Node {
	private String name;
	private int id;
	private TIntDoubleHashMap edges = new TIntDoubleHashMap();

	public Node(String name, int id) {
		this.name = name;
		this.id = id;
	}

	/** Same name, id and edges; the edge map is copied. */
	public Node(Node orig) {
		this(orig.name, orig.id);
		edges = (TIntDoubleHashMap) orig.edges.clone();
	}

	/** Sets the weight of the edge to 'to', replacing any previous one. */
	public void connect(int to, double weight) {
		edges.put(to, weight);
	}

	public void connect(Node to, double weight) {
		connect(to.getId(), weight);
	}

	public void disconnect(int to) {
		edges.remove(to);
	}

	public void disconnect(Node to) {
		disconnect(to.getId());
	}

	/** 0 when there is no edge to 'to'. */
	public double getConnection(int to) {
		return edges.get(to);
	}

	public double getConnection(Node to) {
		return getConnection(to.getId());
	}

	public boolean isConnected(int to) {
		return edges.containsKey(to);
	}

	public boolean isConnected(Node to) {
		return isConnected(to.getId());
	}

	public TIntDoubleIterator getEdgeIterator() {
		return edges.iterator();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** Sum of the out-edge weights, a self-loop included. */
	public double getOutDegree() {
		double result = 0;
		for (double weight : edges.getValues()) {
			result += weight;
		}
		return result;
	}

	public int getUnweightedOutDegree() {
		return edges.size();
	}

	/** One line of the node's fields, separated by spaces. */
	public void write(PrintWriter out) {
		out.println(toString());
	}

	@Override
	public String toString() {
		return name + " " + id;
	}
}
