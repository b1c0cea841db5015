/*
 * Holds one coordinate row per node and provides geometry on those rows: distances,
 * nearest-neighbour radii, bounding ranges, rescaling, translation, centring and segment crossing
 * tests. The graph-aware methods link row i to the node at index i of the graph's NodeIndex, and
 * turn edge keys (node ids) into rows through getIndexById. They use this to measure edge lengths
 * and free distances, which are centre distances minus node weights or radii, and to count
 * crossing edges. They also rescale the whole layout, always by dividing every coordinate through
 * reScale(double). Text I/O is one point per line, either bare "x y" or a node name followed by
 * coordinates.
 */
package org.calnenor.graph.layout;

import gnu.trove.TIntDoubleIterator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Random;

import org.calnenor.graph.Graph;
import org.calnenor.graph.Node;
import org.calnenor.graph.NodeIndex;
import org.calnenor.graph.WeightedNode;

public class Layout implements Cloneable
{
	/**
	 * Row i holds the coordinates of point i. The constructors give every row the same length, and
	 * getDimension, ranges and center rely on that, reading the length from row 0.
	 */
	public double [][] position;

	/**
	 * Places nb points evenly on an origin-centred circle, with sin for x and cos for y, so angle
	 * 0 lands at (0, radius) and the points go clockwise. Example: nb = 4 and radius = 1 give
	 * about (0,1), (1,0), (0,-1), (-1,0).
	 */
	static public Layout circleLayout(int nb, double radius)
	{
		Layout result = new Layout(nb, 2);
		double delta = 2 * Math.PI / nb;		// angular step
		
		for (int i = 0; i < nb; i++)
		{
			result.position[i][0] = radius * Math.sin(delta * i);
			result.position[i][1] = radius * Math.cos(delta * i);			
		}
		
		return result;
	}

	public Layout(int nb, int dim)
	{
		position = new double[nb][dim];
	}
	
	/**
	 * Uses range 1.0, so every coordinate falls in [-1, 1).
	 */
	public Layout(int nb, int dim, Random rng)
	{
		this(nb, dim, 1.0, rng);
	}

	/**
	 * Maps each nextDouble value u in [0, 1) to 2*range*u - range, in [-range, range). The loop
	 * fills column by column, so a given seed reproduces the same layout only with this loop
	 * order.
	 */
	public Layout(int nb, int dim, double range, Random rng)
	{
		this(nb, dim);
		
		for (int j = 0; j < dim; j++)
			for (int i = 0; i < nb; i++)					
				position[i][j] = 2 * range * rng.nextDouble() - range;
	}

	// Internal constructor: used to create a new empty instance for #clone()
	private Layout()
	{		
	}
	
	/**
	 * Copies coordinates into the existing rows without reallocating. It loops over this layout's
	 * rows, so from needs at least as many rows, and each of its rows must fit in the matching row
	 * here.
	 */
	public void copy(Layout from)
	{
		for (int i = 0; i < position.length; i++)
			System.arraycopy(from.position[i], 0, position[i], 0, from.position[i].length);
	}

	/**
	 * Needs at least one row.
	 */
	public int getDimension()
	{
		return position[0].length;
	}

	public int size()
	{
		return position.length;
	}

	/**
	 * Fills direction with the unit vector from 'from' to 'to' and returns their distance.
	 * direction must be at least as long as the dimension. When the points coincide, direction
	 * keeps the zero difference vector and no division takes place.
	 */
	public double getDistance(int from, int to, double [] direction)
	{
		double result = 0.0;
		int j = 0;

		for (; j < position[from].length; j++)
		{
			direction[j] = position[to][j] - position[from][j];
			result += direction[j] * direction[j];
		}

		result = Math.sqrt(result);

		if (result > 0)
			for (j = 0; j < position[from].length; j++)			
				direction[j] /= result;
	
		return result;
	}

	/**
	 * Euclidean distance over from.length coordinates; to must be at least that long.
	 */
	static public double distance(double [] from, double [] to)
	{
		double result = 0.0;

		for (int i = 0; i < from.length; i++)
		{
			double delta = from[i] - to[i];
			result += delta * delta;
		}

		return Math.sqrt(result);
	}

