/*
 * Builds random undirected graphs in which each node keeps the degree it has in the base graph,
 * using a configuration model. Degrees and the leg buffer are computed in the constructor or
 * setBaseGraph and are then reused by every nextGraph call. Each attempt lists one leg per degree
 * unit, shuffles the legs and pairs neighbours. Self-loops and repeated edges are repaired by
 * swapping in a later leg, and if no repair is possible the whole attempt restarts.
 */
package org.calnenor.graph.random;

import gnu.trove.TIntObjectHashMap;

import java.util.Random;

import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;
import org.calnenor.graph.NodeFactoryInterface;

/**
 * This is well know algorithm to obtain a graph at random with the given degree distribution.
 * 
 * To run it use without modification to the base graph once the algorithm started. Independant mutiple runs use multiple instances.
 *
 */
public class MatchingConfigurationModelRGC<N extends Node> extends AbstractRandomGraphGenerator<N> {
	/**
	 * Entry i is the degree of node id i. Ids with degree zero never appear in legs, so no node is
	 * created for them.
	 */
	private int[] degrees;
	private int totalDegree;
	/**
	 * This scratch buffer is shared by every nextGraph call and is refilled at the start of each
	 * attempt.
	 */
	private int[] legs;
	
	
	public MatchingConfigurationModelRGC(Random rng, Graph<N> graph){
		super(rng, graph);
		
		this.degrees = this.graph.getUnweightedOutDegreeDistribution().getValues();
		
		//the total degree should be even
		this.totalDegree = 0;
		for(int i = 0; i < this.degrees.length; i++){
			this.totalDegree += this.degrees[i];
		}
		
		this.legs = new int[this.totalDegree];
	}
	
	@Override
	public void setBaseGraph(Graph<N> graph){
		super.setBaseGraph(graph);
		// This is recomputed because the size of legs depends on the new graph's degrees.
		this.degrees = this.graph.getUnweightedOutDegreeDistribution().getValues();
		
		//the total degree should be even
		this.totalDegree = 0;
		for(int i = 0; i < this.degrees.length; i++){
			this.totalDegree += this.degrees[i];
		}
		
		this.legs = new int[this.totalDegree];
	}
	
	
	@Override
	public Graph<N> nextGraph() {
		Graph<N> result = null;
		
		NodeFactoryInterface<N> factory = graph.getFactory();
		do{
			// For example, degrees {2,1,1} fill legs as [0,0,1,2].
			int pos = 0;
			for(int i = 0; i < degrees.length; i++){
				for(int j = 0; j < degrees[i]; j++){
					legs[pos] = i;
					pos++;
				}
			}
			
			//The random Fisher-Yates shuffle
			int last = totalDegree - 1;
			for(int i = 0; i < last; i++){
				// which is uniform over i..last inclusive, which gives an unbiased permutation.
				int which = i + rng.nextInt(last - i + 1);
				
				if(which != i){
					int swap = legs[i];
					legs[i] = legs[which];
					legs[which] = swap;
				}
			}
			
			// The map is fresh for each attempt, so edges from a failed attempt are discarded.
			TIntObjectHashMap<N> nodes = new TIntObjectHashMap<N>(degrees.length);
			int i;
			for(i = 0; i < totalDegree; i+=2){
				int from = legs[i];
				int to = legs[i + 1];
				
				N fNode = getWithCreate(nodes, from, factory);
				
				// The scan takes the first later leg that is neither from nor already a neighbour,
				// and moves the rejected to into that slot so it is paired later.
				if(fNode.isConnected(to) || from == to){
					//Try to find another partner
					int candidate;
					for(candidate = i + 2; candidate < totalDegree && (legs[candidate] == from || fNode.isConnected(legs[candidate])); candidate++);
					
					// Breaking leaves i below totalDegree, so result stays null and the loop
					// reshuffles.
					if(candidate == totalDegree) break;
					else{
						legs[i + 1] = legs[candidate];
						legs[candidate] = to;
						
						to = legs[i + 1];
					}
				
				}
					
				N tNode = getWithCreate(nodes, to, factory);
				
				// A weight of 1 is set on both ends, keeping every edge symmetric.
				fNode.connect(to, 1);
				tNode.connect(from, 1);
			}
			
			if(i == totalDegree){
				result = new Graph<N>(graph.getFactory(), nodes);
			}
			
		}while(result == null);
		return result;
	}
	private static <N extends Node> N getWithCreate(TIntObjectHashMap<N> nodes, int id, NodeFactoryInterface<N> factory){
		N result = nodes.get(id);
		if(result == null){
			result = factory.create(String.valueOf(id), id);
			nodes.put(id, result);
		}
		
		return result;
	}
	
	/**
	 * Lets callers build fresh generators without naming this class.
	 */
	public static <N extends Node> RandomGraphGeneratorFactory<N> getFactory(){
		return new RandomGraphGeneratorFactory<N>() {
			
			@Override
			public RandomGraphGenerator<N> build(Random rng, Graph<N> graph) {
				return new MatchingConfigurationModelRGC<N>(rng, graph);
			}
		};
	}

}
