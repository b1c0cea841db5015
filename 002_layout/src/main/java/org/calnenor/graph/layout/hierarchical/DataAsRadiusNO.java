/*
 * Reads each node's radius from its Double data, which AreaCalculator sets to the child cluster's
 * disk radius.
 */
package org.calnenor.graph.layout.hierarchical;

import org.calnenor.graph.DecoratedWeightedNode;
import org.calnenor.graph.layout.NodeOccupation;

public class DataAsRadiusNO implements NodeOccupation<DecoratedWeightedNode<Double>> {
	@Override
	public double radius(DecoratedWeightedNode<Double> node) {
		return node.getData();
	}
}
