package org.calnenor.graph.clustering;

import gnu.trove.TIntHashSet;
import gnu.trove.TIntIterator;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectIterator;

public class TroveTools {

	/** Return a string representation of a TIntSet*/
	public static String toString(TIntHashSet cluster) {
		StringBuilder preResult = new StringBuilder();
	    preResult.append('{');
	    TIntIterator j = cluster.iterator();
	    int k=0;
	    while (j.hasNext()) {
	    	preResult.append(j.next());
	    	k++;
	    	// The separator follows every element but the last, counted against size, giving for
	    	// example {1, 2, 3}.
	    	if (k<cluster.size())
	    		preResult.append(", ");
	    }
	    preResult.append("}");
	    return preResult.toString();
	}
	
	/** Return a string representation of a lit of int sets 
	 *  modeled by THashMap */
	public static String toString(TIntObjectHashMap<TIntHashSet> l) {
		StringBuilder preResult = new StringBuilder();
		preResult.append('[');
		TIntObjectIterator<TIntHashSet> iCluster = l.iterator();
		while (iCluster.hasNext()) {
			iCluster.advance();
			TIntHashSet cluster = iCluster.value();
			preResult.append(iCluster.key() + " -> ");
			preResult.append(toString(cluster));
			preResult.append(", ");
		}
		// The trailing ", " is removed only if an entry was written, so an empty map gives [].
		if (l.size() > 0)
			preResult.setLength(preResult.length()-2);
		preResult.append(']');
		return preResult.toString();
	}

	/** Clone deeply a map of Trove int sets modeled by THashMap */
	public static TIntObjectHashMap<TIntHashSet> deepClone(TIntObjectHashMap<TIntHashSet> orig) {
		// Presized to the number of entries in orig.
		TIntObjectHashMap<TIntHashSet> result = new TIntObjectHashMap<TIntHashSet>(orig.size());
		TIntObjectIterator<TIntHashSet> i = orig.iterator();
		while (i.hasNext()) {
			i.advance();
			// Each set is cloned, so changing the copy leaves the sets in orig untouched.
			result.put(i.key(), (TIntHashSet)i.value().clone());
		}
		return result;
	}

}
