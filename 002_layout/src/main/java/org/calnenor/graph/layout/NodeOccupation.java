/*
 * Gives the radius of the disc a node occupies in a layout.
 */
package org.calnenor.graph.layout;

import org.calnenor.graph.Node;

public interface NodeOccupation<N extends Node>
{
	double radius(N node);
}
