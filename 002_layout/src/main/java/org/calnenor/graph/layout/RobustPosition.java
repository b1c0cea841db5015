/*
 * Classifies a value against 0 and 1 with tolerance 1e-8, so values near either end count as ZERO
 * or ONE. Example: 1e-9 is ZERO, 0.5 is IN_BETWEEN.
 */
package org.calnenor.graph.layout;

public enum RobustPosition
{
	NEGATIVE,
	ZERO,
	IN_BETWEEN,
	ONE,
	ABOVE_ONE;
	
	public static final double precision = 1e-8;
	
	public static RobustPosition position(double x)
	{
		if (x < -precision)
			return NEGATIVE;
		else if (x < precision)
			return ZERO;
		else if ( (x - 1) < -precision)
			return IN_BETWEEN;
		else if ( (x - 1) < precision)
			return RobustPosition.ONE;
		else
			return RobustPosition.ABOVE_ONE;
	}
}
