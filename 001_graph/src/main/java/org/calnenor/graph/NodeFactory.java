package org.calnenor.graph;

/**
 * The factory of plain nodes, used to load graphs.
 */
public class NodeFactory implements NodeFactoryInterface<Node> {

	@Override
	public Node create(String name, int id) {
		return new Node(name, id);
	}

	@Override
	public Node copy(Node node) {
		return new Node(node);
	}
}
