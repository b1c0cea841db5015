package org.calnenor.graph.layout.hierarchical;

import gnu.trove.TDoubleArrayList;
import gnu.trove.TIntObjectHashMap;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;

import org.calnenor.graph.DecoratedWeightedNode;
import org.calnenor.graph.Graph;
import org.calnenor.graph.GraphPartition;
import org.calnenor.graph.HierarchicalGraphPartition;
import org.calnenor.graph.Node;
import org.calnenor.graph.NodeIndex;
import org.calnenor.graph.PartitionDescription;
import org.calnenor.graph.PartitionTree;
import org.calnenor.graph.clustering.explorer.HierarchyExplorer;
import org.calnenor.graph.clustering.explorer.PartitionTreeCutter;
import org.calnenor.graph.clustering.explorer.RefinementCandidate;
import org.calnenor.graph.layout.Layout;
import org.calnenor.graph.layout.NodeOccupation;
import org.calnenor.graph.layout.fdp.ProgressiveWeakLongRangeCircleForces;
import org.calnenor.graph.layout.fdp.Tools;
import org.calnenor.graph.layout.fdp.WeightedCircleFruchtermanReingold;
import org.calnenor.tree.IntIndexedTree;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

public class DoHierarchical {

	public static void main(String[] args) throws IOException {
		
		// Command line parsing
		HierarchicalParameters params = new HierarchicalParameters();
		CmdLineParser parser = new CmdLineParser(params);

		try {
			parser.parseArgument(args);
		} catch (CmdLineException e) {
			System.err.println(e.getMessage());
			System.err
					.println("java -jar hlayout.jar [options...] arguments...");
			parser.printUsage(System.err);
			return;
		}

		Graph<Node> theGraph = params.loadGraph();
		HierarchicalGraphPartition hgp = params.loadPartition();
		// Refinement continues only while the best refinement beats this limit. When modularities
		// are loaded, the limit becomes their maximum.
		double limit = -1;
		
		// Load the threshold modularity if present, this will be used to evaluate refinement quality and stop when gain 
		// is too small
		if (params.inModularities != null) {
			TDoubleArrayList modularities = params.loadModularities();
			for (int i = 0 ; i < modularities.size() ; i++) {
				double val = modularities.get(i);
				if (val > limit) {
					limit = val;
				}
			}
		}
		
		// The hierarchy explorer alllows for a given partition to simulate refinement. It will be used
		// for the evaluation of gain based on modularity. It is also used at the end
		HierarchyExplorer<Node> hr = new HierarchyExplorer<Node>(theGraph, hgp);
		
		// We will store in this list all the graphs that were induced
		ArrayList<Graph<DecoratedWeightedNode<Double>>> allGraphs =  new ArrayList<Graph<DecoratedWeightedNode<Double>>>();
		
		// We put the first, supergraph
		try {
			// A clone is stored so that later refinements leave this level's graph unchanged.
			allGraphs.add((Graph<DecoratedWeightedNode<Double>>) hr.getCurrentGraph().clone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		// Refine partition at will (it is possible not to refine it)
		int nbRefine = 0;
		// Each refinement loop applies at most nbRefine refinements.
		while (nbRefine < params.nbRefine && hr.bestRefinementModularity() > limit) {
			nbRefine++;
			hr.applyBestRefinement();
			try {
				allGraphs.add((Graph<DecoratedWeightedNode<Double>>) hr.getCurrentGraph().clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		// Partition tree cut at the leaves of the refined partition, with one partition per remaining level
		PartitionTree pt = PartitionTree.createFrom(hgp);
		PartitionTreeCutter cutLeaves = new PartitionTreeCutter(hr.getPartition());
		IntIndexedTree<PartitionDescription> simple = pt.map(cutLeaves);
		// There is one partition for each level of the cut tree, from 0 to the maximum level.
		GraphPartition[] tree = new GraphPartition[cutLeaves.getMaxLevel() + 1];
		for (int i = 0; i < tree.length; i++) {
			tree[i] = hgp.createPartition(i);
		}
		
		// Areas use a fixed seed of 0, whatever -seed says.
		AreaCalculator<Node> ac = new AreaCalculator<Node>(tree, theGraph,new Random(0));
		TIntObjectHashMap<Double> areas = simple.flatAggregate(ac);
		// A new explorer restarts from the unrefined partition, so the refinements below are
		// replayed while the layout follows them.
		hr = new HierarchyExplorer<Node>(theGraph, hgp);
		InducedGraph hGraph = new InducedGraph(theGraph,hgp,areas,params.nbLayout);
		hGraph.doInduce(hgp.createPartition(0));

		// Set up of the layout
		double[] temperatures = Tools.twoPhasesTemperatures(hGraph.getTargetEdgeLength(), Math.sqrt(hGraph.getFullArea()) / 10, 500);

		WeightedCircleFruchtermanReingold<DecoratedWeightedNode<Double>> fr = new WeightedCircleFruchtermanReingold<DecoratedWeightedNode<Double>>(new ProgressiveWeakLongRangeCircleForces(),
				temperatures, true, false);
		NodeOccupation<DecoratedWeightedNode<Double>> dataAsRadius = new DataAsRadiusNO();
		
		Random rng = params.getRng();
		// Use multiple layouts and select the best
		Layout layout = hGraph.generateRandomLayout(rng);
		// cutEdges stays 0 when only one layout is asked for, and that skips the search loop.
		double cutEdges = 0;
		fr.improve(hGraph.getInduced(), layout, hGraph.getTargetEdgeLength(), dataAsRadius);
		if (params.nbLayout > 1) {
			
			cutEdges =  layout.cutEdges(hGraph.getInduced(), true);
		}
		// There is room for improvement ? We can stop as soon as we find a layout without cut edges
		for (int i = 1 ; cutEdges > 0 && i < params.nbLayout; i++) {
			Layout newLayout = hGraph.generateRandomLayout(rng);
			fr.improve(hGraph.getInduced(), newLayout, hGraph.getTargetEdgeLength(), dataAsRadius);
			double newEdges =  newLayout.cutEdges(hGraph.getInduced(), true);	
			// The layout with the fewest cut edges is kept; on a tie the earlier one wins.
			if (newEdges < cutEdges) {
				cutEdges = newEdges;
				layout = newLayout;
			}
			
		}
		// Center the layout
		layout.center();
		// Rescaling making all edges as wide as needed but minimum distance between two node > edgeLength
		layout.rescaleNoOverlapMinimalEdgeLength(hGraph.getInduced(), hGraph.getTargetEdgeLength(), dataAsRadius);
		
		// Let's continue applying best refinement until we run out of iteration or the best refinement found is not above the modularity limit
		nbRefine = 0;
		while (nbRefine < params.nbRefine && hr.bestRefinementModularity() > limit) {
			RefinementCandidate rc = hr.applyBestRefinement();
			nbRefine++;
			// A null candidate ends refinement early.
			if (rc == null) break;
			layout = hGraph.refine(layout, rc, rng);
		}
		
		// After the refinement area occupation is over-evaluated, it will be refined as well
		// by using node weight as a guess of node size
		NodeOccupation<DecoratedWeightedNode<Double>> weightAsRadius = new NodeOccupation<DecoratedWeightedNode<Double>>() {
			// The radius of a disk whose area equals the weight: a weight of π gives a radius of
			// 1.
			public double radius(DecoratedWeightedNode<Double> node) {
				return Math.sqrt(node.getWeight() / Math.PI);
			}
		};
		
		// Center the layout
		layout.center();
		// Rescaling making all edges as wide as needed but minimum distance between two node > edgeLength
		layout.rescaleNoOverlapMinimalEdgeLength(hGraph.getInduced(), hGraph.getTargetEdgeLength(), weightAsRadius);

		// Final visit
		if (params.withFinal) {
			// A constant 0.05 L for 100 iterations.
			temperatures = Tools.constantTemperatures(hGraph.getTargetEdgeLength(), 100);
			fr = new WeightedCircleFruchtermanReingold<DecoratedWeightedNode<Double>>(new ProgressiveWeakLongRangeCircleForces(), temperatures, true, false );
			fr.improve(hGraph.getInduced(), layout, hGraph.getTargetEdgeLength(), weightAsRadius);	
		}
		
		// Up to now the last graph was the result of the last induction (that has not been refined yet)
		// now we know it is the last
		allGraphs.set(allGraphs.size() - 1, hGraph.getInduced());
		
		// Graph saving
		if (params.outInducedGraphStem != null) {
			int i = 0;
			// Without -saveall only the finest graph is written, and the writers then ignore the
			// level.
			if (!params.saveAll) i = allGraphs.size() - 1; 
			for ( ; i < allGraphs.size() ; i++) {
				PrintWriter outGraph = params.createInducedGraphEdgeWriter(i);
				allGraphs.get(i).writeEdges(outGraph);
				outGraph.close();
				outGraph = params.createInducedGraphNodeWriter(i);
				outGraph.println("n id weight data");
				allGraphs.get(i).writeNodes(outGraph);
				outGraph.close();
			}
		}
		
		// Reporting of the layout
		PrintWriter outLayout = params.createLayoutWriter(allGraphs.size() - 1);
		layout.write(hGraph.getInduced(), outLayout);
		outLayout.close();
		
		
		// Saving all coarsened layouts if needed
		if (params.saveAll) {
			// This walks from finer to coarser levels. Nodes found in both graphs keep their
			// positions. The nodes missing from the coarser graph came from its expanded node,
			// which is placed at their mean position.
			for (int i = allGraphs.size() - 2 ; i >= 0 ; i--) {
				Graph<DecoratedWeightedNode<Double>> currentGraph = allGraphs.get(i);
				Layout current = new Layout(currentGraph.nbNodes(),2);
				int nbOut = 0;

				NodeIndex<DecoratedWeightedNode<Double>> currentIndex = currentGraph.getNodeIndex();
				NodeIndex<DecoratedWeightedNode<Double>> previousIndex = allGraphs.get(i + 1).getNodeIndex();
				int expandedIndex = -1;

				for (int nIndex = 0 ; nIndex < currentIndex.size() ; nIndex++) {
					// The expanded node is the first coarser node that is absent from the finer
					// graph.
					if (!previousIndex.containsId(currentIndex.getNodeIdByIndex(nIndex))) {
						expandedIndex = nIndex;
						break;
					}
				}
				for (int nIndex = 0 ; nIndex < previousIndex.size() ; nIndex++) {
					int nId = previousIndex.getNodeIdByIndex(nIndex);
					if (currentIndex.containsId(nId)) {
						int currentRow = currentIndex.getIndexById(nId);
						current.setTo(currentRow, layout.position[nIndex]);
					}
					else {
						nbOut++;
						// Positions of the missing nodes are summed here and divided by nbOut
						// below. For example, (0,0) and (2,4) give (1,2).
						current.translate(expandedIndex, layout.position[nIndex]);
					}
				}
				for (int j = 0 ; j < 2 ; j++) {
					current.position[expandedIndex][j] /= nbOut;
				}
				PrintWriter outCoarsenedLayout = params.createLayoutWriter(i);
				current.write(currentGraph, outCoarsenedLayout);
				outCoarsenedLayout.close();
				// The next coarser level is derived from this layout.
				layout = current;
			}
		}

	}
}