	/**
	 * Array form of getDistance(int, int, double[]). Example: from (0,0) to (3,4) leaves direction
	 * = (0.6, 0.8) and returns 5. Coinciding points leave the zero vector in direction.
	 */
	static public double distance(double [] from, double [] to, double [] direction)
	{
		double result = 0.0;

		for (int i = 0; i < from.length; i++)
		{
			direction[i] = to[i] - from[i];
			result += direction[i] * direction[i];
		}

		result = Math.sqrt(result);

		if (result > 0)
		{
			for (int i = 0; i < from.length; i++)
				direction[i] /= result;
			return result;
		}
		else return result;
	}

	public double getDistance(int from, int to)
	{
		return distance(position[from], position[to]);				
	}

	public double getDistance(int from, double [] to, double [] direction)
	{
		return distance(position[from], to, direction);				
	}

	/**
	 * Distance of the point from the origin.
	 */
	public double getNorm(int point)
	{
		double result = 0.0;

		for (int i = 0; i < position[point].length; i++)
			result += position[point][i]*position[point][i];

		return Math.sqrt(result);				
	}
	
	/**
	 * Prints one line per point with coordinates separated by spaces.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		
		for (int i = 0; i < position.length; i++)
		{
			for (int j = 0; j < position[i].length; j++)
			{
				builder.append(position[i][j]);
				builder.append(' ');
			}

			// Turns the trailing space of the row into its line break, so this needs rows with at
			// least one coordinate.
			builder.setCharAt(builder.length()-1, '\n');
		}

		// Drops the final line break, which needs at least one row.
		builder.setLength(builder.length() - 1);
		
		return builder.toString();
	}

	/**
	 * Linear scan for the nearest other point. It returns positive infinity when the layout has
	 * one point, and 0 when another point coincides.
	 */
	public double nnDist(int point)
	{
		double result = Double.POSITIVE_INFINITY;
		
		for (int to = 0; to < position.length; to++)
		{
			if (to != point)
			{
				double current = getDistance(point, to);
				
				if (current < result)
					result = current;
			}
		}
		
		return result;
	}

	/**
	 * Scales each neighbour distance by weights[point] / (weights[point] + weights[to]), the share
	 * of the gap this point gets when the gap is split in proportion to weight. Example: weights 1
	 * and 3 at distance 8 give 1 * 8 / 4 = 2. If both weights are 0 the result is NaN, which fails
	 * the < test and is ignored.
	 */
	public double relativeNnDist(int point, double [] weights)
	{
		double result = Double.POSITIVE_INFINITY;
		
		for (int to = 0; to < position.length; to++)
		{
			if (to != point)
			{
				double current = weights[point] * getDistance(point, to) / (weights[point] + weights[to]);
				
				if (current < result)
					result = current;
			}
		}
		
		return result;
	}
	
	/**
	 * Nearest-neighbour distance for each point, with O(n²) distance evaluations in all.
	 */
	public double [] minRadii()
	{
		double [] result = new double[position.length];
		
		for (int i = 0; i < position.length; i++)
			result[i] = nnDist(i);
		
		return result;
	}

	public double [] minRelativeRadii(double [] weights)
	{
		double [] result = new double[position.length];
		
		for (int i = 0; i < position.length; i++)
			result[i] = relativeNnDist(i, weights);
		
		return result;
	}

	/**
	 * Returns result[0] as the per-axis minima and result[1] as the per-axis maxima, both seeded
	 * from row 0.
	 */
	public double [][] ranges()
	{
		double [][] result = new double[2][position[0].length];
		
		System.arraycopy(position[0], 0, result[0], 0, result[0].length);
		System.arraycopy(position[0], 0, result[1], 0, result[0].length);
		
		for (int i = 1; i < position.length; i++)
		{
			for (int j = 0; j < position[i].length; j++)
			{
				// Since min <= max always holds, a value below the minimum cannot also exceed the
				// maximum, so else-if is enough.
				if (position[i][j] < result[0][j])
					result[0][j] = position[i][j];
				else if (position[i][j] > result[1][j])
					result[1][j] = position[i][j];
			}
		}		
			
		return result;
	}
	
