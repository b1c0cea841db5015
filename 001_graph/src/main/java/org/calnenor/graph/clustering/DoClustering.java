/*
 * Command line entry point for hierarchical clustering. It parses the options, loads the edge
 * list, picks the merge priorizer and the rule that ends the recursion, and runs
 * RecursiveClustering. It then prints the hierarchy, one line per node.
 */
package org.calnenor.graph.clustering;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntObjectIterator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;

import org.calnenor.graph.Graph;
import org.calnenor.graph.HierarchicalGraphPartition;
import org.calnenor.graph.Node;
import org.calnenor.graph.NodeFactory;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

public class DoClustering {

	public static void main(String[] args) throws IOException {

		// Command line parsing
		GraphClusteringParameters<Node> params = new GraphClusteringParameters<Node>();
		CmdLineParser parser = new CmdLineParser(params);

		try {
			parser.parseArgument(args);
		} catch (CmdLineException e) {
			System.err.println(e.getMessage());
			System.err
					.println("java -jar clustering.jar [options...] arguments...");
			parser.printUsage(System.err);
			// Stops after printing usage, before any file is opened.
			return;
		}

		BufferedReader input = new BufferedReader(new FileReader(params.inGraph));
		Graph<Node> theGraph = Graph.readEdgeList(new NodeFactory(), input);
		input.close();
		// Makes every edge two-way, as the modularity computations read both directions.
		theGraph.ensureRedundancy();

		MergePriorizer<Node> mp;
		// Matched case-insensitively; any other value falls back to the significance priorizer.
		if (params.priorizer.equalsIgnoreCase("modularity"))
			mp = new ModularityMergePriorizer<Node>();
		else
			mp = new SignificanceMergePriorizer<Node>();
		MergeComputer<Node> gcm = new MergeComputer<Node>(mp);
		RecursiveClusteringTermination<Node> rct;
		// With a positive -nrandom, sub-clusterings are tested against random graphs seeded by
		// -seed. Otherwise only the -minsize threshold stops a split.
		if (params.nbRandomRec > 0)
			rct = new SignificanceRCT<Node>(params, gcm, new Random(params.seed));
		else
			rct = new MinimalSizeRCT<Node>(params.minimumSize);
		HierarchicalGraphPartition hgp = new RecursiveClustering<Node>().doCluster(gcm, theGraph, rct);

		// One line a node: its name, then its cluster at each level from level 0
		PrintWriter out = params.outHierarchy == null ? new PrintWriter(System.out) : new PrintWriter(params.outHierarchy);
		TIntObjectIterator<TIntArrayList> assignements = hgp.getAssignements();
		while (assignements.hasNext()) {
			assignements.advance();
			// The assignment keys are node ids, so the name is looked up in the loaded graph.
			StringBuilder line = new StringBuilder(theGraph.getNode(assignements.key()).getName());
			for (int level = 0; level < assignements.value().size(); level++) {
				line.append(' ').append(assignements.value().get(level));
			}
			out.println(line);
		}
		// Closing also flushes. When writing to standard output, this closes System.out too.
		out.close();
	}
}
