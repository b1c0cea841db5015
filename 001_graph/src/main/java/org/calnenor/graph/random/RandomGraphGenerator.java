/*
 * Contract for a generator that draws random graphs from a replaceable base graph and random
 * source.
 */
package org.calnenor.graph.random;

import java.util.Random;

import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;

public interface RandomGraphGenerator<N extends Node> {

	public Graph<N> nextGraph();

	public Random getRng();

	public void setRng(Random rng);

	public void setBaseGraph(Graph<N> graph);

}