	/**
	 * Maps the current bounding box linearly onto [mins[j], maxs[j]] on each axis. Example: an
	 * axis spanning [2, 6] mapped to [0, 1] gets scale 0.25, so 6 becomes 1. An axis where all
	 * points share one value divides by zero and gives non-finite coordinates.
	 */
	public void reScale(double [] mins, double [] maxs)
	{
		double [][] ranges = ranges();
		double [] scale = new double[ranges[0].length];
		
		for (int j = 0; j < scale.length; j++)
			scale[j] = (maxs[j] - mins[j]) / (ranges[1][j] - ranges[0][j]);
		
		for (int i = 0; i < position.length; i++)
			for (int j = 0; j < scale.length; j++)
				position[i][j] = (position[i][j] - ranges[0][j]) * scale[j] + mins[j];
	}
	
	public void translate(double [] translation)
	{
		for (int i = 0; i < position.length; i++)
		{
			for (int j = 0; j < position[i].length; j++)
				position[i][j] += translation[j];
		}
	}
	
	public void translate(int who, double [] translation)
	{
		for (int j = 0; j < position[who].length; j++)
			position[who][j] += translation[j];
	}
	
	/**
	 * Copies only as many values as the row holds.
	 */
	public void setTo(int who, double [] val)
	{
		for (int j = 0; j < position[who].length; j++)
			position[who][j] = val[j];
	}

	/**
	 * Subtracts the per-axis mean, so the centroid moves to the origin.
	 */
	public void center()
	{
		double [] means = new double[getDimension()];
		
		for (int i = 0; i < position.length; i++)
		{
			for (int j = 0; j < position[i].length; j++)
				means[j] += position[i][j];
		}
		
		for (int j = 0; j < means.length; j++)
			means[j] /= size();
		
		for (int i = 0; i < position.length; i++)
		{
			for (int j = 0; j < position[i].length; j++)
				position[i][j] -= means[j];
		}		
	}
	
	/**
	 * Divides, not multiplies, so callers pass current/target. Example: a shortest edge of 4 with
	 * target 2 gives div = 2.
	 */
	public void reScale(double div)
	{
		for (int i = 0; i < position.length; i++)
		{
			for (int j = 0; j < position[i].length; j++)
				position[i][j] /= div;
		}
	}
	
	/**
	 * Moves the point along its ray from the origin so its norm becomes norm. A point at the
	 * origin gets NaN coordinates.
	 */
	public void reScaleL2(int point, double norm)
	{
		double currentNorm = getNorm(point);
		
		for (int j = 0; j < position[point].length; j++)
			position[point][j] *= (norm / currentNorm);
	}
	
	/**
	 * For four points on one line, gives the positions of B1 and B2 along A1→A2, where A1 = 0 and
	 * A2 = 1. It uses x differences, or y differences when segment A is vertical in x (below
	 * 1e-16), and returns the two sorted. Example: A1 (0,0), A2 (2,0), B1 (3,0), B2 (1,0) give
	 * [0.5, 1.5].
	 */
	private double [] colinear(int A1, int A2, int B1, int B2)
	{
		double deltaDenum = position[A2][0] - position[A1][0];
		double [] deltaNum = { 
				position[B1][0] - position[A1][0], 
				position[B2][0] - position[A1][0] };
		
		if (Math.abs(deltaDenum) < 1e-16)
		{
			deltaDenum = position[A2][1] - position[A1][1];
			deltaNum = new double [] {
					position[B1][1] - position[A1][1], 
					position[B2][1] - position[A1][1] };
		}

		deltaNum[0] /= deltaDenum;
		deltaNum[1] /= deltaDenum;
		Arrays.sort(deltaNum);

		return deltaNum;
	}
	
