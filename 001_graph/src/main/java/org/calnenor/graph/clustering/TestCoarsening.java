package org.calnenor.graph.clustering;

import gnu.trove.TIntDoubleIterator;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntIterator;
import gnu.trove.TIntObjectIterator;

import org.calnenor.graph.Graph;
import org.calnenor.graph.GraphPartition;
import org.calnenor.graph.Node;

/** A tool for testing coarsening operations 
 *  on a graph. */
public class TestCoarsening {

	/** Compute the sum of all values between nodes of from cluster
	 * and nodes of to cluster in orig */
	public static <N extends Node> double totalWeight(Graph<N> orig, TIntHashSet from, TIntHashSet to) {
		double result = 0;
		TIntIterator iFrom = from.iterator();
		while (iFrom.hasNext()) {
			N origFrom = orig.getNode(iFrom.next());
			TIntDoubleIterator edges = origFrom.getEdgeIterator();
			while (edges.hasNext()) {
				edges.advance();
				// When from and to are the same set, each internal edge of a symmetric graph is
				// counted once from each end.
				if (to.contains(edges.key()))
					result += edges.value();
			}
		}
		return result;
	}
	
	/** Verify if a coarsening is performed in a consistent way,
	 * ie on the edges are not with the same node, values are the
	 * sum of values between nodes in clusters. True is returned
	 * only if the coarsening is performed consistently, else the
	 * function stop and return false.
	 * 
	 * This version only consider outgoing edges and consider the graph
	 * is symmetric. */
	public static <N extends Node> boolean checkCoarsening(Graph<N> orig, Graph<N> coarsened, GraphPartition partition) {
		boolean result = true;
		
		TIntObjectIterator<N> cNodes = coarsened.getNodes();
		while (cNodes.hasNext()) {
			cNodes.advance();
			N cFromNode = cNodes.value();
			TIntDoubleIterator edges = cFromNode.getEdgeIterator();
			while (edges.hasNext()) {
				edges.advance();
				N cToNode = coarsened.getNode(edges.key());
				// Self-loops are skipped, so the weight inside a cluster is never checked.
				if (! cToNode.equals(cFromNode)) {
					// Coarsened node ids must equal the partition's cluster keys for this lookup
					// to work.
					double origValue = totalWeight(orig, partition.getCluster(cFromNode.getId()),
			                                   partition.getCluster(cToNode.getId()));
					// The tolerance is relative, so sums taken in another order still match.
					if (Math.abs(origValue - edges.value()) > 1e-12 * Math.abs(origValue)) {
						System.out.println("Inconsistent coarsening: " +cFromNode + " -> " + cToNode +
			                       " " + origValue + " "+edges.value());
						result = false;
						// Stops at the first mismatch, so only that one is printed.
						return result;
					}
				}
			}
		}
		return result;
	}
}
