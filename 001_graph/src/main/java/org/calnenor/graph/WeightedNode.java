package org.calnenor.graph;

/**
 * A node that carries a weight of its own, such as the size of the cluster it stands for.
 */
public class WeightedNode extends Node {
	private double weight;

	public WeightedNode(String name, int id, double weight) {
		super(name, id);
		this.weight = weight;
	}

	public WeightedNode(WeightedNode orig) {
		super(orig);
		weight = orig.weight;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		return super.toString() + " " + weight;
	}
}
