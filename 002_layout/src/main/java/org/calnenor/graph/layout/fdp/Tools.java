package org.calnenor.graph.layout.fdp;

import java.util.Arrays;

/**
 * Every schedule is an array with one temperature per iteration, where index 0 is the first
 * iteration.
 */
public class Tools {
	/**
	 * Temperature bounds relative to the target edge length: from 0.05 L up to 10 L.
	 */
	public static final double MIN_EDGE_RATIO = 0.05d;
	public static final double MAX_EDGE_RATIO = 10d;
	
	/**
	 * Compute a linear schedule between minT and maxT
	 * @param minT minimal temperature
	 * @param maxT maximal temperature
	 * @param nb number of step to take
	 * @return array of temperatures
	 */
	public static double[] linearTemperatures(double minT, double maxT, int nb) {
		double[] temperatures = new double[nb];
		for (int i = 0; i < temperatures.length ; i++) {
			// Linear descent from maxT at i = 0 to minT at the last index. With minT = 1, maxT =
			// 10 and nb = 4 this gives 10, 7, 4, 1. The divisor needs nb of at least 2.
			temperatures[i] = maxT - i * (maxT - minT)/(temperatures.length - 1);
		}
		return temperatures;
	}
	
	/**
	 * Compute a linear schedule for temperatures based on the target edge length.
	 * The range as determined by {@link #MIN_EDGE_RATIO} and {@link #MAX_EDGE_RATIO}.
	 * @param edgeLength target edge length
	 * @param nb number of step to take
	 * @return array of temperatures
	 */
	public static double[] linearTemperatures(double edgeLength, int nb) {
		return linearTemperatures(MIN_EDGE_RATIO*edgeLength, MAX_EDGE_RATIO*edgeLength, nb);
	}

	/**
	 * Compute a exponential schedule between minT and maxT
	 * @param minT minimal temperature
	 * @param maxT maximal temperature
	 * @param nb number of step to take
	 * @return array of temperatures
	 */
	public static double[] exponentialTemperatures(double minT, double maxT, int nb) {
		double[] temperatures = new double[nb];
		// The ratio is chosen so that maxT * ratio^(nb-1) = minT. With minT = 1, maxT = 100 and nb
		// = 3 the ratio is 0.1, giving 100, 10, 1. minT must be non-zero and nb at least 2.
		double tRatio = Math.pow(minT / maxT, 1d / (nb - 1));
		for (int i = 0; i < temperatures.length ; i++) {
			temperatures[i] = maxT * Math.pow(tRatio, i);
		}
		return temperatures;
	}

	/**
	 * Compute a exponential schedule for temperatures based on the target edge length.
	 * The range as determined by {@link #MIN_EDGE_RATIO} and {@link #MAX_EDGE_RATIO}.
	 * @param edgeLength target edge length
	 * @param nb number of step to take
	 * @return array of temperatures
	 */
	public static double[] exponentialTemperatures(double edgeLength, int nb) {
		return exponentialTemperatures(MIN_EDGE_RATIO*edgeLength, MAX_EDGE_RATIO*edgeLength, nb);
	}

	/**
	 * Compute a schedules with a constant temperature of {@link #MIN_EDGE_RATIO}
	 * times the edge length.
	 * @param edgeLength target edge length
	 * @param nb number of step to take
	 * @return array of temperatures
	 */
	public static double[] constantTemperatures(double edgeLength, int nb) {
		double[] temperatures = new double[nb];
		Arrays.fill(temperatures, MIN_EDGE_RATIO*edgeLength);
		return temperatures;
	}
	
	/**
	 * Compute a two-phases schedules : first linear descent of the temperature from
	 * {@link #MAX_EDGE_RATIO} times the length to {@link #MIN_EDGE_RATIO} times the length
	 * then constant {@link #MIN_EDGE_RATIO} times the length
	 * @param edgeLength target edge length
	 * @param nb number of step to take
	 * @return array of temperatures
	 */
	public static double[] twoPhasesTemperatures(double edgeLength, int nb) {
		double tMax = MAX_EDGE_RATIO*edgeLength;
		double tMin = MIN_EDGE_RATIO*edgeLength;
		// The argument order is min first, then max.
		return twoPhasesTemperatures(tMin,tMax,nb);
	}
	
	/**
	 * Compute a two-phases schedules : first linear descent of the temperature from
	 * maxT to minT then constant minT
	 * @param minT minimal temperature
	 * @param maxT maximal temperature
	 * @param nb number of step to take
	 * @return array of temperatures
	 */
	public static double[] twoPhasesTemperatures(double minT, double maxT, int nb) {
		double[] temperatures = new double[nb];
		// The first nb/2 entries descend linearly and the rest hold minT, so an odd nb gives the
		// extra step to the constant phase. With minT = 0, maxT = 1 and nb = 6 this gives 1, 0.5,
		// 0, 0, 0, 0. At least 4 steps are needed so that linearSteps - 1 is not zero.
		int linearSteps = nb/2;
		for (int i = 0; i < linearSteps ; i++) {
			temperatures[i] = maxT - i * (maxT - minT) / (linearSteps-1);
		}
		Arrays.fill(temperatures, linearSteps, nb, minT);
		return temperatures;
	}
}
