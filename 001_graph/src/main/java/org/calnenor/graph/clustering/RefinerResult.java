package org.calnenor.graph.clustering;

import org.calnenor.graph.Node;

/**
 * Pairs a refined coarsening level with a flag telling whether the refinement changed it.
 */
public class RefinerResult<N extends Node> {

	/** The result of the refinement */
	public CoarseningLevel<N> cl;

	/** Determine if the coarsening level has changed */
	public boolean hasChanged;

	public RefinerResult(CoarseningLevel<N> cl, boolean hasChanged) {
		this.cl = cl;
		this.hasChanged = hasChanged;
	}
	
}