	/**
	 * Uses coordinates 0 and 1 only. The crossing point is written as B2 - mu(B2 - B1) and as A2 +
	 * lambda(A1 - A2), so mu = 0 at B2 and 1 at B1, and lambda = 0 at A2 and 1 at A1. Each is
	 * solved with 2D cross products.
	 */
	public boolean intersection(int A1, int A2, int B1, int B2)
	{
		double muCoeff = (position[B2][0] - position[B1][0]) * (position[A1][1] - position[A2][1]) -
				 (position[B2][1] - position[B1][1]) * (position[A1][0] - position[A2][0]);
		double muRightHand = (position[B2][0] - position[A2][0]) * (position[A1][1] - position[A2][1]) -
				 (position[B2][1] - position[A2][1]) * (position[A1][0] - position[A2][0]);
		double lambdaCoeff = (position[A1][0] - position[A2][0]) * (position[B2][1] - position[B1][1]) -
				 (position[A1][1] - position[A2][1]) * (position[B2][0] - position[B1][0]);
		double lambdaRightHand = (position[B2][0] - position[A2][0]) * (position[B2][1] - position[B1][1]) -
				 (position[B2][1] - position[A2][1]) * (position[B2][0] - position[B1][0]);
		
		double mu = Double.NaN;				// The unique solution for the first equation
		double nbMu = 0;					// 0: no solution to the first equation, 1: one solution, infinity: infinite solutions
		
		if (Math.abs(muCoeff) > 1e-15)
		{
			mu = muRightHand / muCoeff;
			nbMu = 1;
		}
		else if (Math.abs(muRightHand) > 1e-15)
		{			
			nbMu = 0;
		}
		else
		{
			nbMu = Double.POSITIVE_INFINITY;			
		}
		
		double lambda = Double.NaN;				// The unique solution for the second equation
		double nbLambda = 0;					// 0: no solution to the second equation, 1: one solution, infinity: infinite solutions

		// lambdaCoeff is the negation of muCoeff, so both vanish together when the segments are
		// parallel. lambdaRightHand is then zero only when B2 lies on line A, which is the
		// collinear case.
		if (Math.abs(lambdaCoeff) > 1e-15)
		{
			lambda = lambdaRightHand / lambdaCoeff;
			nbLambda = 1;
		}
		else if (Math.abs(lambdaRightHand) > 1e-15)
		{			
			nbLambda = 0;
		}
		else
		{
			nbLambda = Double.POSITIVE_INFINITY;			
		}
		
		boolean result = false;
		
		// In the collinear case, segment B's span on A's axis is tested for overlap with [0, 1).
		// Example: [0.5, 1.5] overlaps, while [1, 2] only touches A1 and gives false.
		if (Double.isInfinite(nbLambda))
		{
			double [] positions = colinear(A1, A2, B1, B2);				
			
			if (positions[0] >= 0)
				result = positions[0] < 1;
			else
				result = positions[1] > 0;
		}
		else if (nbMu == 1)
		{
			// Both parameters must be strictly inside (0, 1) beyond the 1e-8 tolerance, so
			// segments meeting only at an endpoint, like edges sharing a node, do not count as
			// crossing.
			RobustPosition robustMu = RobustPosition.position(mu);
			RobustPosition robustLambda = RobustPosition.position(lambda);
			
			result = (robustMu == RobustPosition.IN_BETWEEN && robustLambda == RobustPosition.IN_BETWEEN);	
		}
		
		return result;
	}
	
	/**
	 * Overwrites the rows of anchored nodes with the rows from pos. A null pos leaves the layout
	 * unchanged.
	 */
	public void anchorPosition(boolean [] anchored, double [][] pos)
	{
		if (pos != null)
		{
			for (int i = 0; i < anchored.length; i++)
			{
				if (anchored[i])
					System.arraycopy(pos[i], 0, position[i], 0, pos[i].length);				
			}	
		}
	}
	
	/**
	 * Reads one "x y" pair per line into consecutive rows, up to nb lines, and throws when fewer
	 * than nb lines are present. The file is closed in every case.
	 */
	public static Layout read(int nb, String from) throws IOException
	{
		File fromF = new File(from);
		BufferedReader reader = new BufferedReader(new FileReader(fromF));
		try
		{
			String line = reader.readLine();
			Layout result = new Layout(nb, 2);
			int pos = 0;
		
			while (line != null && pos < nb)
			{
				// Splits at the first whitespace character into at most two parts, so a third
				// column makes parseDouble fail. A line with no whitespace fails when content[1]
				// is read. Lines after the nb-th are ignored.
				String [] content = line.split("\\s", 2);
			
				result.position[pos][0] = Double.parseDouble(content[0]);
				result.position[pos][1] = Double.parseDouble(content[1]);

				pos++;
				line = reader.readLine();
			}

			if (pos < nb)
				throw new RuntimeException("Expected " + nb + " positions, got only " + pos);		
		
			return result;
		}
		finally
		{
			reader.close();
		}
	}
	
