/*
 * Runs DoClustering's command line on two 5-cliques, n0-n4 and n5-n9, joined by n4-n5, and reads
 * back the output file. The file holds one line per node with its name and then its top-level
 * cluster, and the two cliques land in different clusters.
 */
package org.calnenor.graph.clustering;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DoClusteringTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheHierarchyOfTwoCliques() throws Exception {
		File graph = folder.newFile("g.txt");
		File out = new File(folder.getRoot(), "h.txt");
		PrintWriter edges = new PrintWriter(graph);
		for (int i = 0; i < 10; i++)
			for (int j = i + 1; j < 10; j++)
				if (i / 5 == j / 5)
					edges.println("n" + i + " n" + j);
		edges.println("n4 n5");
		edges.close();

		DoClustering.main(new String[] { "-graph", graph.getPath(), "-out", out.getPath(), "-nrandom", "2", "-random", "matching" });

		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(10, lines.size());
		Map<String, String> top = new HashMap<String, String>();
		for (String line : lines) {
			String[] content = line.split(" ");
			// put returning null shows that no node name is written twice.
			assertNull(top.put(content[0], content[1]));
		}
		for (int i = 0; i < 10; i++)
			assertEquals(top.get("n" + (i / 5 * 5)), top.get("n" + i));
		assertNotEquals(top.get("n0"), top.get("n5"));
	}
}
