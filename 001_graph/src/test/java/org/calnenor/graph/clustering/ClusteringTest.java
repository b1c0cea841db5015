/*
 * Tests the clustering code: greedy merging with the modularity and significance priorizers on two
 * 4-cliques, recursive clustering of a seeded random graph with nested groups under two stop
 * rules, command-line parameter checks, and TroveTools printing and deep cloning. Graphs come from
 * GraphSamples, so every edge is stored both ways.
 */
package org.calnenor.graph.clustering;

import static org.junit.Assert.*;

import gnu.trove.TIntHashSet;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectIterator;

import java.util.Random;

import org.calnenor.graph.Graph;
import org.calnenor.graph.GraphPartition;
import org.calnenor.graph.GraphSamples;
import org.calnenor.graph.HierarchicalGraphPartition;
import org.calnenor.graph.Node;
import org.calnenor.graph.random.MatchingConfigurationModelRGC;
import org.junit.Test;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

public class ClusteringTest {

	/**
	 * Clusters two 4-cliques, nodes 0-3 and 4-7 joined by 3-4, and expects one cluster per clique.
	 * i / 4 * 4 maps a node to its clique's first node.
	 */
	private static void checkTwoCliques(MergePriorizer<Node> mp) throws Exception {
		Graph<Node> graph = GraphSamples.cliques(2, 4);
		MergeComputer<Node> mc = new MergeComputer<Node>(mp);
		CoarseningLevel<Node> cl = mc.doCluster(graph);
		GraphPartition gp = cl.getPartition();
		assertEquals(2, gp.nbClusters());
		for (int i = 0; i < 8; i++)
			assertEquals(gp.getClusterIndex(i / 4 * 4), gp.getClusterIndex(i));
		assertEquals(graph.modularity(gp), cl.modularity(), 0);
		// doCluster leaves the input graph with all 8 nodes.
		assertEquals(8, graph.nbNodes());
		// Merging the last two clusters reaches the whole graph, of modularity 0
		assertEquals(-cl.modularity(), mc.mergeModularityIncrease(gp.getClusterIndex(0), gp.getClusterIndex(4)), 1e-12);
	}

	@Test
	public void mergeComputerFindsTwoCliques() throws Exception {
		checkTwoCliques(new ModularityMergePriorizer<Node>());
		checkTwoCliques(new SignificanceMergePriorizer<Node>());
	}

	/** Four groups of three 5-cliques, denser inside a group than between groups */
	private static Graph<Node> hierarchical() throws Exception {
		// The fixed seed makes the random edges reproducible, and with them the four top clusters.
		Random rng = new Random(1);
		StringBuilder edges = new StringBuilder();
		// Pairs in the same block of 5 are always linked. Pairs in the same group of 15 are linked
		// with probability 0.2, and any pair still unlinked with 0.01.
		for (int a = 0; a < 60; a++)
			for (int b = a + 1; b < 60; b++)
				if (a / 5 == b / 5 || (a / 15 == b / 15 && rng.nextDouble() < 0.2) || rng.nextDouble() < 0.01)
					edges.append(a).append(' ').append(b).append('\n');
		return GraphSamples.load(edges.toString());
	}

	/** Nodes together at a level are together at every level above it */
	private static void checkNested(HierarchicalGraphPartition hgp) {
		// With fewer than two levels the loop below would check nothing.
		assertTrue(hgp.nbLevels() >= 2);
		for (int level = 1; level < hgp.nbLevels(); level++) {
			GraphPartition upper = hgp.createPartition(level - 1);
			TIntObjectIterator<TIntHashSet> clusters = hgp.createPartition(level).getClusters();
			while (clusters.hasNext()) {
				clusters.advance();
				// Every member is compared with the first member's cluster at the level above.
				int[] members = clusters.value().toArray();
				for (int member : members)
					assertEquals(upper.getClusterIndex(members[0]), upper.getClusterIndex(member));
			}
		}
	}

	@Test
	public void recursiveClusteringNestsLevels() throws Exception {
		Graph<Node> graph = hierarchical();
		MergeComputer<Node> gcm = new MergeComputer<Node>(new SignificanceMergePriorizer<Node>());
		RecursiveClustering<Node> rc = new RecursiveClustering<Node>();
		HierarchicalGraphPartition hgp = rc.doCluster(gcm, graph, new MinimalSizeRCT<Node>(5));
		checkNested(hgp);
		// The top level finds the four groups of 15.
		assertEquals(4, hgp.createPartition(0).nbClusters());
		// Repeats with the significance stop rule, once for each random generator name.
		for (String random : new String[] { "switching", "matching" }) {
			GraphClusteringParameters<Node> gcp = new GraphClusteringParameters<Node>();
			gcp.randomGenerator = random;
			gcp.nbRandomRec = 3;
			gcp.minimumSize = 5;
			checkNested(rc.doCluster(gcm, graph, new SignificanceRCT<Node>(gcp, gcm, new Random(0))));
		}
	}

	@Test
	public void parametersCheckNames() throws Exception {
		GraphClusteringParameters<Node> gcp = new GraphClusteringParameters<Node>();
		CmdLineParser parser = new CmdLineParser(gcp);
		// An unknown priorizer or random generator name fails parsing with a message starting with
		// No such.
		for (String[] bad : new String[][] { { "-priorizer", "bogus" }, { "-random", "bogus" } }) {
			try {
				parser.parseArgument("-graph", "g.txt", bad[0], bad[1]);
				fail(bad[0] + " " + bad[1] + " is refused");
			} catch (CmdLineException e) {
				assertTrue(e.getMessage().startsWith("No such"));
			}
		}
		// The random generator name is matched whatever its case, while the priorizer name is
		// stored as given.
		parser.parseArgument("-graph", "g.txt", "-priorizer", "MODULARITY", "-random", "Matching");
		assertEquals("MODULARITY", gcp.priorizer);
		Graph<Node> graph = GraphSamples.cliques(2, 4);
		assertTrue(gcp.createRandomGraphGenerator(new Random(0), graph) instanceof MatchingConfigurationModelRGC);
	}

	@Test
	public void troveTools() {
		TIntObjectHashMap<TIntHashSet> map = new TIntObjectHashMap<TIntHashSet>();
		assertEquals("[]", TroveTools.toString(map));
		TIntHashSet set = new TIntHashSet();
		set.add(4);
		map.put(3, set);
		assertEquals("[3 -> {4}]", TroveTools.toString(map));
		// deepClone copies the inner sets too, so adding 5 to the clone's set leaves the
		// original's set at one element.
		TIntObjectHashMap<TIntHashSet> clone = TroveTools.deepClone(map);
		clone.get(3).add(5);
		assertEquals(1, map.get(3).size());
		assertEquals(2, clone.get(3).size());
		set.add(5);
		// Set order is not fixed, so both orders of 4 and 5 are accepted.
		assertTrue(TroveTools.toString(set).matches("\\{(4, 5|5, 4)\\}"));
	}
}
