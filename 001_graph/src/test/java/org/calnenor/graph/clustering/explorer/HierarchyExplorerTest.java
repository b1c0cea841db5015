/*
 * Builds a two-level hierarchy of the triangles graph from files through RefinerParameters. It
 * then checks that HierarchyExplorer refines one top cluster at a time, each step reaching exactly
 * the modularity it announced. It also checks that PartitionTreeCutter cuts the partition tree at
 * the explorer's current partition.
 */
package org.calnenor.graph.clustering.explorer;

import static org.calnenor.graph.GraphSamples.*;
import static org.junit.Assert.*;

import gnu.trove.TIntObjectHashMap;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.calnenor.graph.Graph;
import org.calnenor.graph.HierarchicalGraphPartition;
import org.calnenor.graph.Node;
import org.calnenor.graph.PartitionDescription;
import org.calnenor.graph.PartitionTree;
import org.calnenor.tree.IntIndexedTree;
import org.calnenor.tree.IntIndexedTreeAggregator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HierarchyExplorerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The triangles' hierarchy read from a file: 0 = a b c split into 3 = a b and 4 = c, 1 = d e f into 5 = d and 6 = e f, 2 = g h */
	private HierarchicalGraphPartition hierarchy(RefinerParameters params) throws Exception {
		File graph = folder.newFile("g.txt");
		Files.write(graph.toPath(), Arrays.asList("a b", "b c", "a c", "c d", "d e", "e f", "d f", "f g", "g h"));
		File partition = folder.newFile("h.txt");
		// Each line gives a node's top cluster and then its second-level cluster. g and h repeat
		// 2, so cluster 2 has no split below it.
		Files.write(partition.toPath(), Arrays.asList("a 0 3", "b 0 3", "c 0 4", "d 1 5", "e 1 6", "f 1 6", "g 2 2", "h 2 2"));
		params.inGraph = graph.getPath();
		params.inPartition = partition.getPath();
		params.loadGraph();
		return params.loadPartition();
	}

	@Test
	public void refinesTheBestClusterUntilNoneIsLeft() throws Exception {
		RefinerParameters params = new RefinerParameters();
		HierarchicalGraphPartition hgp = hierarchy(params);
		assertEquals(7, hgp.nbClusters());
		Graph<Node> graph = triangles();
		HierarchyExplorer<Node> explorer = new HierarchyExplorer<Node>(graph, hgp);
		// The explorer starts from the top partition: one induced node per top cluster, with g h
		// weighing 2.
		assertEquals(3, explorer.getCurrentGraph().nbNodes());
		assertEquals(2, explorer.getCurrentGraph().getNode(2).getWeight(), 0);
		// Only clusters 0 and 1 have a split below them, so exactly two refinements apply.
		for (int refinements = 0; refinements < 2; refinements++) {
			double best = explorer.bestRefinementModularity();
			RefinementCandidate rc = explorer.applyBestRefinement();
			assertEquals(best, rc.modularity, 0);
			assertEquals(graph.modularity(explorer.getPartition()), best, 1e-12);
			assertEquals(2, rc.children.size());
		}
		// Each split replaces one cluster with two, so 3 + 2 = 5 clusters, and no refinement is
		// left.
		assertEquals(5, explorer.getPartition().nbClusters());
		assertEquals(Double.NEGATIVE_INFINITY, explorer.bestRefinementModularity(), 0);
		assertNull(explorer.applyBestRefinement());
	}

	@Test
	public void partitionTreeCutAtAPartition() throws Exception {
		HierarchicalGraphPartition hgp = hierarchy(new RefinerParameters());
		HierarchyExplorer<Node> explorer = new HierarchyExplorer<Node>(triangles(), hgp);
		int refined = explorer.applyBestRefinement().cluster;
		PartitionTreeCutter cutter = new PartitionTreeCutter(explorer.getPartition());
		IntIndexedTree<PartitionDescription> tree = PartitionTree.createFrom(hgp).map(cutter);
		assertEquals(1, cutter.getMaxLevel());
		// Each node's result: its level, size and children's results
		TIntObjectHashMap<String> described = tree.flatAggregate(new IntIndexedTreeAggregator<PartitionDescription, String>() {
			public String aggregate(IntIndexedTree.IntIndexedTreeNode<PartitionDescription> node, TIntObjectHashMap<String> below) {
				// Keys are sorted so the string does not depend on the map's iteration order.
				int[] children = below.keys();
				Arrays.sort(children);
				String result = node.getId() + ":" + node.getContent().level + "/" + node.getContent().size;
				for (int child : children)
					result += " (" + below.get(child) + ")";
				return result;
			}
		});
		// Either 0 or 1 may be refined first, so the expected tree follows that choice. The root,
		// 7, has level -1 and all 8 nodes, and the top clusters are at level 0. Only the refined
		// cluster keeps its children at level 1, while the other split cluster shows none.
		String expected = refined == 0 ? "7:-1/8 (0:0/3 (3:1/2) (4:1/1)) (1:0/3) (2:0/2)" : "7:-1/8 (0:0/3) (1:0/3 (5:1/1) (6:1/2)) (2:0/2)";
		assertEquals(expected, described.get(7));
	}
}
