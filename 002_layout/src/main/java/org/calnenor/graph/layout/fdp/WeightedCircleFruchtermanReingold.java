package org.calnenor.graph.layout.fdp;

import java.util.Arrays;

import org.calnenor.graph.Graph;
import org.calnenor.graph.NodeIndex;
import org.calnenor.graph.WeightedNode;
import org.calnenor.graph.layout.Layout;
import org.calnenor.graph.layout.NodeOccupation;
import org.calnenor.graph.layout.WeightedCircleGraphLayoutAlgorithm;

/**
 * Implementation of a variation on the Force-directed algorithm as described in
 * <p>
 * Thomas M. J. Fruchterman and Edward M. Reingold, <i>Graph drawing by force-directed
 * placement</i>, Software- practice and experience, volume 21, number 11, pages 1129-1164,
 * November 1991.  
 *  </p>
 * <p>
 * The implementation is adapted to t support for nodes with non-null radius, via the strategy pattern
 * and to different models for the electric and spring forces. The model for these forces are supplemented
 * by a scheduling used to switch from a force with longer range in a first stage to a force
 * with shorter range in a final stage.<br>
 * Note that the algorithm also supports the fact that a nodes starts overlapping with other nodes.
 * </p><p>
 * Note that the algorithm works with non null weight and enables the addition of an attraction
 * force towards a center of the graph. The attraction force will have amplitude 0 inside a circle
 * of given radius around the center and amplitude increasing quadratically outside of it, scaled by
 * the pulling weight times the target edge length.
 * </p><p>
 * Rescaling after the optimization is suported as well as switching between local or global temperature 
 * scheme. Rescaling
 * prevents overlaps and set the minimal edge length to the targeted edge length. Displacements are bounded by the temperature schedule.
 * <p>
 * Displacements are done at the end of each iteration, so that each node is updates based on displacements of its neighbors in the previous iteration.
 * </p>
 * <p>
 * This implementation as it uses the scheduling of forces as described above supports multiple
 * visit of the same layout. So if one wants, on can call twice {@link #improve(Graph, Layout, double, NodeOccupation)}
 * on the same layout and the scheduling of the forces will restart from scratch for the second visit.
 * </p>
 */
public class WeightedCircleFruchtermanReingold<WN extends WeightedNode> implements WeightedCircleGraphLayoutAlgorithm<WN> {

	// Forces to use
	private CircleForces forces;
	
	// Temperatures to use, one per iteration
	private double[] temperatures;
	
	// Set to true to rescale at the very end of the refinmenet
	private boolean doRescale;
	
	// Set to true to use global displacement schedule instead of a local one
	private boolean globalTemp;
	
	// Center of the attraction used to pull nodes towards some circular area
	private double[] center;
	
	// Radius of the pulled circular area
	private double radius;
	
	// Targeted strength of the pulling effect
	private double weight;
	
	// Constructors. See field description 
	public WeightedCircleFruchtermanReingold(CircleForces forces, double[] temperatures, boolean doRescale, boolean globalTemp) {
		// The temperatures array is kept without copying. Its length fixes the number of
		// iterations of every visit and is passed to forces.start.
		this.forces = forces;
		this.temperatures = temperatures;
		this.doRescale = doRescale;
		this.globalTemp = globalTemp;
	}
	
	@Override
	public void improve(Graph<WN> graph, Layout l, double edgeLength, NodeOccupation<WN> sizer) {
		// A null isFree lets every node move.
		improve(graph,l,edgeLength,sizer, null);
	}
	