	/**
	 * Each line must be name, x, y split by single whitespace characters. Double spaces or an
	 * empty line change the field count and throw. Rows are found by name, so line order is free,
	 * and a repeated name keeps its last values. Nodes absent from the file stay at 0. input is
	 * not closed here.
	 */
	public static <N extends Node> Layout read(Graph<N> graph, BufferedReader input) throws IOException
	{
		NodeIndex<N> index = graph.getNodeIndex();
		Layout result = new Layout(graph.nbNodes(), 2);
		String line;
		
		while ((line = input.readLine()) != null)
		{
			String [] content = line.split("\\s");
			
			if (content.length == 3)
			{
				int nIndex = index.getIndexByName(content[0]);
				
				result.position[nIndex][0] = Double.parseDouble(content[1]);
				result.position[nIndex][1] = Double.parseDouble(content[2]);
			}
			else throw new RuntimeException("Invalid file format " + line);
		}	
		
		return result;
	}
	
	public <N extends Node> void write(Graph<N> graph, PrintWriter out)
	{
		write(graph.getNodeIndex(), out);
	}
	
	/**
	 * Writes the node name, then the coordinates separated by tabs, one line per index entry. For
	 * a 2D layout this is the format read(Graph, BufferedReader) accepts. The builder is cleared
	 * after each line, and out is flushed but not closed.
	 */
	public <N extends Node> void write(NodeIndex<N> index, PrintWriter out)
	{
		StringBuilder builder = new StringBuilder();
		
		for (int i = 0; i < index.size(); i++)
		{
			builder.append(index.getNodeByIndex(i).getName());
			
			for (int j = 0; j < position[i].length; j++)
			{
				builder.append('\t');
				builder.append(position[i][j]);
			}
			
			out.println(builder.toString());
			builder.setLength(0);
		}
		
		out.flush();
	}
	
	/**
	 * Shortest drawn edge, skipping self-loops. Each undirected edge is seen from both ends, which
	 * does not change the minimum. A graph with no edges gives positive infinity.
	 */
	public <N extends Node> double getMinimalDistance(Graph<N> graph)
	{
		NodeIndex<N> index = graph.getNodeIndex();
		double minDistance = Double.POSITIVE_INFINITY;
		
		for (int i = 0; i < index.size(); i++)
		{
			N node = index.getNodeByIndex(i);
			TIntDoubleIterator edges = node.getEdgeIterator();
			
			for (; edges.hasNext();)
			{
				edges.advance();
				
				if (edges.key() != node.getId())
				{
					double dist = getDistance(i, index.getIndexById(edges.key()));
					
					if (dist < minDistance)
						minDistance = dist;
				}
			}
		}
		
		return minDistance;
	}
	
	/**
	 * Smallest distance minus both weights over all ordered pairs, treating weights as radii, so a
	 * negative result means overlap. Example: distance 5 with weights 1 and 2 gives 2.
	 */
	public <NW extends WeightedNode> double getMinimalFreeDistance(Graph<NW> graph)
	{
		NodeIndex<NW> index = graph.getNodeIndex();
		double minDistance = Double.POSITIVE_INFINITY;

		for (int i = 0; i < index.size(); i++)
		{
			double weight = index.getNodeByIndex(i).getWeight();
			
			for(int j = 0; j < index.size(); j++)
			{
				if (i != j)
				{
					double dist = getDistance(i, j) - weight - index.getNodeByIndex(j).getWeight();
					
					if (dist < minDistance)
						minDistance = dist;
				}
			}
		}
		
		return minDistance;
	}
	
	/**
	 * Same measure with radii from no. onlyConnected limits it to edge endpoints and skips
	 * self-loops.
	 */
	public <N extends Node> double getMinimalFreeDistance(Graph<N> graph, NodeOccupation<N> no, boolean onlyConnected)
	{
		NodeIndex<N> index = graph.getNodeIndex();
		double minDistance = Double.POSITIVE_INFINITY;

		if (onlyConnected)
		{
			for (int i = 0; i < index.size(); i++)
			{
				N node = index.getNodeByIndex(i);
				double radius = no.radius(node);				
				TIntDoubleIterator edges = node.getEdgeIterator();
				
				for (; edges.hasNext();)
				{
					edges.advance();
					
					if (edges.key() != node.getId())
					{
						double dist = getDistance(i, index.getIndexById(edges.key())) - 
								radius - no.radius(graph.getNode(edges.key()));
						
						if (dist < minDistance)
							minDistance = dist;
					}
				}
			}
		}
		else
		{
			for (int i = 0; i < index.size(); i++)
			{
				double radius = no.radius(index.getNodeByIndex(i));
				
				for(int j = 0; j < index.size(); j++)
				{
					if (i != j)
					{
						double dist = getDistance(i, j) - radius - no.radius(index.getNodeByIndex(j));
						
						if (dist < minDistance)
							minDistance = dist;
					}
				}
			}
		}
		
		return minDistance;
	}

