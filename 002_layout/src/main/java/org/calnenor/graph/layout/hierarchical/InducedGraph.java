package org.calnenor.graph.layout.hierarchical;

import gnu.trove.TIntHashSet;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectIterator;

import java.util.Random;

import org.calnenor.graph.DecoratedWeightedNode;
import org.calnenor.graph.DecoratedWeightedNodeFactory;
import org.calnenor.graph.Graph;
import org.calnenor.graph.GraphPartition;
import org.calnenor.graph.HierarchicalGraphPartition;
import org.calnenor.graph.Node;
import org.calnenor.graph.NodeIndex;
import org.calnenor.graph.clustering.explorer.RefinementCandidate;
import org.calnenor.graph.layout.Layout;
import org.calnenor.graph.layout.fdp.ProgressiveWeakLongRangeCircleForces;
import org.calnenor.graph.layout.fdp.Tools;
import org.calnenor.graph.layout.fdp.WeightedCircleFruchtermanReingold;

/**
 * The graph induced by a partition of a hierarchy, one node a cluster weighted by its size, with
 * the radius of the cluster's area as data. Refining it lays out the children of the refined
 * cluster inside its disc.
 */
public class InducedGraph {

	private Graph<Node> graph;
	private TIntObjectHashMap<Double> areas;
	private int nbLayout;
	private GraphPartition partition;
	private Graph<DecoratedWeightedNode<Double>> induced;
	private double targetEdgeLength;
	private double fullArea;

	/** areas holds the area of every cluster that will be induced */
	public InducedGraph(Graph<Node> graph, HierarchicalGraphPartition hgp, TIntObjectHashMap<Double> areas, int nbLayout) {
		this.graph = graph;
		this.areas = areas;
		this.nbLayout = nbLayout;
	}

	public void doInduce(GraphPartition gp) {
		partition = gp;
		induced = graph.inducedGraph(gp, new DecoratedWeightedNodeFactory<Double>());
		targetEdgeLength = Double.POSITIVE_INFINITY;
		fullArea = 0;
		TIntObjectIterator<DecoratedWeightedNode<Double>> iNodes = induced.getNodes();
		while (iNodes.hasNext()) {
			iNodes.advance();
			double area = areas.get(iNodes.key());
			iNodes.value().setData(Math.sqrt(area / Math.PI));
			fullArea += area;
			targetEdgeLength = Math.min(targetEdgeLength, Math.sqrt(iNodes.value().getWeight() / Math.PI));
		}
	}

	public Graph<DecoratedWeightedNode<Double>> getInduced() {
		return induced;
	}

	/** The smallest radius of a cluster's weight */
	public double getTargetEdgeLength() {
		return targetEdgeLength;
	}

	/** The sum of the clusters' areas */
	public double getFullArea() {
		return fullArea;
	}

	public Layout generateRandomLayout(Random rng) {
		return new Layout(induced.nbNodes(), 2, Math.sqrt(fullArea), rng);
	}

	/**
	 * Induces the partition refined by rc and returns its layout: the other clusters keep their
	 * places, the children start near their parent's and are pulled into its disc. The try
	 * with the fewest cut edges out of nbLayout is kept.
	 */
	public Layout refine(Layout layout, RefinementCandidate rc, Random rng) {
		NodeIndex<DecoratedWeightedNode<Double>> oldIndex = induced.getNodeIndex();
		double[] center = layout.position[oldIndex.getIndexById(rc.cluster)].clone();
		DecoratedWeightedNode<Double> parent = induced.getNode(rc.cluster);
		TIntObjectHashMap<TIntHashSet> clusters = rc.children.clone();
		TIntObjectIterator<TIntHashSet> iCluster = partition.getClusters();
		while (iCluster.hasNext()) {
			iCluster.advance();
			if (iCluster.key() != rc.cluster) {
				clusters.put(iCluster.key(), iCluster.value());
			}
		}
		doInduce(new GraphPartition(clusters));

		NodeIndex<DecoratedWeightedNode<Double>> index = induced.getNodeIndex();
		boolean[] isFree = new boolean[index.size()];
		for (int i = 0; i < index.size(); i++) {
			isFree[i] = !oldIndex.containsId(index.getNodeIdByIndex(i));
		}
		double[] temperatures = Tools.twoPhasesTemperatures(targetEdgeLength, 100);
		WeightedCircleFruchtermanReingold<DecoratedWeightedNode<Double>> fr = new WeightedCircleFruchtermanReingold<DecoratedWeightedNode<Double>>(new ProgressiveWeakLongRangeCircleForces(), temperatures, false, false);
		fr.setCenter(center, parent.getData(), parent.getWeight());
		Layout best = null;
		double bestCutEdges = Double.POSITIVE_INFINITY;
		for (int n = 0; n < nbLayout && bestCutEdges > 0; n++) {
			Layout current = new Layout(index.size(), 2, parent.getData() / 2, rng);
			for (int i = 0; i < index.size(); i++) {
				if (isFree[i]) {
					current.translate(i, center);
				} else {
					current.setTo(i, layout.position[oldIndex.getIndexById(index.getNodeIdByIndex(i))]);
				}
			}
			fr.improve(induced, current, targetEdgeLength, new DataAsRadiusNO(), isFree);
			double cutEdges = current.cutEdges(induced, true);
			if (cutEdges < bestCutEdges) {
				bestCutEdges = cutEdges;
				best = current;
			}
		}
		return best;
	}
}
