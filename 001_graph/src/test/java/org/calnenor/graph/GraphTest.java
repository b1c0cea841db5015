/*
 * Checks Graph on small hand-made graphs: edge-list input and output, modularity, coarsening into
 * induced and sub-induced graphs, structure queries, cloning and node removal, and the tree of a
 * refined hierarchy. GraphSamples.load stores every edge both ways, so the weights and degrees
 * below count each undirected edge twice. Each test builds its own graphs and shares no state with
 * the others.
 */
package org.calnenor.graph;

import static org.calnenor.graph.GraphSamples.*;
import static org.junit.Assert.*;

import gnu.trove.TIntDoubleHashMap;
import gnu.trove.TIntHashSet;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.calnenor.graph.clustering.TestCoarsening;
import org.junit.Test;

public class GraphTest {

	private static String edges(Graph<? extends Node> graph, boolean nodes) {
		StringWriter out = new StringWriter();
		if (nodes)
			graph.writeNodes(new PrintWriter(out));
		else
			graph.writeEdges(new PrintWriter(out));
		return out.toString();
	}

	private static TIntHashSet set(int... ids) {
		TIntHashSet result = new TIntHashSet();
		result.addAll(ids);
		return result;
	}

	@Test
	public void readsAndWritesEdgeLists() throws Exception {
		// Read without ensureRedundancy, so only the written direction exists. Ids follow first
		// appearance (a 0, b 1, c 2), and a line without a weight gets 1.0.
		Graph<Node> graph = Graph.readEdgeList(new NodeFactory(), new BufferedReader(new StringReader("a b 2.5\nb c\n")));
		assertEquals(2.5, graph.getNode(0).getConnection(1), 0);
		assertEquals("b", graph.getNode(1).getName());
		assertFalse(graph.getNode(1).isConnected(0));
		assertTrue(edges(graph, false).contains(String.format("a b 2.5%n")));
		assertTrue(edges(graph, false).contains(String.format("b c 1.0%n")));
		assertTrue(edges(graph, true).contains(String.format("c 2%n")));
		try {
			load("a\n");
			fail("a line with one token is refused");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("Incorrect file format"));
		}
	}

	@Test
	public void modularityOfAPartition() throws Exception {
		Graph<Node> graph = load("a b\nb c\na c\nc d\nd e\ne f\nd f\n");
		GraphPartition halves = partition(new int[] { 7, 0, 1, 2 }, new int[] { 9, 3, 4, 5 });
		// Each triangle holds 3 of the 7 edges and 7 of the 14 degree units: 3/7 - (7/14)^2 = 5/28
		// per half, so 5/14 in all.
		assertEquals(5.0 / 14, graph.modularity(halves), 1e-12);
		assertEquals(graph.modularity(halves), graph.modularityWithDegree(halves, 14), 0);
		TIntDoubleHashMap perCluster = graph.modularityWithDegreePerCluster(halves, 14);
		assertEquals(5.0 / 28, perCluster.get(7), 1e-12);
		assertEquals(5.0 / 14, perCluster.get(7) + perCluster.get(9), 1e-12);
		// A single cluster holding every node scores 7/7 - 1 = 0.
		assertEquals(0, graph.modularity(partition(new int[] { 0, 0, 1, 2, 3, 4, 5 })), 1e-12);
	}

	@Test
	public void coarsening() throws Exception {
		Graph<Node> graph = triangles();
		GraphPartition gp = trianglesPartition();
		Graph<Node> induced = graph.inducedGraph(gp);
		// Cluster 0's 3 inner edges, counted both ways, become a self-link of 6. Clusters 1 and 2
		// meet only through f-g.
		assertEquals(6, induced.getNode(0).getConnection(0), 0);
		assertEquals(1, induced.getNode(1).getConnection(2), 0);
		assertFalse(induced.getNode(0).isConnected(2));
		assertTrue(TestCoarsening.checkCoarsening(graph, induced, gp));
		induced.getNode(0).connect(1, 2);
		assertFalse(TestCoarsening.checkCoarsening(graph, induced, gp));

		DecoratedWeightedNodeFactory<Double> factory = new DecoratedWeightedNodeFactory<Double>();
		Graph<DecoratedWeightedNode<Double>> weighted = graph.inducedGraph(gp, factory);
		assertEquals(2, weighted.getNode(2).getWeight(), 0);
		assertEquals(2, weighted.getNode(2).getConnection(2), 0);

		// Clusters with no member in the set are left out, and so are links that leave the set.
		Graph<DecoratedWeightedNode<Double>> sub = graph.subInducedGraph(set(0, 1, 2, 3, 4, 5), gp, factory);
		assertEquals(2, sub.nbNodes());
		assertEquals(3, sub.getNode(1).getWeight(), 0);
		assertEquals(6, sub.getNode(1).getConnection(1), 0);
		assertFalse(sub.getNode(1).isConnected(2));

		GraphPartition split = partition(new int[] { 10, 0, 1 }, new int[] { 11, 2 });
		// 10 = a b and 11 = c are linked by a-c and b-c. With true, cluster 1 of gp, reached
		// through c-d, joins as a third node of weight 3.
		sub = graph.subInducedGraph(split, gp, factory, false);
		assertEquals(2, sub.nbNodes());
		assertEquals(2, sub.getNode(10).getConnection(11), 0);
		sub = graph.subInducedGraph(split, gp, factory, true);
		assertEquals(3, sub.nbNodes());
		assertEquals(3, sub.getNode(1).getWeight(), 0);
		assertEquals(1, sub.getNode(1).getConnection(11), 0);
		assertFalse(sub.getNode(10).isConnected(1));

		Graph<Node> part = graph.subGraph(gp, 1);
		assertEquals(3, part.nbNodes());
		assertEquals(2, part.getNode(3).getUnweightedOutDegree());
		assertFalse(part.getNode(5).isConnected(6));

		Graph<Node> merged = load("x y 3\nx x 1\ny y 2\ny z\n");
		merged.mergeNode(0, 1);
		// Merging y into x sums what stays inside: loops 1 + 2 plus x-y 3 both ways give 9, and
		// z's link moves to x.
		assertEquals(9, merged.getNode(0).getConnection(0), 0);
		assertEquals(1, merged.getNode(2).getConnection(0), 0);
		assertNull(merged.getNode(1));
		assertFalse(merged.getNode(2).isConnected(1));
	}

	@Test
	public void structure() throws Exception {
		Graph<Node> graph = triangles();
		assertEquals(1, graph.connectedComponent().nbComponents);
		ConnectedComponent cc = load("a b\nc d\n").connectedComponent();
		assertEquals(2, cc.nbComponents);
		assertEquals(cc.nodeToComponent.get(0), cc.nodeToComponent.get(1));
		assertNotEquals(cc.nodeToComponent.get(0), cc.nodeToComponent.get(2));
		assertEquals(2, graph.subConnectedComponent(set(0, 1, 3, 4)).nbComponents);

		BipartiteStructure square = load("a b\nb c\nc d\nd a\n").isBipartite();
		assertTrue(square.isBipartite);
		assertNotEquals(square.nodeToSide.get(0), square.nodeToSide.get(1));
		assertEquals(square.nodeToSide.get(0), square.nodeToSide.get(2));
		assertFalse(load("a b\nb c\nc a\n").isBipartite().isBipartite);

		try {
			load("a b 2\nb a 3\n");
			fail("unequal reverse weights are refused");
		} catch (RuntimeException e) {
		}
		Graph<Node> oneWay = Graph.readEdgeList(new NodeFactory(), new BufferedReader(new StringReader("a b 2\nb a 3\nc a\n")));
		// asUndirected adds the two directions instead, 2 + 3 = 5, and mirrors the one-way c-a
		// with its weight 1.
		assertTrue(oneWay.asUndirected());
		assertEquals(5, oneWay.getNode(0).getConnection(1), 0);
		assertEquals(5, oneWay.getNode(1).getConnection(0), 0);
		assertEquals(1, oneWay.getNode(0).getConnection(2), 0);
		assertEquals(1, oneWay.getNode(2).getConnection(0), 0);

		// Both maps are keyed by node id: f (5) has the neighbours d, e and g, and c (2) has three
		// edges of weight 1.
		assertEquals(3, graph.getUnweightedOutDegreeDistribution().get(5));
		assertEquals(3, graph.getOutDegreeDistribution().get(2), 0);
		// Nine edges, each counted both ways.
		assertEquals(18, graph.getDegree(), 0);

		Graph<Node> copy = (Graph<Node>) graph.clone();
		copy.getNode(0).connect(1, 7);
		// removeNode leaves g's link to h in place. strictRemoveNode also drops f's link to g and
		// the name g.
		copy.removeNode(7);
		assertTrue(copy.getNode(6).isConnected(7));
		assertEquals(6, copy.getNameToIdMap().get("g"));
		copy.strictRemoveNode(6);
		assertFalse(copy.getNameToIdMap().containsKey("g"));
		assertFalse(copy.getNode(5).isConnected(6));
		// Changes made on the clone leave the original's links and nodes as they were.
		assertEquals(1, graph.getNode(0).getConnection(1), 0);
		assertEquals(8, graph.nbNodes());
		assertTrue(graph.getNode(5).isConnected(6));
	}

	@Test
	public void partitionTreeOfARefinedHierarchy() throws Exception {
		HierarchicalGraphPartition hgp = trianglesPartition().asHierarchy();
		int abc = hgp.createPartition(0).getClusterIndex(0);
		int def = hgp.createPartition(0).getClusterIndex(3);
		hgp.refine(partition(new int[] { 0, 0, 1 }, new int[] { 1, 2 }), 1);
		hgp.refine(partition(new int[] { 0, 0 }, new int[] { 1, 1 }), 2);
		hgp.refine(partition(new int[] { 0, 3 }, new int[] { 1, 4, 5 }), 1);
		assertEquals(3, hgp.nbLevels());
		// There are 3 top clusters, 4 at level 1 (a b, c, d, e f) and 2 at level 2 (a, b).
		assertEquals(9, hgp.nbClusters());
		GraphPartition deepest = hgp.createPartition(2);
		assertEquals(6, deepest.nbClusters());
		// A cluster that is never split keeps its index at the deeper levels, as e f and g h do.
		assertEquals(deepest.getClusterIndex(4), deepest.getClusterIndex(5));
		assertEquals(hgp.createPartition(1).getClusterIndex(4), deepest.getClusterIndex(4));
		assertEquals(hgp.createPartition(0).getClusterIndex(6), deepest.getClusterIndex(6));

		Graph<DecoratedWeightedNode<Object>> tree = Graph.createPartitionTree(hgp, new DecoratedWeightedNodeFactory<Object>());
		// Besides the 9 clusters, the tree holds node 9, which reaches the three top clusters.
		// Links run from parent to child only, so abc counts its two parts and g h counts none.
		assertEquals(10, tree.nbNodes());
		assertEquals(3, tree.getNode(9).getUnweightedOutDegree());
		assertEquals(2, tree.getNode(abc).getUnweightedOutDegree());
		assertEquals(2, tree.getNode(def).getUnweightedOutDegree());
		assertEquals(2, tree.getNode(hgp.createPartition(1).getClusterIndex(0)).getUnweightedOutDegree());
		assertEquals(0, tree.getNode(hgp.createPartition(0).getClusterIndex(6)).getUnweightedOutDegree());
	}
}
