/*
 * Builds the DecoratedWeightedNode instances used where a graph needs weighted nodes carrying
 * data. copy goes through the copy constructor, so the copy gets its own edge map and weight but
 * shares the data object.
 */
package org.calnenor.graph;

public class DecoratedWeightedNodeFactory<T> implements WeightedNodeFactoryInterface<DecoratedWeightedNode<T>> {

	/** The weight starts at 0, so that Graph.subInducedGraph can count the members. */
	@Override
	public DecoratedWeightedNode<T> create(String name, int id) {
		return create(name, id, 0);
	}

	@Override
	public DecoratedWeightedNode<T> create(String name, int id, double weight) {
		return new DecoratedWeightedNode<T>(name, id, weight);
	}

	@Override
	public DecoratedWeightedNode<T> copy(DecoratedWeightedNode<T> node) {
		return new DecoratedWeightedNode<T>(node);
	}
}
