/*
 * Estimates an area for each partition tree node from its children's areas. A leaf reports its
 * content size, and a level -1 node returns twice its children's summed area. Any other node
 * builds the graph induced by its cluster, with one node per child cluster, and draws each child
 * as a disk holding that child's area. It lays them out with the force refiner and returns the
 * area of the layout's enclosing circle.
 */
package org.calnenor.graph.layout.hierarchical;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectIterator;

import java.util.Random;

import org.calnenor.graph.DecoratedWeightedNode;
import org.calnenor.graph.DecoratedWeightedNodeFactory;
import org.calnenor.graph.Graph;
import org.calnenor.graph.GraphPartition;
import org.calnenor.graph.Node;
import org.calnenor.graph.PartitionDescription;
import org.calnenor.graph.layout.Layout;
import org.calnenor.graph.layout.NodeOccupation;
import org.calnenor.graph.layout.fdp.ProgressiveWeakLongRangeCircleForces;
import org.calnenor.graph.layout.fdp.Tools;
import org.calnenor.graph.layout.fdp.WeightedCircleFruchtermanReingold;
import org.calnenor.tree.IntIndexedTree;
import org.calnenor.tree.IntIndexedTreeAggregator;

public class AreaCalculator <N extends Node> implements IntIndexedTreeAggregator<PartitionDescription, Double> {

	private GraphPartition[] partitions;
	private Graph<N> graph;
	private Random rng;
	private DecoratedWeightedNodeFactory<Double> nodeFactory = new DecoratedWeightedNodeFactory<Double>();
	private NodeOccupation<DecoratedWeightedNode<Double>> dataAsRadius = new DataAsRadiusNO();
	
	
	public AreaCalculator(GraphPartition[] partitions, Graph<N> graph,Random rng) {
		this.partitions = partitions;
		this.graph = graph;
		this.rng = rng;
	}
	
	@Override
	public Double aggregate(IntIndexedTree.IntIndexedTreeNode<PartitionDescription> node, TIntObjectHashMap<Double> below) {
		// No aggregated children means a leaf, whose area is taken as its content size.
		if (below.size() == 0) {
			return (double) node.getContent().size;
		} else {
			PartitionDescription content = node.getContent();
			if (content.level == -1) {
				double totalArea = 0.0;
				TIntObjectIterator<Double> surfaces = below.iterator();
				while (surfaces.hasNext()) {
					surfaces.advance();
					totalArea += surfaces.value();
				}
				return 2 * totalArea;
			} else {
				// Nodes are the child clusters one level down inside this node's cluster, so the
				// keys of below are looked up as node ids of this graph.
				Graph<DecoratedWeightedNode<Double>> indGraph = graph.subInducedGraph(partitions[content.level].getCluster(node.getId()), partitions[content.level + 1], nodeFactory);
				double minRadius = Double.POSITIVE_INFINITY;
				double minFinalRadius = Double.POSITIVE_INFINITY;
				double totalArea = 0.0;
				
				System.out.println(below);
				System.out.println( indGraph.toStringBasicNodes());
				
				TIntObjectIterator<Double> surfaces = below.iterator();
				while (surfaces.hasNext()) {
					surfaces.advance();
					DecoratedWeightedNode<Double> cluster = indGraph.getNode(surfaces.key());
					totalArea += surfaces.value();
					// The radius of the disk with the child's area is stored as node data for
					// dataAsRadius, so an area of 4π gives radius 2.
					double radius = Math.sqrt(surfaces.value() / Math.PI);
					cluster.setData(radius);
					if (radius < minRadius) {
						minRadius = radius;
					}
					// The smallest weight-derived radius becomes the target edge length and the
					// schedule's lowest temperature.
					double finalRadius = Math.sqrt(cluster.getWeight() / Math.PI);
					if (finalRadius < minFinalRadius) {
						minFinalRadius = finalRadius;
					}
				}

				// Temperatures fall linearly from sqrt(totalArea)/10 to minFinalRadius over the
				// first 50 of 100 iterations, then stay there; a totalArea of 400 starts at 2.
				double[] temperatures = Tools.twoPhasesTemperatures(minFinalRadius, Math.sqrt(totalArea) / 10, 100);
				WeightedCircleFruchtermanReingold<DecoratedWeightedNode<Double>> refiner = new WeightedCircleFruchtermanReingold<DecoratedWeightedNode<Double>>(new ProgressiveWeakLongRangeCircleForces(), temperatures, true, false);
				Layout layout = new Layout(indGraph.nbNodes(), 2, 0.1 * minRadius, rng);
				refiner.improve(indGraph, layout, minFinalRadius, dataAsRadius);
				layout.center();
				// The enclosing radius of the centered layout, measured with the data radii, is
				// turned back into a disk area.
				double radius = layout.radius(indGraph, dataAsRadius);
				return Math.PI * radius * radius;
			}
		}
	}
}
