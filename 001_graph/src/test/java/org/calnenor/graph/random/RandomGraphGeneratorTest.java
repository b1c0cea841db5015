/*
 * Checks both configuration-model generators, built from cliques(3, 4). Each drawn graph must keep
 * the base graph's degrees, have no self-loops, store every link both ways and leave the base
 * graph unchanged. At least one of five draws must differ from the base.
 */
package org.calnenor.graph.random;

import static org.junit.Assert.*;

import gnu.trove.TIntDoubleIterator;
import gnu.trove.TIntObjectIterator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Random;

import org.calnenor.graph.Graph;
import org.calnenor.graph.GraphSamples;
import org.calnenor.graph.Node;
import org.junit.Test;

public class RandomGraphGeneratorTest {

	private static String edges(Graph<Node> graph) {
		StringWriter out = new StringWriter();
		graph.writeEdges(new PrintWriter(out));
		return out.toString();
	}

	private static int[] sortedDegrees(Graph<Node> graph) {
		// Sorting the degree map's values compares degree sequences whatever node holds which
		// degree.
		int[] degrees = graph.getUnweightedOutDegreeDistribution().getValues();
		Arrays.sort(degrees);
		return degrees;
	}

	/** Every degree kept, no self-loop, every link stored both ways, the base graph unchanged. */
	private static void checkGenerator(Graph<Node> base, RandomGraphGenerator<Node> generator) {
		String before = edges(base);
		boolean changed = false;
		for (int n = 0; n < 5; n++) {
			Graph<Node> random = generator.nextGraph();
			assertArrayEquals(sortedDegrees(base), sortedDegrees(random));
			TIntObjectIterator<Node> nodes = random.getNodes();
			while (nodes.hasNext()) {
				nodes.advance();
				TIntDoubleIterator links = nodes.value().getEdgeIterator();
				while (links.hasNext()) {
					links.advance();
					assertNotEquals(nodes.key(), links.key());
					assertTrue(random.getNode(links.key()).isConnected(nodes.key()));
				}
			}
			// A single draw may reproduce the base graph, so only one change among five draws is
			// required.
			changed |= !edges(random).equals(before);
		}
		assertTrue(changed);
		assertEquals(before, edges(base));
	}

	@Test
	public void generatorsKeepDegreesWithoutLoopsOrRepeats() throws Exception {
		// Twelve nodes: the four bridge ends 3, 4, 7 and 8 have degree 4, and the others have
		// degree 3.
		Graph<Node> base = GraphSamples.cliques(3, 4);
		checkGenerator(base, MatchingConfigurationModelRGC.<Node>getFactory().build(new Random(1), base));
		checkGenerator(base, SwitchingConfigurationModelRGC.<Node>getFactory(2).build(new Random(1), base));
	}
}
