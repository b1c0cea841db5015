package org.calnenor.graph;

import gnu.trove.TIntHashSet;
import gnu.trove.TIntObjectHashMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/** Small graphs and partitions built the way the programs build them. */
public class GraphSamples {

	/** Reads edge lines, then makes every edge two-way, as the programs load a graph. */
	public static Graph<Node> load(String edges) throws IOException {
		Graph<Node> graph = Graph.readEdgeList(new NodeFactory(), new BufferedReader(new StringReader(edges)));
		graph.ensureRedundancy();
		return graph;
	}

	/** Two triangles a b c (ids 0-2) and d e f (3-5) joined by c-d, and f-g, g-h (6, 7). */
	public static Graph<Node> triangles() throws IOException {
		return load("a b\nb c\na c\nc d\nd e\ne f\nd f\nf g\ng h\n");
	}

	/** Clusters given as {id, member, member...}. */
	public static GraphPartition partition(int[]... clusters) {
		TIntObjectHashMap<TIntHashSet> map = new TIntObjectHashMap<TIntHashSet>();
		for (int[] cluster : clusters) {
			TIntHashSet members = new TIntHashSet();
			for (int i = 1; i < cluster.length; i++) {
				members.add(cluster[i]);
			}
			map.put(cluster[0], members);
		}
		return new GraphPartition(map);
	}

	/** The triangles' partition: 0 = a b c, 1 = d e f, 2 = g h. */
	public static GraphPartition trianglesPartition() {
		return partition(new int[] { 0, 0, 1, 2 }, new int[] { 1, 3, 4, 5 }, new int[] { 2, 6, 7 });
	}

	/** Cliques of the given size, each joined to the next by one edge between their ends. */
	public static Graph<Node> cliques(int nb, int size) throws IOException {
		StringBuilder edges = new StringBuilder();
		for (int c = 0; c < nb; c++) {
			for (int i = c * size; i < (c + 1) * size; i++) {
				for (int j = i + 1; j < (c + 1) * size; j++) {
					edges.append(i).append(' ').append(j).append('\n');
				}
			}
			if (c > 0) {
				edges.append(c * size - 1).append(' ').append(c * size).append('\n');
			}
		}
		return load(edges.toString());
	}
}
