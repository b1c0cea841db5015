/*
 * Rescaling criteria; Layout's edge-length rescaling methods accept only MIN and throw for the
 * rest.
 */
package org.calnenor.graph.layout;

public enum ScalingMode
{
	MIN,
	MAX,
	AVERAGE,
	MEDIAN
}
