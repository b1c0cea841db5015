package org.calnenor.graph.random;

import java.util.Random;

import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;

/**
 * Builds one generator bound to a random source and a base graph.
 */
public interface RandomGraphGeneratorFactory<N extends Node> {
	/**
	 * 
	 * @param graph the graph that will be used as a base (you can still use modify it after)
	 */
	public RandomGraphGenerator<N> build(Random rng, Graph<N> graph);
}
