package org.calnenor.graph.layout.fdp;

/**
 * An object to compute electric and spring forces for a graph with spherical nodes.
 * A visit is assumed to last a given number of iterations, which allows the forces
 * to follow a schedule (as in {@link ProgressiveWeakLongRangeCircleForces}).
 */
public interface CircleForces {
	/**
	 * Announce that a new visit is starting
	 * @param iterMax number of iterations
	 */
	abstract void start(int iterMax);
	/**
	 * Start a new iteration
	 */
	abstract void step();
	/**
	 * Compute the intensity of a spring between two nodes
	 * @param distance between centers of node
	 * @param edgeLength target edge length
	 * @param radSum sum of the radii
	 * @return intensity (negative when the nodes overlap)
	 */
	abstract double spring(double distance, double edgeLength, double radSum);
	/**
	 * Compute the intensity of an electric repulsion between two nodes
	 * @param distance distance between centers of node
	 * @param edgeLength target edge length
	 * @param radSum sum of the radii
	 * @return intensity (positive)
	 */
	abstract double electric(double distance, double edgeLength, double radSum);
}
