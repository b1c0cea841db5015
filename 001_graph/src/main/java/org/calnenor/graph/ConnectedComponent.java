package org.calnenor.graph;

import gnu.trove.TIntIntHashMap;

/**
 * The component number, 0 to nbComponents - 1, of each node.
 */
public class ConnectedComponent {
	public TIntIntHashMap nodeToComponent;
	public int nbComponents;

	public ConnectedComponent(TIntIntHashMap nodeToComponent, int nbComponents) {
		this.nodeToComponent = nodeToComponent;
		this.nbComponents = nbComponents;
	}
}
