/*
 * Holds the random source and base graph that generator subclasses read directly through protected
 * fields. Both setters only replace the stored reference.
 */
package org.calnenor.graph.random;

import java.util.Random;

import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;

public abstract class AbstractRandomGraphGenerator<N extends Node> implements RandomGraphGenerator<N> {
	protected Random rng;
	protected Graph<N> graph;
	
	public AbstractRandomGraphGenerator(Random rng, Graph<N> graph){
		this.rng = rng;
		this.graph = graph;
	}
	
	/* (non-Javadoc)
	 * @see org.calnenor.graph.random.RandomGraphGenerator#getRng()
	 */
	@Override
	public Random getRng(){
		return this.rng;
	}
	
	/* (non-Javadoc)
	 * @see org.calnenor.graph.random.RandomGraphGenerator#setBaseGraph(org.calnenor.graph.Graph)
	 */
	@Override
	public void setBaseGraph(Graph<N> graph){
		// Only the reference changes here, so a subclass that derives state from the graph
		// overrides this method, calls it first and then rebuilds that state.
		this.graph = graph;
	}
	
	/* (non-Javadoc)
	 * @see org.calnenor.graph.random.RandomGraphGenerator#setRng(java.util.Random)
	 */
	@Override
	public void setRng(Random rng){
		this.rng = rng;
	}
}
