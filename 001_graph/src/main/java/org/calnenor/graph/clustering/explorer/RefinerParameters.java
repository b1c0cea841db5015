/*
 * Holds the options for exploring a saved hierarchy, filled in by args4j, and loads the files they
 * name. loadGraph must run before loadPartition, which maps node names through the graph it
 * stored. Each partition line gives a name and then one cluster id per level, as DoClustering
 * writes it.
 */
package org.calnenor.graph.clustering.explorer;

import gnu.trove.TDoubleArrayList;
import gnu.trove.TIntArrayList;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TObjectIntHashMap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.calnenor.graph.Graph;
import org.calnenor.graph.HierarchicalGraphPartition;
import org.calnenor.graph.Node;
import org.calnenor.graph.NodeFactory;
import org.kohsuke.args4j.Option;

/**
 * Command line parameters of the exploration of a hierarchy: the graph, its hierarchy and how far
 * to refine it
 */
public class RefinerParameters {

	@Option(name = "-graph", required = true, usage = "graph file, one edge 'from to [weight]' a line")
	public String inGraph;

	@Option(name = "-partition", required = true, usage = "hierarchy file, one line a node: its name then its cluster at each level")
	public String inPartition;

	@Option(name = "-modularities", usage = "file of modularities, one a line: refinements must reach above the largest")
	public String inModularities = null;

	@Option(name = "-nrefine", usage = "number of refinements")
	public int nbRefine = 0;

	private Graph<Node> graph;

	/** The graph, with every edge made two-way */
	public Graph<Node> loadGraph() throws IOException {
		BufferedReader input = new BufferedReader(new FileReader(inGraph));
		graph = Graph.readEdgeList(new NodeFactory(), input);
		input.close();
		// Made two-way as in DoClustering, so modularities are computed on the same graph the
		// hierarchy came from.
		graph.ensureRedundancy();
		return graph;
	}

	/** The hierarchy of the graph loaded last; cluster ids lie below the returned nbClusters() */
	public HierarchicalGraphPartition loadPartition() throws IOException {
		TObjectIntHashMap<String> nameToId = graph.getNameToIdMap();
		TIntObjectHashMap<TIntArrayList> assignements = new TIntObjectHashMap<TIntArrayList>();
		int nbClusters = 0;
		BufferedReader input = new BufferedReader(new FileReader(inPartition));
		String line;
		while ((line = input.readLine()) != null) {
			// Splits on single whitespace characters, so two spaces in a row yield an empty field
			// and parseInt throws NumberFormatException.
			String[] content = line.split("\\s");
			TIntArrayList levels = new TIntArrayList(content.length - 1);
			for (int i = 1; i < content.length; i++) {
				levels.add(Integer.parseInt(content[i]));
				// Tracks the largest id plus one. For example, the line "a 0 3" gives levels [0,
				// 3] and raises nbClusters to at least 4.
				nbClusters = Math.max(nbClusters, levels.get(i - 1) + 1);
			}
			assignements.put(nameToId.get(content[0]), levels);
		}
		input.close();
		return new HierarchicalGraphPartition(assignements, nbClusters);
	}

	public TDoubleArrayList loadModularities() throws IOException {
		TDoubleArrayList result = new TDoubleArrayList();
		// Needs -modularities to be set, since it has no default file.
		BufferedReader input = new BufferedReader(new FileReader(inModularities));
		String line;
		while ((line = input.readLine()) != null) {
			// Lines are trimmed, but a blank line still makes parseDouble throw
			// NumberFormatException.
			result.add(Double.parseDouble(line.trim()));
		}
		input.close();
		return result;
	}
}