	/**
	 * Returns the midpoint of the smallest and largest free distance, not their mean. Example: a
	 * minimum of 1 and a maximum of 5 give 3.
	 */
	public <N extends Node> double getAverageFreeDistance(Graph<N> graph, NodeOccupation<N> no, boolean onlyConnected)
	{
		NodeIndex<N> index = graph.getNodeIndex();
		double minDistance = Double.POSITIVE_INFINITY;
		double maxDistance = Double.NEGATIVE_INFINITY;

		if (onlyConnected)
		{
			for (int i = 0; i < index.size(); i++)
			{
				N node = index.getNodeByIndex(i);
				double radius = no.radius(node);				
				TIntDoubleIterator edges = node.getEdgeIterator();
				
				for (; edges.hasNext();)
				{
					edges.advance();
					
					if (edges.key() != node.getId())
					{
						double dist = getDistance(i, index.getIndexById(edges.key())) - 
								radius - no.radius(graph.getNode(edges.key()));
						
						if (dist < minDistance)
							minDistance = dist;
						else if (dist > maxDistance)
							maxDistance = dist;
					}
				}
			}
		}
		else
		{
			for (int i = 0; i < index.size(); i++)
			{
				double radius = no.radius(index.getNodeByIndex(i));
				
				for(int j = 0; j < index.size(); j++)
				{
					if (i != j)
					{
						double dist = getDistance(i, j) - radius - no.radius(index.getNodeByIndex(j));
						
						if (dist < minDistance)
							minDistance = dist;
						else if (dist > maxDistance)
							maxDistance = dist;
					}
				}
			}
		}
		
		return (minDistance + maxDistance) / 2;
	}

	/**
	 * Mean of the positive free edge lengths only, so overlapping or touching endpoints are left
	 * out. Each undirected edge counts from both ends. With no positive edge this is 0/0, which is
	 * NaN.
	 */
	public <NW extends WeightedNode> double getAverageFreeEdgeLength(Graph<NW> graph)
	{
		NodeIndex<NW> index = graph.getNodeIndex();
		double averageDistance = 0;
		int nb = 0;
		
		for (int i = 0; i < index.size(); i++)
		{
			NW node = index.getNodeByIndex(i);
			double weight = node.getWeight();
			TIntDoubleIterator edges = node.getEdgeIterator();

			for (; edges.hasNext(); )
			{
				edges.advance();
				
				if (edges.key() != node.getId())
				{
					double dist = getDistance(i, index.getIndexById(edges.key())) - weight - index.getNodeByIndex(index.getIndexById(edges.key())).getWeight();
					
					if (dist > 0)
					{
						nb++;
						averageDistance += dist;
					}
				}
			}
		}
		
		return averageDistance / nb;
	}
	
	/**
	 * Divides by min/target, so the shortest edge becomes exactly target. Example: min 4 and
	 * target 2 halve every coordinate.
	 */
	public <N extends Node> void rescaleEdgeLength(Graph<N> graph, double target, ScalingMode mode)
	{
		if (mode != ScalingMode.MIN)
			throw new RuntimeException("Scaling mode " + mode + " is unsupported for now");
		
		double minDistance = getMinimalDistance(graph);
		
		reScale(minDistance / target);		
	}

	/**
	 * neededDistance is the largest weight sum over all pairs, plus edgeLength when the pair is
	 * connected. minDistance is the smallest centre distance. Dividing by
	 * minDistance/neededDistance moves the closest pair to neededDistance apart. Example: 3 and 6
	 * double every coordinate.
	 */
	public <NW extends WeightedNode> void weightedRescaleEdgeLength(Graph<NW> graph, double edgeLength, ScalingMode mode)
	{
		if (mode != ScalingMode.MIN)
			throw new RuntimeException("Scaling mode " + mode + " is unsupported for now");

		NodeIndex<NW> index = graph.getNodeIndex();
		double minDistance = Double.POSITIVE_INFINITY;
		double neededDistance = 0.0;
		
		for (int i = 0; i < index.size(); i++)
		{
			for(int j = 0; j < index.size(); j++)
			{
				if (i != j)
				{
					double dist = getDistance(i, j);
										
					if (dist < minDistance)
						minDistance = dist;

					double centerLength = index.getNodeByIndex(i).getWeight() + index.getNodeByIndex(j).getWeight();
					
					if (index.getNodeByIndex(i).isConnected(index.getNodeIdByIndex(j)))
						centerLength += edgeLength;
					
					if (centerLength > neededDistance)
						neededDistance = centerLength;						
				}
			}
		}

		System.out.println("# minimal distance = " + minDistance + 
				", needed distance = " + neededDistance + ", target edge length = " + edgeLength);
		
		reScale(minDistance / neededDistance);			
	}

