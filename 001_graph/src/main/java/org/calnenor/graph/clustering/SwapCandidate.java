/*
 * Plain mutable holder of a node id, a where value and a modularity increase, with a toString that
 * prints all three fields.
 */
package org.calnenor.graph.clustering;

public class SwapCandidate {

	public int node;
	public int where;
	public double modularityIncrease;
	
	public SwapCandidate(int node, int where, double modularityIncrease) {
		this.node = node;
		this.where = where;
		this.modularityIncrease = modularityIncrease;
	}

	@Override
	public String toString() {
		return String.format(
				"SwapCandidate [modularityIncrease=%s, node=%s, where=%s]",
				modularityIncrease, node, where);
	}
	
}