	@Override
	public void improve(Graph<WN> graph, Layout l, double edgeLength, NodeOccupation<WN> sizer, boolean[] isFree) {
		// Indexing assumes index.size() equals graph.nbNodes() and that layout positions follow
		// the node index order.
		double[][] displacements = new double[graph.nbNodes()][l.getDimension()];
		double[] diffVector = new double[l.getDimension()];
		NodeIndex<WN> index = graph.getNodeIndex();
		
		// Initialize the schedule of the force computing
		forces.start(temperatures.length);
		
		// Visit ! A visit lasts one iteration per temperature ( iterMax == temperature.length )
		for (int tIndex = 0 ; tIndex < temperatures.length ; tIndex++) {
			// maxNorm restarts at every iteration and is only read under the global temperature
			// scheme.
			double maxNorm = 0;
			for (int i = 0 ; i < index.size() ; i++) {
				if (isFree == null || isFree[i] ) {
					// The displacement arrays are reused across iterations, so the previous sum
					// must be cleared.
					Arrays.fill(displacements[i], 0);
					WN iNode = index.getNodeByIndex(i);
					double iSize = sizer.radius(iNode);
					
					// Compute electric force with all other nodes
					for(int j = 0 ; j < index.size() ; j++)	{
						if (i != j) {
									double totalSize = iSize + sizer.radius(index.getNodeByIndex(j));
									// diffVector is shared scratch space. The spring term below
									// reuses the direction filled here, so no other distance call
									// may come between them.
									double distance = l.getDistance(i, j, diffVector);
									// The electric term is scaled by the weight of the moving node
									// only, so the forces of i on j and of j on i differ when the
									// weights differ.
									double intensity = iNode.getWeight() * forces.electric(distance, edgeLength, totalSize);
									// The electric term is added with a negative sign and the
									// spring term with a positive one along the same diffVector,
									// so they pull in opposite directions.
									org.calnenor.tools.Tools.addTo(displacements[i], - intensity, diffVector);
									
									// And spring forces if both nodes are connected
									double eWeight = index.getNodeByIndex(i).getConnection(
											index.getNodeIdByIndex(j)); 
									
									// Only a positive connection weight adds a spring; zero or
									// negative weights count as unconnected.
									if (eWeight > 0) {
										intensity = eWeight * forces.spring(distance, edgeLength, totalSize);
										org.calnenor.tools.Tools.addTo(displacements[i], intensity, diffVector);
									}
							}
					}
					
					// If a center is specified, add a pulling force
					if (center != null) {
						// Relative excess distance outside the circle. With radius 10 and distance
						// 15 it is 0.5, giving a force of L * weight * 0.25. Inside the circle it
						// is not positive and no force applies. The radius must be non-zero.
						double dist = (l.getDistance(i,center,diffVector) / radius) - 1;
						if (dist > 0) {
							double intensity = edgeLength * weight * (dist * dist);
							org.calnenor.tools.Tools.addTo(displacements[i],intensity,diffVector);
						}
					}
				}
				// Fixed nodes do not take part in the maximum, since their displacements are not
				// recomputed.
				if (globalTemp && (isFree == null || isFree[i])) {
					double dNorm = org.calnenor.tools.Tools.norm(displacements[i]);
					if (dNorm>maxNorm) {
						maxNorm = dNorm;
					}
				}
			}
			
			// Compute the displacements and update the layout 
			if (globalTemp) {
				double globalFactor;
				// Every displacement is scaled by the same factor, so the largest move equals the
				// temperature and relative sizes are kept. With temperature 2 and maxNorm 8 the
				// factor is 0.25.
				if (maxNorm < temperatures[tIndex]) {
					globalFactor = 1;
				}
				else {
					globalFactor = temperatures[tIndex] / maxNorm;
				}
				// Positions change only after all displacements are computed, so every node reacts
				// to the positions of the previous iteration.
				for (int i = 0 ; i < index.size() ; i++) {
					if (isFree == null || isFree[i]) {
						org.calnenor.tools.Tools.addTo(l.position[i],globalFactor, displacements[i]);
					}
				}
				
			}
			else {
				for (int i = 0 ; i < index.size() ; i++) {
					if (isFree == null || isFree[i]) {
						// Each node's move is bounded separately by the current temperature.
						org.calnenor.tools.Tools.addToWithLimit(l.position[i], displacements[i], temperatures[tIndex]);
					}
				}
			}
			// Next iteration
			forces.step();
		}
		
		// Rescaling happens once, after the whole visit.
		if (doRescale) {
			l.rescaleNoOverlapMinimalEdgeLength(graph, edgeLength, sizer);
		}
		
	}
	
	/**
	 * Set the parameters of the attraction to a circular of the graph area
	 * @param center its center
	 * @param radius its radius
	 * @param weight the strength of the force is weight times the edge length times the squared relative excess distance.
	 */
	public void setCenter(double[] center, double radius, double weight) {
		// The center is kept without copying. It stays null until this method is called, and null
		// disables the pull.
		this.center = center;
		this.radius = radius;
		this.weight = weight;
	}
}
