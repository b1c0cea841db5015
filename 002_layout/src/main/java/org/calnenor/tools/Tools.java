package org.calnenor.tools;

/**
 * Vector operations on double arrays.
 */
public class Tools {

	/** a += f v */
	public static void addTo(double[] a, double f, double[] v) {
		for (int i = 0; i < a.length; i++) {
			a[i] += f * v[i];
		}
	}

	public static double norm(double[] v) {
		double result = 0;
		for (int i = 0; i < v.length; i++) {
			result += v[i] * v[i];
		}
		return Math.sqrt(result);
	}

	/** a += v, v shortened to the length limit when it is longer */
	public static void addToWithLimit(double[] a, double[] v, double limit) {
		double norm = norm(v);
		addTo(a, norm > limit ? limit / norm : 1, v);
	}
}
