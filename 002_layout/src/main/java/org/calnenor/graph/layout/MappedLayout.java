/*
 * Pairs a layout with the node index taken from the graph at construction, so write labels row i
 * with node i's name.
 */
package org.calnenor.graph.layout;

import java.io.PrintWriter;

import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;
import org.calnenor.graph.NodeIndex;

public class MappedLayout<N extends Node>
{
	public Layout layout;
	public NodeIndex<N> index;
	
	public MappedLayout(Graph<N> graph, Layout layout)
	{
		this.index = graph.getNodeIndex();
		this.layout = layout;
	}
	
	public void write(PrintWriter out)
	{
		layout.write(index, out);
	}
}
