package org.calnenor.graph.clustering;

import gnu.trove.TIntDoubleIterator;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectIterator;

import java.util.TreeSet;

import org.calnenor.graph.Node;

/** Handle the priority modularity increase associated with a merge */
public class NodeModularities<N extends Node> {

	/**
	 * These are kept in MergeCandidate's own ordering, and getBestMerge takes the first one.
	 */
	private TreeSet<MergeCandidate> modularityIncreases;
	/**
	 * This is keyed by neighbour id, so a stale candidate can be found and removed from the
	 * ordered set.
	 */
	private TIntObjectHashMap<MergeCandidate> mergeCandidates;

	private MergeComputer<N> merges;
	private Node from;
	private MergePriorizer<N> mp;

	/** merges is the 'this' object */
	public NodeModularities(MergeComputer<N> merges, Node from, MergePriorizer<N> mp) {
		this.merges = merges;
		this.from = from;
		this.mp = mp;
		modularityIncreases = new TreeSet<MergeCandidate>();
		mergeCandidates = new TIntObjectHashMap<MergeCandidate>();
		TIntDoubleIterator edges = from.getEdgeIterator();
		while (edges.hasNext()) {
			edges.advance();
			// Only neighbours with a larger id are stored, so each pair lives in exactly one node:
			// the one with the smaller id.
			if (from.getId() < edges.key()) {
				int f = from.getId();
				int to = edges.key();
				double dQ = merges.mergeModularityIncrease(f, to);
				MergeCandidate mc = new MergeCandidate(f, to, dQ, mp.quality(f, to, dQ));
				modularityIncreases.add(mc);
				mergeCandidates.put(edges.key(), mc);
			}
		}
	}

	/** This method assume to is already moved in this
	 * and is ready to be used */
	public void updateIncrease(Node to) {
		// This follows the constructor's id rule, so calls for a neighbour with a smaller id do
		// nothing.
		if (from.getId() < to.getId()) {
		  MergeCandidate mc = mergeCandidates.get(to.getId());
		  // The old candidate must leave the ordered set before the new one is added, or both
		  // would remain.
		  if (mc != null)
			  modularityIncreases.remove(mc);
		  int f = from.getId();
		  int t = to.getId();
		  double dQ = merges.mergeModularityIncrease(f, t);
		  mc = new MergeCandidate(f, t, dQ, mp.quality(f, t, dQ));
		  mergeCandidates.put(t, mc);
		  modularityIncreases.add(mc);
		}
	}

	/** this method assume to is removed from this*/
	public void remove(N to) {
		if (from.getId() < to.getId()) {
		  MergeCandidate mc = mergeCandidates.get(to.getId());
		  if (mc != null) {
			  modularityIncreases.remove(mc);
			  mergeCandidates.remove(to.getId());
		  }
		}
	}

	@Override
	public String toString() {
		return from + " -> " + modularityIncreases;
	}

	public MergeCandidate getBestMerge() {
		// TreeSet.first throws NoSuchElementException when empty, for example when the node has no
		// larger-id neighbour, so check size() first.
		return modularityIncreases.first();
	}

	public int size() {
		return modularityIncreases.size();
	}

	/** Compare this object with other and compute a 'distance'
	 *  between the two objects. This can be used to determine
	 *  if this NodeModularities needs to be updated.
	 *  The distance is based both on both modularity increases
	 *  and priorities */
	public double compare(NodeModularities<N> other) {
		double deltaMax = 0;
		TIntObjectIterator<MergeCandidate> i = mergeCandidates.iterator();
		while (i.hasNext()) {
			i.advance();
			MergeCandidate mc = other.mergeCandidates.get(i.key());
			// A key missing from other counts as infinitely far, forcing an update. Keys present
			// only in other are never checked.
			if (mc == null)
				return Double.POSITIVE_INFINITY;
			else {
				// This takes the largest absolute difference over both fields. For example, gains
				// of 0.10 and 0.25 with equal priorities give 0.15.
				deltaMax = Math.max(deltaMax, 
						Math.abs(i.value().modularityIncrease - mc.modularityIncrease));
				deltaMax = Math.max(deltaMax, 
						Math.abs(i.value().priority - mc.priority));
			}
		}
		return deltaMax;
	}

}