	/**
	 * For every pair, divides the centre distance by the required gap, which is the sum of the
	 * radii plus edgeLength if the two are connected, and keeps the smallest ratio. Dividing by it
	 * multiplies every distance by 1/ratio, so the tightest pair ends exactly at its required gap
	 * and all others at or beyond theirs. Example: distance 2 with a required gap of 4 gives ratio
	 * 0.5 and doubles the layout.
	 */
	public <N extends Node> void rescaleNoOverlapMinimalEdgeLength(Graph<N> graph, double edgeLength, NodeOccupation<N> no)
	{
		NodeIndex<N> index = graph.getNodeIndex();
		double ratio = Double.POSITIVE_INFINITY;
		
		for (int i = 0; i < index.size(); i++)
		{
			N iNode = index.getNodeByIndex(i);
			double iRadius = no.radius(iNode);
			
			for(int j = 0; j < index.size(); j++)
			{
				if (i != j)
				{
					N jNode = index.getNodeByIndex(j);
					double centerLength = iRadius + no.radius(jNode);
					
					if (iNode.isConnected(jNode))
						centerLength += edgeLength;

					double dist = getDistance(i, j);
					double ijRatio = dist / centerLength;					
					
					if (ijRatio < ratio)
						ratio = ijRatio;			
				}
			}
		}

		System.out.println("# minimal ratio = " + ratio);
		reScale(ratio);
	}
	
	/**
	 * Radius of the smallest origin-centred circle holding every node's disc, that is the maximum
	 * of the norm plus the node radius. An empty graph gives negative infinity.
	 */
	public <N extends Node> double radius(Graph<N> graph, NodeOccupation<N> no)
	{
		double result = Double.NEGATIVE_INFINITY;
		NodeIndex<N> index = graph.getNodeIndex();
		
		for (int i = 0; i < index.size(); i++)
		{
			N iNode = index.getNodeByIndex(i);
			double radius = getNorm(i) + no.radius(iNode);
			
			if (radius > result)
				result = radius;
		}
		
		return result;
	}

	/**
	 * Counts, or sums the edge values of, crossing edge pairs. Each edge is taken once, from its
	 * lower row, which also skips self-loops. B's lower row must exceed A's, so edges sharing a
	 * lower endpoint are never compared. The cost is O(E²) intersection tests.
	 */
	public <N extends Node> double cutEdges(Graph<N> graph, boolean withWeights)
	{
		double result = 0.0;
		NodeIndex<N> index = graph.getNodeIndex();

		for (int fromA = 0; fromA < index.size(); fromA++)
		{
			N nodeA = index.getNodeByIndex(fromA);
			TIntDoubleIterator edgesA = nodeA.getEdgeIterator();
		
			for(; edgesA.hasNext();)
			{
				edgesA.advance();
				int toA = index.getIndexById(edgesA.key());
				
				// Undirected edges are taken once only
				if (toA > fromA)
				{
					for (int fromB = fromA + 1; fromB < index.size(); fromB++)
					{
						N nodeB = index.getNodeByIndex(fromB);
						TIntDoubleIterator edgesB = nodeB.getEdgeIterator();
						
						for (; edgesB.hasNext();)
						{
							edgesB.advance();
							int toB = index.getIndexById(edgesB.key());
							
							if (toB > fromB && intersection(fromA, toA, fromB, toB))
							{
								if (withWeights)
									result += edgesA.value() + edgesB.value();
								else
									result++;
							}
						}
					}
				}
			}			
		}
		
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Starts from the private constructor, so no array is allocated before the rows are
		// deep-copied and the clone shares no row with this layout.
		Layout result = new Layout();
		
		result.position = new double[position.length][];
		
		for (int i = 0; i < position.length; i++)
			result.position[i] = position[i].clone();
		
		return result;
	}
}
