package org.calnenor.graph;

/**
 * Creates weighted nodes with a given weight.
 */
public interface WeightedNodeFactoryInterface<NW extends WeightedNode> extends NodeFactoryInterface<NW> {

	public NW create(String name, int id, double weight);
}
