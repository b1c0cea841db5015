/*
 * Runs the hierarchical layout program end to end on the example graph and partition, and also
 * drives its InducedGraph refinement directly. run swaps System.out and System.err for one shared
 * buffer and restores them in a finally block. layout then keeps only three-field, tab-separated
 * lines as a map from cluster id to position. The tests check which cluster ids appear after each
 * number of refinements, which files the save options write, where refined children land and what
 * a bad option prints.
 */
package org.calnenor.graph.layout.hierarchical;

import static org.junit.Assert.*;

import gnu.trove.TIntObjectHashMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import org.calnenor.graph.DecoratedWeightedNode;
import org.calnenor.graph.Graph;
import org.calnenor.graph.HierarchicalGraphPartition;
import org.calnenor.graph.Node;
import org.calnenor.graph.NodeIndex;
import org.calnenor.graph.clustering.explorer.HierarchyExplorer;
import org.calnenor.graph.clustering.explorer.RefinerParameters;
import org.calnenor.graph.layout.Layout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The README's example: three clusters at level 0 (0, 1, 2), 2 split into 5 and 6, 0 into 3 and 4;
 * splitting 2 gains the most.
 */
public class DoHierarchicalTest {

	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, so written files
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns only a path prefix; the program appends suffixes such as -layout.txt or -0-edges.txt
	 * to it.
	 */
	private String stem(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	/** Runs the program on the example and returns what it printed, standard error after standard output */
	private static String run(String... options) throws Exception {
		// copyOf pads the four fixed arguments with nulls up to the full length, and arraycopy
		// then fills the tail. With -nrefine 1 the array has six entries.
		String[] args = Arrays.copyOf(new String[] { "-graph", "../examples/groups.txt", "-partition", "../examples/groups-hierarchy.txt" }, 4 + options.length);
		System.arraycopy(options, 0, args, 4, options.length);
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Both streams write to one autoflushing buffer, so the text keeps the order in which it
		// was written.
		System.setOut(new PrintStream(bytes, true));
		System.setErr(new PrintStream(bytes, true));
		try {
			DoHierarchical.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return bytes.toString();
	}

	/** The layout lines, cluster id to position */
	private static TreeMap<Integer, double[]> layout(List<String> lines) {
		// A TreeMap keeps ids sorted, so keySet().toString() compares as [0, 1, 2] whatever order
		// the lines came in.
		TreeMap<Integer, double[]> result = new TreeMap<Integer, double[]>();
		for (String line : lines) {
			String[] content = line.split("\t");
			// Headers, messages and any other lines without exactly three fields are skipped. A
			// three-field line with a non-numeric id would throw.
			if (content.length == 3)
				result.put(Integer.valueOf(content[0]), new double[] { Double.parseDouble(content[1]), Double.parseDouble(content[2]) });
		}
		return result;
	}

	@Test
	public void printsTheLevelZeroLayout() throws Exception {
		TreeMap<Integer, double[]> layout = layout(Arrays.asList(run().split("\n")));
		assertEquals("[0, 1, 2]", layout.keySet().toString());
		// With a delta of 1e-6, clusters 0 and 1 must differ in x by more than that amount.
		assertNotEquals(layout.get(0)[0], layout.get(1)[0], 1e-6);
	}

	@Test
	public void refinesTheBestClustersFirstUpToTheModularities() throws Exception {
		// One refinement splits cluster 2 into 5 and 6; a second refinement also splits 0 into 3
		// and 4.
		assertEquals("[0, 1, 5, 6]", layout(Arrays.asList(run("-nrefine", "1").split("\n"))).keySet().toString());
		assertEquals("[1, 3, 4, 5, 6]", layout(Arrays.asList(run("-nrefine", "2").split("\n"))).keySet().toString());
		File modularities = folder.newFile("m.txt");
		// With this two-line modularities file, the expected output is the unrefined level 0,
		// despite -nrefine 2.
		Files.write(modularities.toPath(), Arrays.asList("0.1", "0.9"));
		assertEquals("[0, 1, 2]", layout(Arrays.asList(run("-nrefine", "2", "-modularities", modularities.getPath()).split("\n"))).keySet().toString());
	}

	@Test
	public void writesLayoutAndGraphFiles() throws Exception {
		run("-layout", stem("one"), "-outgraph", stem("one"), "-final", "-nlayout", "5", "-seed", "3");
		assertEquals(3, layout(Files.readAllLines(new File(stem("one-layout.txt")).toPath())).size());
		assertTrue(Files.readAllLines(new File(stem("one-edges.txt")).toPath()).contains("0 1 1.0"));
		assertEquals("n id weight data", Files.readAllLines(new File(stem("one-nodes.txt")).toPath()).get(0));

		// Two refinements give three levels, 0 to 2, each with its own layout, edges and nodes
		// file. The level 1 file matches the ids from a single refinement.
		run("-nrefine", "2", "-saveall", "-layout", stem("all"), "-outgraph", stem("all"), "-noseed");
		for (int level = 0; level < 3; level++)
			for (String kind : new String[] { "layout", "edges", "nodes" })
				assertTrue(new File(stem("all-" + level + "-" + kind + ".txt")).exists());
		assertEquals("[0, 1, 5, 6]", layout(Files.readAllLines(new File(stem("all-1-layout.txt")).toPath())).keySet().toString());
		// -saveall without -layout must throw, with a message that names the stem.
		try {
			run("-saveall");
			fail("-saveall asks for -layout");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("stem"));
		}
	}

	@Test
	public void refinementPlacesChildrenNearTheirParent() throws Exception {
		RefinerParameters params = new RefinerParameters();
		params.inGraph = "../examples/groups.txt";
		params.inPartition = "../examples/groups-hierarchy.txt";
		Graph<Node> graph = params.loadGraph();
		HierarchicalGraphPartition hgp = params.loadPartition();
		TIntObjectHashMap<Double> areas = new TIntObjectHashMap<Double>();
		// 4π and π/2 are the areas of circles of radius 2 and 1/√2. The sqrt(2) bound checked
		// below is twice the smaller radius.
		for (int cluster = 0; cluster < 7; cluster++)
			areas.put(cluster, cluster < 3 ? 4 * Math.PI : Math.PI / 2);
		InducedGraph induced = new InducedGraph(graph, hgp, areas, 3);
		induced.doInduce(hgp.createPartition(0));
		Layout layout = Layout.circleLayout(3, 3);
		// One best refinement turns three clusters into four: 0, 1, 5 and 6.
		Layout refined = induced.refine(layout, new HierarchyExplorer<Node>(graph, hgp).applyBestRefinement(), new Random(0));
		NodeIndex<DecoratedWeightedNode<Double>> index = induced.getInduced().getNodeIndex();
		assertEquals(4, refined.size());
		// Clusters that were not split keep their exact positions, checked with a delta of 0.
		assertArrayEquals(layout.position[0], refined.position[index.getIndexById(0)], 0);
		assertArrayEquals(layout.position[1], refined.position[index.getIndexById(1)], 0);
		assertTrue(refined.getDistance(index.getIndexById(5), index.getIndexById(6)) > Math.sqrt(2));
		// Each child of cluster 2 must end closer to cluster 2's old position than to the
		// positions of 0 or 1.
		for (int child = 5; child < 7; child++) {
			double[] position = refined.position[index.getIndexById(child)];
			assertTrue(Layout.distance(layout.position[2], position) < Layout.distance(layout.position[0], position));
			assertTrue(Layout.distance(layout.position[2], position) < Layout.distance(layout.position[1], position));
		}
	}

	@Test
	public void refusesABadOption() throws Exception {
		// The printed text names the bad value and the option, followed by the usage line and the
		// option list.
		String printed = run("-nrefine", "many");
		assertTrue(printed.contains("\"many\" is not a valid value for \"-nrefine\""));
		assertTrue(printed.contains("java -jar hlayout.jar"));
		assertTrue(printed.contains("-partition"));
	}
}
