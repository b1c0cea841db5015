package org.calnenor.graph;

/**
 * A weighted node with data attached.
 */
public class DecoratedWeightedNode<T> extends WeightedNode {
	private T data;

	public DecoratedWeightedNode(String name, int id, double weight) {
		super(name, id, weight);
	}

	/** The data is shared with orig, not copied. */
	public DecoratedWeightedNode(DecoratedWeightedNode<T> orig) {
		super(orig);
		data = orig.data;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return super.toString() + " " + data;
	}
}
