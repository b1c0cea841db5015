/*
 * Tests Layout on small hand-placed layouts. It covers circle and random layouts, reading and
 * writing positions by node name or by line order, distances and moves, edge crossings, free
 * distances that subtract node radii read through DataAsRadiusNO, and edge-length rescaling modes.
 * Positions follow the graph's node index order, so in chain() the ids 5, 9 and 12 sit at indexes
 * 0, 1 and 2.
 */
package org.calnenor.graph.layout;

import static org.junit.Assert.*;

import gnu.trove.TIntObjectHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.calnenor.graph.DecoratedWeightedNode;
import org.calnenor.graph.DecoratedWeightedNodeFactory;
import org.calnenor.graph.Graph;
import org.calnenor.graph.layout.hierarchical.DataAsRadiusNO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LayoutTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Nodes of the given ids, weights and radii (as data), joined both ways by the given pairs */
	public static Graph<DecoratedWeightedNode<Double>> weighted(int[] ids, double[] weights, int[]... edges) {
		DecoratedWeightedNodeFactory<Double> factory = new DecoratedWeightedNodeFactory<Double>();
		TIntObjectHashMap<DecoratedWeightedNode<Double>> nodes = new TIntObjectHashMap<DecoratedWeightedNode<Double>>();
		for (int i = 0; i < ids.length; i++) {
			// The weight is also stored as data, where DataAsRadiusNO reads the radius.
			nodes.put(ids[i], factory.create("n" + ids[i], ids[i], weights[i]));
			nodes.get(ids[i]).setData(weights[i]);
		}
		for (int[] edge : edges) {
			nodes.get(edge[0]).connect(edge[1], 1);
			nodes.get(edge[1]).connect(edge[0], 1);
		}
		return new Graph<DecoratedWeightedNode<Double>>(factory, nodes);
	}

	private static Layout layout(double[]... positions) {
		Layout result = new Layout(positions.length, 2);
		for (int i = 0; i < positions.length; i++)
			result.setTo(i, positions[i]);
		return result;
	}

	/** Ids 5, 9, 12 of radius 1, 2, 1 at (0,0), (10,0), (10,5); 5-9 and 9-12 */
	private static Graph<DecoratedWeightedNode<Double>> chain() {
		return weighted(new int[] { 5, 9, 12 }, new double[] { 1, 2, 1 }, new int[] { 5, 9 }, new int[] { 9, 12 });
	}

	private static Layout chainLayout() {
		return layout(new double[] { 0, 0 }, new double[] { 10, 0 }, new double[] { 10, 5 });
	}

	@Test
	public void createsReadsAndWritesLayouts() throws Exception {
		Layout circle = Layout.circleLayout(4, 1);
		assertArrayEquals(new double[] { 1, 0 }, circle.position[1], 1e-12);
		assertArrayEquals(new double[] { -1, 0 }, circle.position[3], 1e-12);
		Layout random = new Layout(50, 2, 2, new Random(0));
		double[][] ranges = random.ranges();
		// ranges() gives the minimum and then the maximum of each coordinate. 50 points drawn with
		// 2 stay within [-2, 2) and spread wider than 3.
		assertTrue(ranges[0][0] >= -2 && ranges[1][1] < 2 && ranges[1][0] - ranges[0][0] > 3);

		Graph<DecoratedWeightedNode<Double>> graph = chain();
		StringWriter out = new StringWriter();
		new MappedLayout<DecoratedWeightedNode<Double>>(graph, chainLayout()).write(new PrintWriter(out));
		assertEquals(String.format("n5\t0.0\t0.0%nn9\t10.0\t0.0%nn12\t10.0\t5.0%n"), out.toString());
		// Positions are matched by name, and n9, absent from the input, stays at the origin.
		Layout read = Layout.read(graph, new BufferedReader(new StringReader("n12 1 2\nn5 3 4\n")));
		assertArrayEquals(new double[] { 3, 4 }, read.position[0], 0);
		assertArrayEquals(new double[] { 0, 0 }, read.position[1], 0);
		assertArrayEquals(new double[] { 1, 2 }, read.position[2], 0);
		out = new StringWriter();
		read.write(graph, new PrintWriter(out));
		assertTrue(out.toString().endsWith(String.format("n12\t1.0\t2.0%n")));

		File file = folder.newFile("positions.txt");
		Files.write(file.toPath(), Arrays.asList("1 2", "3 4"));
		// Without a graph, positions are taken line by line, and asking for more than the file
		// holds fails.
		assertArrayEquals(new double[] { 3, 4 }, Layout.read(2, file.getPath()).position[1], 0);
		try {
			Layout.read(3, file.getPath());
			fail("too few positions are refused");
		} catch (RuntimeException e) {
			assertEquals("Expected 3 positions, got only 2", e.getMessage());
		}
	}

	@Test
	public void measuresAndMovesLayouts() throws Exception {
		Layout layout = layout(new double[] { 0, 0 }, new double[] { 0, 8 }, new double[] { 6, 8 });
		double[] direction = new double[2];
		// Points (0,0) and (6,8) are 10 apart, and the direction is filled with the unit vector
		// from the first point to the second.
		assertEquals(10, layout.getDistance(0, 2, direction), 1e-12);
		assertArrayEquals(new double[] { 0.6, 0.8 }, direction, 1e-12);
		assertEquals(0, Layout.distance(new double[] { 1, 1 }, new double[] { 1, 1 }, direction), 0);
		assertArrayEquals(new double[] { 0, 0 }, direction, 0);
		assertEquals(10, layout.getNorm(2), 1e-12);
		// Each node's nearest neighbour: node 0 is 8 from node 1, and nodes 1 and 2 are 6 apart.
		assertArrayEquals(new double[] { 8, 6, 6 }, layout.minRadii(), 1e-12);
		// Distances are divided by the sum of radii: node 1 gives 8 / (1 + 3) = 2, node 2 gives 10
		// / (1 + 1) = 5, and the smallest is kept.
		assertEquals(2, layout.relativeNnDist(0, new double[] { 1, 3, 1 }), 1e-12);
		assertArrayEquals(new double[][] { { 0, 0 }, { 6, 8 } }, layout.ranges());

		Layout moved = (Layout) layout.clone();
		// Maps the box [0, 6] x [0, 8] onto [-1, 1] in each coordinate, so (0, 8) goes to (-1, 1).
		moved.reScale(new double[] { -1, -1 }, new double[] { 1, 1 });
		assertArrayEquals(new double[] { -1, 1 }, moved.position[1], 1e-12);
		moved.translate(new double[] { 1, 1 });
		moved.reScale(2);
		assertArrayEquals(new double[] { 1, 1 }, moved.position[2], 1e-12);
		// After the moves the points are (0,0), (0,1) and (1,1). Subtracting their mean (1/3, 2/3)
		// puts node 2 at (2/3, 1/3).
		moved.center();
		assertArrayEquals(new double[] { 2.0 / 3, 1.0 / 3 }, moved.position[2], 1e-12);
		// The points are tripled here, which brings node 2's norm from √5/3 to √5.
		moved.reScaleL2(2, Math.sqrt(5));
		assertArrayEquals(new double[] { 2, 1 }, moved.position[2], 1e-12);
		assertArrayEquals(new double[] { 6, 8 }, layout.position[2], 0);
	}

	@Test
	public void findsCrossingEdges() throws Exception {
		// A square a b c d with both diagonals: only a-c and b-d cross
		Graph<DecoratedWeightedNode<Double>> square = weighted(new int[] { 0, 1, 2, 3 }, new double[] { 1, 1, 1, 1 },
				new int[] { 0, 1 }, new int[] { 1, 2 }, new int[] { 2, 3 }, new int[] { 3, 0 }, new int[] { 0, 2 }, new int[] { 1, 3 });
		Layout layout = layout(new double[] { 0, 0 }, new double[] { 1, 0 }, new double[] { 1, 1 }, new double[] { 0, 1 });
		// The diagonals cross, while edges that share an end or run parallel do not.
		assertTrue(layout.intersection(0, 2, 1, 3));
		assertFalse(layout.intersection(0, 1, 1, 2));
		assertFalse(layout.intersection(0, 1, 3, 2));
		assertEquals(1, layout.cutEdges(square, false), 0);
		assertEquals(2, layout.cutEdges(square, true), 0);
		Layout colinear = layout(new double[] { 0, 0 }, new double[] { 2, 0 }, new double[] { 1, 0 }, new double[] { 3, 0 });
		// On one line, the overlapping segments [0, 2] and [1, 3] count as crossing, while the
		// disjoint [0, 1] and [2, 3] do not.
		assertTrue(colinear.intersection(0, 1, 2, 3));
		assertFalse(colinear.intersection(0, 2, 1, 3));
	}

	@Test
	public void freeDistancesAndRadius() throws Exception {
		Graph<DecoratedWeightedNode<Double>> graph = chain();
		Layout layout = chainLayout();
		DataAsRadiusNO no = new DataAsRadiusNO();
		// Centres are 10 apart for 5-9, 5 for 9-12 and √125 for 5-12. Minus the radii 1, 2 and 1,
		// the free gaps are 7, 2 and √125 - 2.
		assertEquals(5, layout.getMinimalDistance(graph), 1e-12);
		assertEquals(2, layout.getMinimalFreeDistance(graph), 1e-12);
		assertEquals(2, layout.getMinimalFreeDistance(graph, no, true), 1e-12);
		assertEquals(2, layout.getMinimalFreeDistance(graph, no, false), 1e-12);
		assertEquals((2 + Math.sqrt(125) - 2) / 2, layout.getAverageFreeDistance(graph, no, false), 1e-12);
		assertEquals((2 + 7) / 2.0, layout.getAverageFreeDistance(graph, no, true), 1e-12);
		// Both edges are counted once from each end.
		assertEquals((2 + 7 + 2 + 7) / 4.0, layout.getAverageFreeEdgeLength(graph), 1e-12);
		assertEquals(Math.sqrt(125) + 1, layout.radius(graph, no), 1e-12);
	}

	@Test
	public void rescalesEdges() throws Exception {
		Graph<DecoratedWeightedNode<Double>> graph = chain();
		Layout layout = chainLayout();
		// The shortest edge, 5, is scaled to 1, which divides every position by 5, so (10, 5)
		// becomes (2, 1).
		layout.rescaleEdgeLength(graph, 1, ScalingMode.MIN);
		assertArrayEquals(new double[] { 2, 1 }, layout.position[2], 1e-12);
		layout.weightedRescaleEdgeLength(graph, 1, ScalingMode.MIN);
		assertEquals(4, layout.getMinimalDistance(graph), 1e-12);
		// At a centre distance of 4, the radii 2 and 1 leave a free gap of 1, which is already the
		// target, so nothing moves. A target of 3 needs a distance of 3 + 3 = 6.
		layout.rescaleNoOverlapMinimalEdgeLength(graph, 1, new DataAsRadiusNO());
		assertEquals(4, layout.getMinimalDistance(graph), 1e-12);
		layout.rescaleNoOverlapMinimalEdgeLength(graph, 3, new DataAsRadiusNO());
		assertEquals(6, layout.getMinimalDistance(graph), 1e-12);
		// Both rescaling methods throw a RuntimeException for MAX and AVERAGE.
		for (ScalingMode mode : new ScalingMode[] { ScalingMode.MAX, ScalingMode.AVERAGE }) {
			try {
				layout.rescaleEdgeLength(graph, 1, mode);
				fail(mode + " is refused");
			} catch (RuntimeException e) {
			}
			try {
				layout.weightedRescaleEdgeLength(graph, 1, mode);
				fail(mode + " is refused");
			} catch (RuntimeException e) {
			}
		}
	}
}
