package org.calnenor.graph.random;

import java.util.Random;

import org.calnenor.graph.EdgeList;
import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;

/**
 * This algorithm make a connection switch between random links at random, this a 2-swap. 
 * 
 * This algorithm work on a private copy of the base graph and any modification on the base graph is not taken into account
 * other than with a setBaseGraph(Graph) call.
 *
 */
public class SwitchingConfigurationModelRGC<N extends Node> extends AbstractRandomGraphGenerator<N> {

	/**
	 * Swap attempts per edge on each nextGraph call.
	 */
	private int nbSwap;
	private EdgeList el;
	
	public SwitchingConfigurationModelRGC(Random rng, Graph<N> graph, int nbSwap){
		super(rng, graph);
		this.nbSwap = nbSwap;
		
		try {
			// Swaps run on a private clone, so the caller's graph is never rewired.
			this.graph = (Graph<N>) graph.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		
		this.el = new EdgeList(this.graph, true);
	}
	
	@Override
	public void setBaseGraph(Graph<N> graph){
		super.setBaseGraph(graph);
		
		try {
			this.graph = (Graph<N>) graph.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		
		this.el = new EdgeList(this.graph, true);
	}
	
	@Override
	public Graph<N> nextGraph() {
		// For example, nbSwap 3 over 100 edges gives 300 attempts, any of which may be skipped.
		int total = this.nbSwap * this.el.nbEdges();
		
		for(int i = 0; i < total; i++){
			int firstEdgeIndex = this.rng.nextInt(this.el.nbEdges());
			int secondEdgeIndex = this.rng.nextInt(this.el.nbEdges());
			
			// An edge cannot be swapped with itself.
			if(firstEdgeIndex == secondEdgeIndex) continue;
			
			int[] firstEdge = this.el.getEdge(firstEdgeIndex);
			int[] secondEdge = this.el.getEdge(secondEdgeIndex);
		
			//a and b are connected
			//c and d are connected
			int a, b, c, d;
			
			// Each edge gets a random orientation, so both possible rewirings of a pair are
			// reachable.
			if(this.rng.nextDouble() > 0.5){
				a = firstEdge[0];
				b = firstEdge[1];
			}else{
				a = firstEdge[1];
				b = firstEdge[0];
			}
			
			if(this.rng.nextDouble() > 0.5){
				c = secondEdge[0];
				d = secondEdge[1];
			}else{
				c = secondEdge[1];
				d = secondEdge[0];
			}
		
			// With a shared endpoint, the swap would create a self-loop.
			if((b == c) || (a == d)) continue;
			
			
			Node aNode, bNode, cNode, dNode;
			aNode = this.graph.getNode(a);
			cNode = this.graph.getNode(c);
			
			if(aNode == null || cNode == null){
				System.err.println("Douh: "+a+" "+c);
				System.err.println("Douh: "+aNode);
				System.err.println("Douh: "+cNode);
			}
			
			// Rewire only when neither new link exists. Degrees are kept, no duplicate links
			// appear, and each weight moves with its new link.
			if(!aNode.isConnected(d) && !cNode.isConnected(b)){
				double aw = this.el.getEdgeWeight(firstEdgeIndex);
				double bw = this.el.getEdgeWeight(secondEdgeIndex);
				bNode = this.graph.getNode(b);
				dNode = this.graph.getNode(d);
				
				//We'll cut a-b and c-d and do the cuting assuming all connections are symetrics
				aNode.disconnect(bNode);
				bNode.disconnect(aNode);
				
				aNode.connect(dNode, aw);
				dNode.connect(aNode, aw);
				
				cNode.disconnect(dNode);
				dNode.disconnect(cNode);
				
				cNode.connect(bNode, bw);
				bNode.connect(cNode, bw);
				
				firstEdge[0] = a;
				firstEdge[1] = d;
				secondEdge[0] = c;
				secondEdge[1] = b;
			}else if(aNode.isConnected(d) && cNode.isConnected(b)){
				//a-d and c-b already exist: exchange the weights instead of the links
				bNode = this.graph.getNode(b);
				dNode = this.graph.getNode(d);
				
				double ffw, fsw, sfw, ssw;
				
				//the edge list is left unchanged
				ffw = aNode.getConnection(b);
				fsw = aNode.getConnection(d);
				aNode.connect(b, fsw);
				bNode.connect(a, fsw);
				
				aNode.connect(d, ffw);
				dNode.connect(a, ffw);
				
				sfw = cNode.getConnection(b);
				ssw = cNode.getConnection(d);
				cNode.connect(b, ssw);
				bNode.connect(c, ssw);
				
				cNode.connect(d, sfw);
				dNode.connect(c, sfw);
			}
		}
		
		Graph<N> result = null;
		try {
			// A clone is returned, so later swaps never alter graphs already handed out. The next
			// call continues from the current state.
			result = (Graph<N>) this.graph.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		return result;
	}
	
	public static <N extends Node> RandomGraphGeneratorFactory<N> getFactory(final int nbSwap){
		return new RandomGraphGeneratorFactory<N>() {
			@Override
			public RandomGraphGenerator<N> build(Random rng, Graph<N> graph) {
				return new SwitchingConfigurationModelRGC<N>(rng, graph, nbSwap);
			}
		};
	}

	
}
