/*
 * Supplies repulsion and spring intensities for disk-shaped nodes, with long-range repulsion
 * blended by a factor that start resets and step advances along a schedule falling from 1 to 0
 * over the first half of the visit; start must precede each visit.
 */
package org.calnenor.graph.layout.fdp;

public class ProgressiveWeakLongRangeCircleForces implements CircleForces {

	private int iter = 0;
	private int iterMax = 0;
	private double combined;
	private double[] combiners;

	@Override
	public double electric(double distance, double edgeLength, double radSum) {
		double fakedEdgeLength = edgeLength + radSum;
		if (distance<=fakedEdgeLength) {
			return (fakedEdgeLength/distance) * fakedEdgeLength;
		}
		else {
			double ratio = fakedEdgeLength/distance;
			// Beyond contact the blend moves from 1/d to 1/d² decay: with fakedEdgeLength 2 and
			// distance 4, ratio is 0.5, giving 1 when combined is 1 and 0.5 when it is 0.
			return fakedEdgeLength * ratio * (combined + (1 - combined) * ratio);
		}
	}

	@Override
	public double spring(double distance, double edgeLength, double radSum) {
		double ex = distance - radSum;
		double ret = (ex/(edgeLength + radSum)) *ex;
		if (distance < radSum) {
			// The two nodes are overlapping, pushing them outside of their own disk
			ret = - ret;
		}
		return ret;
	}
	
	@Override
	public void start(int iterMax) {
		iter = 0;
		this.iterMax = iterMax;
		combiners = Tools.twoPhasesTemperatures(0, 1,iterMax);
		combined = combiners[0];
	}
	
	@Override
	public void step() {
		iter += 1;
		if (iter < iterMax) {
			combined = combiners[iter];
		}
	}
}
