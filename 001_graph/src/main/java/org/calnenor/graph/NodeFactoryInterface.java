package org.calnenor.graph;

/**
 * Creates the nodes of a graph, and copies them with their edges.
 */
public interface NodeFactoryInterface<N extends Node> {

	public N create(String name, int id);

	public N copy(N node);
}
