package org.calnenor.graph.clustering;

/** A possible merge of two nodes. The highest priority comes first;
 *  two different pairs never compare equal */
public class MergeCandidate implements Comparable<MergeCandidate> {

	public int from;
	public int to;
	public double modularityIncrease;
	public double priority;

	public MergeCandidate(int from, int to, double modularityIncrease, double priority) {
		this.from = from;
		this.to = to;
		this.modularityIncrease = modularityIncrease;
		this.priority = priority;
	}

	@Override
	public int compareTo(MergeCandidate other) {
		int result = Double.compare(other.priority, priority);
		if (result == 0)
			result = Integer.compare(from, other.from);
		if (result == 0)
			result = Integer.compare(to, other.to);
		return result;
	}

	@Override
	public String toString() {
		return from + "-" + to + " (" + modularityIncrease + ", " + priority + ")";
	}
}
