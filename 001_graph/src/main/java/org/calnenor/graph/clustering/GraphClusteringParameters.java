/*
 * Holds the options of the recursive clustering, filled in by the args4j parser from the
 * annotations. Defaults apply to any option left out. With the defaults, -nrandom 0 leads
 * DoClustering to stop on size alone, and the random generator built here is then not used.
 */
package org.calnenor.graph.clustering;

import java.util.Random;

import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;
import org.calnenor.graph.random.MatchingConfigurationModelRGC;
import org.calnenor.graph.random.RandomGraphGenerator;
import org.calnenor.graph.random.RandomGraphGeneratorFactory;
import org.calnenor.graph.random.SwitchingConfigurationModelRGC;
import org.kohsuke.args4j.Option;

/**
 * Command line parameters of the recursive clustering
 */
public class GraphClusteringParameters<N extends Node> {

	@Option(name = "-graph", required = true, usage = "graph file, one edge 'from to [weight]' a line")
	public String inGraph;

	@Option(name = "-out", usage = "hierarchy output file (defaults to standard output)")
	public String outHierarchy = null;

	/**
	 * The default 1 lets any cluster of two or more nodes be split.
	 */
	@Option(name = "-minsize", usage = "a cluster is split only when it has more nodes than this")
	public int minimumSize = 1;

	@Option(name = "-nrandom", usage = "number of random graphs a sub-clustering must beat to be kept; 0 keeps them all")
	public int nbRandomRec = 0;

	@Option(name = "-random", handler = RandomGraphGeneratorOptionHandler.class, usage = "random graph generator: switching or matching")
	public String randomGenerator = "switching";

	@Option(name = "-priorizer", handler = MergePriorizerOptionHandler.class, usage = "merge priority: significance or modularity")
	public String priorizer = "significance";

	/**
	 * Only read when the switching generator is chosen.
	 */
	@Option(name = "-nswap", usage = "swaps per edge of the switching generator")
	public int nbSwap = 10;

	@Option(name = "-seed", usage = "seed of the random number generator")
	public int seed = 0;

	/**
	 * Builds a generator for the given graph from the -random choice, drawing from rng.
	 */
	public RandomGraphGenerator<N> createRandomGraphGenerator(Random rng, Graph<N> graph) {
		RandomGraphGeneratorFactory<N> factory;
		// Matched case-insensitively; any value other than matching gives the switching generator
		// with nbSwap swaps per edge.
		if (randomGenerator.equalsIgnoreCase("matching"))
			factory = MatchingConfigurationModelRGC.getFactory();
		else
			factory = SwitchingConfigurationModelRGC.getFactory(nbSwap);
		return factory.build(rng, graph);
	}
}
