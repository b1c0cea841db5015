/*
 * Tests the temperature schedules and the progressive force model, then runs the weighted-circle
 * layout on one- and two-node graphs. Each layout test builds its algorithm through fr(), so all
 * of them share one force model and a linear schedule. They check final distances rather than
 * exact coordinates.
 */
package org.calnenor.graph.layout.fdp;

import static org.junit.Assert.*;

import org.calnenor.graph.DecoratedWeightedNode;
import org.calnenor.graph.Graph;
import org.calnenor.graph.layout.Layout;
import org.calnenor.graph.layout.LayoutTest;
import org.calnenor.graph.layout.hierarchical.DataAsRadiusNO;
import org.junit.Test;

public class WeightedCircleFruchtermanReingoldTest {

	/**
	 * Returns a fresh instance on each call, so a center set with setCenter in one test never
	 * carries into another.
	 */
	private static WeightedCircleFruchtermanReingold<DecoratedWeightedNode<Double>> fr() {
		return new WeightedCircleFruchtermanReingold<DecoratedWeightedNode<Double>>(new ProgressiveWeakLongRangeCircleForces(),
				Tools.linearTemperatures(1, 100), false, false);
	}

	@Test
	public void schedulesAndForces() {
		// The linear schedule runs from 10 down to 1 in four values, a step of 3. The exponential
		// one below falls by a factor of 10 per value.
		assertArrayEquals(new double[] { 10, 7, 4, 1 }, Tools.linearTemperatures(1, 10, 4), 1e-12);
		assertArrayEquals(new double[] { 20, 0.1 }, Tools.linearTemperatures(2, 2), 1e-12);
		assertArrayEquals(new double[] { 100, 10, 1 }, Tools.exponentialTemperatures(1, 100, 3), 1e-9);
		assertArrayEquals(new double[] { 20, 0.1 }, Tools.exponentialTemperatures(2, 2), 1e-12);
		assertArrayEquals(new double[] { 0.1, 0.1, 0.1 }, Tools.constantTemperatures(2, 3), 1e-12);
		assertArrayEquals(new double[] { 1, 0.5, 0, 0, 0, 0 }, Tools.twoPhasesTemperatures(0, 1, 6), 1e-12);
		assertArrayEquals(new double[] { 20, 0.1, 0.1, 0.1, 0.1 }, Tools.twoPhasesTemperatures(2, 5), 1e-12);

		ProgressiveWeakLongRangeCircleForces forces = new ProgressiveWeakLongRangeCircleForces();
		// At step zero, quadrupling the first argument divides the electric value by four, from 4
		// to 1.
		forces.start(6);
		assertEquals(1, forces.electric(4, 1, 1), 1e-12);
		assertEquals(4, forces.electric(1, 1, 1), 1e-12);
		// After two steps, the electric value at the same arguments halves, from 1 to 0.5.
		forces.step();
		forces.step();
		assertEquals(0.5, forces.electric(4, 1, 1), 1e-12);
		assertEquals(4.5, forces.spring(4, 1, 1), 1e-12);
		// The spring value turns negative here, at -1/3, while it is 4.5 for the arguments on the
		// line above.
		assertEquals(-1.0 / 3, forces.spring(1, 1, 2), 1e-12);
	}

	@Test
	public void overlappingDiscsEndApart() {
		Graph<DecoratedWeightedNode<Double>> graph = LayoutTest.weighted(new int[] { 3, 7 }, new double[] { 1, 1 }, new int[] { 3, 7 });
		Layout layout = new Layout(2, 2);
		// Node 1 starts only 0.1 from node 0, and the run must push the pair more than 2 apart.
		layout.setTo(1, new double[] { 0.1, 0 });
		fr().improve(graph, layout, 1, new DataAsRadiusNO());
		assertTrue(layout.getDistance(0, 1) > 2);
		// Repulsion 27 / d^2 and spring (d - 2)^2 / 3 balance at d = 1 + sqrt(10)
		assertEquals(1 + Math.sqrt(10), layout.getDistance(0, 1), 0.1);

		layout = new Layout(2, 2);
		layout.setTo(1, new double[] { 0.1, 0 });
		// With the flag array, node 0 must end exactly at the origin while the pair still
		// separates.
		fr().improve(graph, layout, 1, new DataAsRadiusNO(), new boolean[] { false, true });
		assertArrayEquals(new double[] { 0, 0 }, layout.position[0], 0);
		assertTrue(layout.getDistance(0, 1) > 2);
	}

	@Test
	public void centerPullsAFarNodeIntoItsDisc() {
		Graph<DecoratedWeightedNode<Double>> graph = LayoutTest.weighted(new int[] { 3 }, new double[] { 1 });
		WeightedCircleFruchtermanReingold<DecoratedWeightedNode<Double>> fr = fr();
		// The center is (5, 5). The node starts about 43 away, at (40, -20), since sqrt(35² + 25²)
		// ≈ 43, and must end within 2.5 of the center.
		fr.setCenter(new double[] { 5, 5 }, 2, 1);
		Layout layout = new Layout(1, 2);
		layout.setTo(0, new double[] { 40, -20 });
		fr.improve(graph, layout, 1, new DataAsRadiusNO());
		assertTrue(Layout.distance(new double[] { 5, 5 }, layout.position[0]) < 2.5);
	}
}
