/*
 * Stores a graph whose nodes sit in a map keyed by integer id, each node holding its own weighted
 * outgoing edges, and builds, reads, writes and analyses such graphs. Graphs come from an edge
 * list, a whitespace-separated text reader, another graph or a ready node map, and a factory
 * creates every node. Modularity, component search, bipartite checks and degree sums walk the edge
 * maps. Induced graphs collapse each partition cluster into one weighted node, while mergeNode and
 * the remove methods change the graph in place. Two lazy caches, the name-to-id map and the
 * NodeIndex, are cleared or patched whenever nodes are added or removed, so a reference fetched
 * earlier can go stale.
 */
package org.calnenor.graph;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntByteHashMap;
import gnu.trove.TIntDoubleHashMap;
import gnu.trove.TIntDoubleIterator;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntIntHashMap;
import gnu.trove.TIntIntIterator;
import gnu.trove.TIntIterator;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectIterator;
import gnu.trove.TObjectIntHashMap;
import gnu.trove.TObjectProcedure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Most algorithms here look up edge targets in the node map and expect each node's id to equal its
 * key; an edge to an id with no node yields a null lookup.
 */
public class Graph<N extends Node> implements Cloneable {
    /**
     * Node id to node; every create, copy and remove goes through this map.
     */
    private TIntObjectHashMap<N> nodes;
    private NodeFactoryInterface<N> factory;
    /**
     * Lazily built name-to-id cache: null until getNameToIdMap runs, set back to null when a node
     * is created, and patched when one is removed.
     */
    private TObjectIntHashMap<String> name2id;
    /**
     * Lazily built index: null until getNodeIndex runs, and set back to null by every node
     * creation or removal.
     */
    private NodeIndex<N> nodeIndex;

    /**
     * Procedure for forEachValue that adds up weighted out-degrees across all nodes.
     */
    private static class DegreeCalculator<N extends Node> implements TObjectProcedure<N> {
        public double degree = 0;

        public boolean execute(N object) {
            degree += object.getOutDegree();
            // Returning true tells forEachValue to keep visiting the remaining nodes.
            return true;
        }
    }

    /**
     * Same as DegreeCalculator but adds up the unweighted out-degrees as an int.
     */
    private static class UnweightedDegreeCalculator<N extends Node> implements TObjectProcedure<N> {
        public int degree = 0;

        public boolean execute(N object) {
            degree += object.getUnweightedOutDegree();
            return true;
        }
    }

    public Graph(NodeFactoryInterface<N> factory) {
        this.factory = factory;
        nodes = new TIntObjectHashMap<N>();
    }

    /**
     * n only sizes the node map up front; the graph starts empty.
     */
    public Graph(NodeFactoryInterface<N> factory, int n) {
        this.factory = factory;
        nodes = new TIntObjectHashMap<N>(n);
    }

    /**
     * Copies each node through the factory under its original key; both caches start out null and
     * are rebuilt on demand.
     */
    public Graph(Graph<N> orig) {
        factory = orig.factory;

        nodes = new TIntObjectHashMap<N>(orig.nodes.size());

        TIntObjectIterator<N> iNodes = orig.nodes.iterator();
        while (iNodes.hasNext()) {
            iNodes.advance();

            nodes.put(iNodes.key(), factory.copy(iNodes.value()));
        }
    }

    /**
     * Nodes are created the first time an endpoint appears, with the decimal form of the id as
     * name, so an edge (3, 7) produces nodes named "3" and "7" with ids 3 and 7.
     */
    public Graph(NodeFactoryInterface<N> factory, EdgeList el, boolean asUndirected) {
        this.factory = factory;
        nodes = new TIntObjectHashMap<N>();
        for (int i = 0; i < el.nbEdges(); i++) {
            int[] edge = el.getEdge(i);

            Node from = getNodeWithCreate(edge[0], String.valueOf(edge[0]));
            Node to = getNodeWithCreate(edge[1], String.valueOf(edge[1]));

            from.connect(to.getId(), el.getEdgeWeight(i));

            // Adds the reverse edge with the same weight, so each input edge is stored in both
            // nodes.
            if (asUndirected) {
                to.connect(from.getId(), el.getEdgeWeight(i));
            }
        }
    }

    /**
     * The given map becomes the graph's node map as is, so later changes through either reference
     * affect both.
     */
    public Graph(NodeFactoryInterface<N> factory, TIntObjectHashMap<N> nodes) {
        this.factory = factory;

        this.nodes = nodes;
    }

    /**
     * The new id is the current node count, so in a graph holding ids 0..n-1 the new node gets n.
     */
    private N createNode(String name) {
        N node = factory.create(name, nodes.size());
        nodes.put(nodes.size(), node);

        // Any cached name map or index no longer covers the new node, so both are dropped for lazy
        // rebuild.
        nodeIndex = null;
        name2id = null;

        return node;
    }

    public N getNode(int index) {
        return nodes.get(index);
    }

    /**
     * Returns the node stored at index, or creates one there with the given name; only creation
     * clears the caches.
     */
    private N getNodeWithCreate(int index, String name) {
        N result = nodes.get(index);
        if (result == null) {

            result = factory.create(name, index);

            nodes.put(index, result);

            nodeIndex = null;
            name2id = null;
        }

        return result;
    }

    public NodeFactoryInterface<N> getFactory() {
        return factory;
    }

    public int nbNodes() {
        return nodes.size();
    }

    /**
     * Warning: do not remove nodes while iterating over the iterator!
     */
    public TIntObjectIterator<N> getNodes() {
        return nodes.iterator();
    }

    /**
     * Warning: invalidated after remove!
     */
    public NodeIndex<N> getNodeIndex() {
        // Built on first request and reused until a node is added or removed.
        if (nodeIndex == null) {
            nodeIndex = new NodeIndex<N>(this);
        }
        return nodeIndex;
    }

    public int[] getNodeIndexes() {
        return nodes.keys();
    }

    /**
     * Built by one pass over the nodes; the same map is returned on later calls until a creation
     * clears it.
     */
    public TObjectIntHashMap<String> getNameToIdMap() {
        if (name2id == null) {
            name2id = new TObjectIntHashMap<String>(nodes.size());

            TIntObjectIterator<N> iNode = nodes.iterator();
            while (iNode.hasNext()) {
                iNode.advance();

                // If two nodes share a name, the one visited later overwrites the earlier entry.
                name2id.put(iNode.value().getName(), iNode.key());
            }
        }

        return name2id;
    }

    public String toString() {
        return nodes.toString();
    }

    /**
     * Lists every node as "name (id)" separated by commas, e.g. "{a (0), b (1)}".
     */
    public String toStringBasicNodes() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        TIntObjectIterator<N> iNodes = nodes.iterator();
        while (iNodes.hasNext()) {
            iNodes.advance();

            sb.append(iNodes.value().getName()).append(" (");
            sb.append(iNodes.value().getId()).append(")");

            if (iNodes.hasNext()) {
                sb.append(", ");
            }
        }

        sb.append("}");
        return sb.toString();
    }

    /**
     * Reuses the node already made for this name, or asks the graph to create one with the next
     * id, so ids follow first appearance in the input.
     */
    private static <N extends Node> N createNode(Graph<N> graph, Map<String, N> nameToNode, String name) {
        N result = nameToNode.get(name);
        if (result == null) {
            result = graph.createNode(name);

            nameToNode.put(name, result);
        }

        return result;
    }

    /**
     * Each line is "from to" or "from to weight"; for lines "a b 2.5" then "b c", a, b and c get
     * ids 0, 1 and 2, with edges a->b of 2.5 and b->c of 1.0.
     */
    public static <N extends Node> Graph<N> readEdgeList(NodeFactoryInterface<N> factory, BufferedReader input) throws IOException {
        Graph<N> result = new Graph<N>(factory);
        Map<String, N> nameToNode = new HashMap<String, N>();
        String line;

        while ((line = input.readLine()) != null) {
            String[] content = line.split("\\s");
            // Any other token count stops the read with a RuntimeException that quotes the line.
            if (content.length < 2 || content.length > 3) {
                throw new RuntimeException("Incorrect file format: " + line);
            }

            N from = createNode(result, nameToNode, content[0]);
            N to = createNode(result, nameToNode, content[1]);

            // A missing third token means weight 1.0.
            double weight = 1.0;
            if (content.length == 3) {
                weight = Double.parseDouble(content[2]);
            }

            from.connect(to, weight);
        }

        return result;
    }

    /**
     * Sum of all weighted out-degrees; when every edge is stored in both directions this is twice
     * the total edge weight.
     */
    public double getDegree() {
        DegreeCalculator<N> dc = new DegreeCalculator<N>();
        nodes.forEachValue(dc);
        return dc.degree;
    }

    public int getUnweightedDegree() {
        UnweightedDegreeCalculator<N> dc = new UnweightedDegreeCalculator<N>();
        nodes.forEachValue(dc);
        return dc.degree;
    }

    /**
     * Uses the graph's own total degree as the normaliser.
     */
    public double modularity(GraphPartition partition) {
        return modularityWithDegree(partition, getDegree());
    }

    /**
     * Sums (A_ij - k_i k_j / D) / D over every ordered pair i, j in the same cluster, i = j
     * included, where A is the connection weight, k the weighted out-degree and D the given
     * degree. Two nodes joined with weight 1 each way, no self-loops, D = 2, one cluster: the two
     * diagonal terms give (0 - 1/2)/2 each and the two cross terms (1 - 1/2)/2 each, total 0. A D
     * of 0 makes the terms infinite or NaN.
     */
    public double modularityWithDegree(GraphPartition partition, double degree) {
        double mod = 0;

        TIntObjectIterator<TIntHashSet> iCluster = partition.getClusters();
        while (iCluster.hasNext()) {
            iCluster.advance();

            TIntHashSet cluster = iCluster.value();

            TIntIterator i = cluster.iterator();
            while (i.hasNext()) {
                N nFrom = nodes.get(i.next());
                // Cluster members absent from the graph contribute nothing.
                if (nFrom == null) {
                    continue;
                }

                // A fresh iterator over the same cluster, so both i = j and both orders of each
                // pair are counted.
                TIntIterator j = cluster.iterator();
                while (j.hasNext()) {
                    N nTo = nodes.get(j.next());
                    if (nTo == null) {
                        continue;
                    }

                    mod += (nFrom.getConnection(nTo) - (nFrom.getOutDegree() * nTo.getOutDegree()) / degree) / degree;
                }
            }
        }

        return mod;
    }

    /**
     * Same terms as modularityWithDegree but summed per cluster and stored under the cluster key;
     * the values add up to the whole-graph figure.
     */
    public TIntDoubleHashMap modularityWithDegreePerCluster(GraphPartition partition, double degree) {
        TIntDoubleHashMap result = new TIntDoubleHashMap(partition.nbClusters());

        TIntObjectIterator<TIntHashSet> iCluster = partition.getClusters();
        while (iCluster.hasNext()) {
            // Reset for each cluster so no cluster's sum leaks into the next.
            double mod = 0;
            iCluster.advance();

            TIntHashSet cluster = iCluster.value();

            TIntIterator i = cluster.iterator();
            while (i.hasNext()) {
                N nFrom = nodes.get(i.next());
                if (nFrom == null) {
                    continue;
                }

                TIntIterator j = cluster.iterator();
                while (j.hasNext()) {
                    N nTo = nodes.get(j.next());
                    if (nTo == null) {
                        continue;
                    }

                    mod += (nFrom.getConnection(nTo) - (nFrom.getOutDegree() * nTo.getOutDegree()) / degree) / degree;
                }
            }

            result.put(iCluster.key(), mod);
        }

        return result;
    }

    /**
     * Folds node into into and removes node, expecting both ids present and every edge stored in
     * both directions. With edges 0-1 of 3, 1-2 of 2 and 0-2 of 1, mergeNode(0, 1) leaves 0 with a
     * self-loop of 6 and an edge of 3 to 2 in both directions.
     */
    public void mergeNode(int into, int node) {
        N nf = nodes.get(into);
        N nt = nodes.get(node);

        // Only node's own edge map is walked; neighbours are reached through it, which is why the
        // symmetric storage is needed.
        TIntDoubleIterator edgesFromTo = nt.getEdgeIterator();
        while (edgesFromTo.hasNext()) {
            edgesFromTo.advance();

            if (edgesFromTo.key() != node) {
                N ntSucc = nodes.get(edgesFromTo.key());

                // An edge between the two merged nodes becomes a self-loop counted in both directions
                double ow = nf.getConnection(edgesFromTo.key());
                if (edgesFromTo.key() == into) {
                    ow += 2 * edgesFromTo.value();
                } else {
                    ow += edgesFromTo.value();
                }
                // The new total is written on both sides so the neighbour's reverse edge to into
                // stays equal to into's edge.
                nf.connect(ntSucc, ow);
                ntSucc.connect(into, ow);

                // Drops the neighbour's edge to node; when the neighbour is into itself this
                // removes into's old edge to node.
                ntSucc.disconnect(node);
            } else {
                // A self-loop on node is added once to into's self-loop.
                double ow = nf.getConnection(into);
                ow += edgesFromTo.value();

                nf.connect(into, ow);
            }
        }

        // Done last, after every edge of node has been moved.
        removeNode(node);
    }

    /**
     * Deep copy through the copy constructor, so nodes are duplicated by the factory.
     */
    public Object clone() throws CloneNotSupportedException {
        return new Graph<N>(this);
    }

    /**
     * Removes only the node entry; edges other nodes hold toward index are left in place, unlike
     * strictRemoveNode.
     */
    public N removeNode(int index) {
        nodeIndex = null;

        // The name map is patched rather than dropped, so it stays usable after the removal.
        if (name2id != null) {
            name2id.remove(nodes.get(index).getName());
        }

        return nodes.remove(index);
    }

    /**
     * Removes the node and also scans every other node to drop its edge to index, at a cost of one
     * pass over all nodes.
     */
    public N strictRemoveNode(int index) {
        nodeIndex = null;

        TIntObjectIterator<N> iNodes = nodes.iterator();
        while (iNodes.hasNext()) {
            iNodes.advance();

            if (iNodes.key() != index) {
                if (iNodes.value().isConnected(index)) {
                    // Prints a line to standard output for each node that still had an edge to
                    // index before dropping it.
                    System.out.println("#Oups: " + index + " <-> " + iNodes.value().getId() + " = " + iNodes.value().getConnection(index));
                }

                iNodes.value().disconnect(index);
            }
        }

        if (name2id != null) {
            name2id.remove(nodes.get(index).getName());
        }

        return nodes.remove(index);
    }

    /**
     * Fresh nodes keep the original names, ids and keys, and only edges whose target is also in
     * the cluster are copied.
     */
    public Graph<N> subGraph(GraphPartition partition, int clusterIndex) {
        TIntHashSet cluster = partition.getCluster(clusterIndex);
        Graph<N> result = new Graph<N>(factory, cluster.size());

        TIntIterator i = cluster.iterator();
        while (i.hasNext()) {
            int nIndex = i.next();
            N node = nodes.get(nIndex);
            N cNode = factory.create(node.getName(), node.getId());
            TIntDoubleIterator edges = node.getEdgeIterator();
            while (edges.hasNext()) {
                edges.advance();

                if (cluster.contains(edges.key())) {
                    cNode.connect(edges.key(), edges.value());
                }
            }

            result.nodes.put(nIndex, cNode);
        }

        return result;
    }

    /**
     * Depth-first labelling along outgoing edges; components are numbered 0, 1, ... in the order
     * their first node is met in the map.
     */
    public ConnectedComponent connectedComponent() {
        TIntIntHashMap result = new TIntIntHashMap(nodes.size());

        int nbComponent = 0;

        TIntObjectIterator<N> iNodes = nodes.iterator();
        while (iNodes.hasNext()) {
            iNodes.advance();

            int nIndex = iNodes.key();
            if (!result.contains(nIndex)) {
                // Each unlabelled start node opens a new component number.
                connectedComponent(result, nIndex, nbComponent);
                nbComponent++;
            }
        }

        return new ConnectedComponent(result, nbComponent);
    }

    /**
     * Labels nodeIndex, then recurses into its neighbours; already labelled nodes stop the
     * recursion, so each node is handled once.
     */
    private void connectedComponent(TIntIntHashMap toComponent, int nodeIndex, int nbComponent) {
        if (toComponent.contains(nodeIndex)) {
            return;
        } else {
            toComponent.put(nodeIndex, nbComponent);

            N node = nodes.get(nodeIndex);
            TIntDoubleIterator edges = node.getEdgeIterator();
            while (edges.hasNext()) {
                edges.advance();

                // Self-loops are skipped since the node is already labelled.
                if (edges.key() != nodeIndex) {
                    connectedComponent(toComponent, edges.key(), nbComponent);
                }
            }
        }
    }

    /**
     * Same labelling as connectedComponent, but only cluster members are started from or followed.
     */
    public ConnectedComponent subConnectedComponent(TIntHashSet cluster) {
        TIntIntHashMap result = new TIntIntHashMap(cluster.size());

        int nbComponent = 0;

        TIntIterator i = cluster.iterator();
        while (i.hasNext()) {
            int nIndex = i.next();
            if (!result.contains(nIndex)) {
                subConnectedComponent(result, cluster, nIndex, nbComponent);
                nbComponent++;
            }
        }

        return new ConnectedComponent(result, nbComponent);
    }

    private void subConnectedComponent(TIntIntHashMap toComponent, TIntHashSet cluster, int nodeIndex, int nbComponent) {
        if (toComponent.contains(nodeIndex)) {
            return;
        } else {
            toComponent.put(nodeIndex, nbComponent);

            N node = nodes.get(nodeIndex);
            TIntDoubleIterator edges = node.getEdgeIterator();
            while (edges.hasNext()) {
                edges.advance();

                // Neighbours outside the cluster are ignored, so a path leaving the cluster does
                // not join components.
                if (edges.key() != nodeIndex && cluster.contains(edges.key())) {
                    subConnectedComponent(toComponent, cluster, edges.key(), nbComponent);
                }
            }
        }
    }

    /**
     * Collapses each cluster of gp into a weighted node, weight being the cluster size; with
     * keepAnchors, neighbours outside gp also get one anchor node per motherPartition cluster,
     * weighted by that cluster's size.
     */
    public <NW extends WeightedNode> Graph<NW> subInducedGraph(GraphPartition gp, GraphPartition motherPartition, WeightedNodeFactoryInterface<NW> wFactory, boolean keepAnchors) {
        Graph<NW> result = new Graph<NW>(wFactory, gp.nbClusters());

        TIntObjectIterator<TIntHashSet> iCluster = gp.getClusters();
        while (iCluster.hasNext()) {
            iCluster.advance();

            // Node key, id and name are all the cluster key.
            result.nodes.put(iCluster.key(), wFactory.create(String.valueOf(iCluster.key()), iCluster.key(), iCluster.value().size()));
        }

        TIntIntIterator clustering = gp.getClustering();
        TIntHashSet removed = new TIntHashSet();
        while (clustering.hasNext()) {
            clustering.advance();

            NW nodeCluster = result.getNode(clustering.value());
            N node = getNode(clustering.key());

            // Records the mother clusters that contain gp nodes, so the anchor pass will not build
            // anchors for them.
            removed.add(motherPartition.getClusterIndex(clustering.key()));

            TIntDoubleIterator edges = node.getEdgeIterator();
            while (edges.hasNext()) {
                edges.advance();

                NW toNodeCluster = result.getNode(gp.getClusterIndex(edges.key()));
                // Edges whose target cluster has no node in the result are dropped; otherwise the
                // weight adds onto the existing connection, so an edge inside one cluster ends up
                // as a self-loop.
                if (toNodeCluster != null) {
                    nodeCluster.connect(toNodeCluster, edges.value() + nodeCluster.getConnection(toNodeCluster));
                }
            }
        }

        // Runs only after the first pass so the removed set is complete before any anchor is
        // tested.
        if (keepAnchors) {
            clustering = gp.getClustering();
            while (clustering.hasNext()) {
                clustering.advance();

                NW nodeCluster = result.getNode(clustering.value());

                N node = getNode(clustering.key());

                TIntDoubleIterator edges = node.getEdgeIterator();
                while (edges.hasNext()) {
                    edges.advance();

                    int toNodeClusterId = motherPartition.getClusterIndex(edges.key());
                    // Neighbours in a mother cluster that holds gp nodes are skipped, as they are
                    // covered by the first pass or excluded.
                    if (removed.contains(toNodeClusterId)) {
                        continue;
                    }

                    // An anchor node is made the first time its mother cluster is reached.
                    if (!result.nodes.contains(toNodeClusterId)) {
                        result.nodes.put(toNodeClusterId, wFactory.create(String.valueOf(toNodeClusterId), toNodeClusterId, motherPartition.getCluster(toNodeClusterId).size()));
                    }

                    NW toNodeCluster = result.getNode(toNodeClusterId);
                    nodeCluster.connect(toNodeCluster, edges.value() + nodeCluster.getConnection(toNodeCluster));
                    // Both directions are added here because the anchor's own members are never
                    // walked.
                    toNodeCluster.connect(nodeCluster, edges.value() + toNodeCluster.getConnection(nodeCluster));
                }
            }
        }

        return result;
    }

    /**
     * Builds one weighted node per gp cluster met among the given nodes, created lazily with the
     * cluster index as key and name.
     */
    public <NW extends WeightedNode> Graph<NW> subInducedGraph(TIntHashSet cluster, GraphPartition gp, WeightedNodeFactoryInterface<NW> wFactory) {
        Graph<NW> result = new Graph<NW>(wFactory);

        TIntIterator nodes = cluster.iterator();
        while (nodes.hasNext()) {
            int nodeIndex = nodes.next();
            N node = getNode(nodeIndex);

            int newClust = gp.getClusterIndex(nodeIndex);
            NW nodeNewClust = result.getNodeWithCreate(newClust, String.valueOf(newClust));
            // Each member adds 1 to its cluster node's weight, on top of whatever weight the
            // factory gives a new node.
            nodeNewClust.setWeight(nodeNewClust.getWeight() + 1);

            TIntDoubleIterator edges = node.getEdgeIterator();
            while (edges.hasNext()) {
                edges.advance();

                // Edges leaving the given node set are dropped; the rest accumulate onto the
                // cluster-to-cluster connection.
                if (cluster.contains(edges.key())) {
                    int otherClust = gp.getClusterIndex(edges.key());
                    NW nodeOtherClust = result.getNodeWithCreate(otherClust, String.valueOf(otherClust));

                    nodeNewClust.connect(nodeOtherClust, nodeNewClust.getConnection(nodeOtherClust) + edges.value());
                }
            }
        }

        return result;
    }

    /**
     * Every edge is added onto the link between the two clusters' nodes, in the source's direction
     * only. A cluster {0, 1} with edge 0-1 of 2 stored both ways gets a self-loop of 4, so the
     * total degree stays the same.
     */
    public <NW extends WeightedNode> Graph<NW> inducedGraph(GraphPartition gp, WeightedNodeFactoryInterface<NW> wFactory) {
        Graph<NW> result = new Graph<NW>(wFactory, gp.nbClusters());

        TIntObjectIterator<TIntHashSet> iCluster = gp.getClusters();
        while (iCluster.hasNext()) {
            iCluster.advance();

            result.nodes.put(iCluster.key(), wFactory.create(String.valueOf(iCluster.key()), iCluster.key(), iCluster.value().size()));
        }

        TIntIntIterator clustering = gp.getClustering();
        while (clustering.hasNext()) {
            clustering.advance();

            NW nodeCluster = result.getNode(clustering.value());
            N node = getNode(clustering.key());
            TIntDoubleIterator edges = node.getEdgeIterator();
            while (edges.hasNext()) {
                edges.advance();

                NW toNodeCluster = result.getNode(gp.getClusterIndex(edges.key()));
                if (toNodeCluster != null) {
                    nodeCluster.connect(toNodeCluster, edges.value() + nodeCluster.getConnection(toNodeCluster));
                }
            }
        }

        return result;
    }

    /**
     * Same as the weighted form but with plain nodes from this graph's factory and no size weight.
     */
    public Graph<N> inducedGraph(GraphPartition gp) {
        Graph<N> result = new Graph<N>(factory, gp.nbClusters());

        TIntObjectIterator<TIntHashSet> iCluster = gp.getClusters();
        while (iCluster.hasNext()) {
            iCluster.advance();

            result.nodes.put(iCluster.key(), factory.create(String.valueOf(iCluster.key()), iCluster.key()));
        }

        TIntIntIterator clustering = gp.getClustering();
        while (clustering.hasNext()) {
            clustering.advance();

            N nodeCluster = result.getNode(clustering.value());
            N node = getNode(clustering.key());
            TIntDoubleIterator edges = node.getEdgeIterator();
            while (edges.hasNext()) {
                edges.advance();

                N toNodeCluster = result.getNode(gp.getClusterIndex(edges.key()));
                if (toNodeCluster != null) {
                    nodeCluster.connect(toNodeCluster, edges.value() + nodeCluster.getConnection(toNodeCluster));
                }
            }
        }

        return result;
    }

    /**
     * Node id to unweighted out-degree.
     */
    public TIntIntHashMap getUnweightedOutDegreeDistribution() {
        TIntIntHashMap hm = new TIntIntHashMap(nodes.size());

        TIntObjectIterator<N> iNodes = nodes.iterator();
        while (iNodes.hasNext()) {
            iNodes.advance();

            hm.put(iNodes.key(), iNodes.value().getUnweightedOutDegree());
        }

        return hm;
    }

    /**
     * Node id to weighted out-degree.
     */
    public TIntDoubleHashMap getOutDegreeDistribution() {
        TIntDoubleHashMap hm = new TIntDoubleHashMap(nodes.size());

        TIntObjectIterator<N> iNodes = nodes.iterator();
        while (iNodes.hasNext()) {
            iNodes.advance();

            hm.put(iNodes.key(), iNodes.value().getOutDegree());
        }

        return hm;
    }

    /**
     * Adds any missing reverse edge with the same weight; a reverse edge with a different weight
     * throws a RuntimeException naming both directions.
     */
    public void ensureRedundancy() {
        TIntObjectIterator<N> iNodes = nodes.iterator();
        while (iNodes.hasNext()) {
            iNodes.advance();

            N from = iNodes.value();
            TIntDoubleIterator edges = from.getEdgeIterator();
            while (edges.hasNext()) {
                edges.advance();

                N to = nodes.get(edges.key());
                if (to.isConnected(from)) {
                    double w = to.getConnection(from);
                    if (w != edges.value()) {
                        throw new RuntimeException("Original graph is not symmetric: " + from.getName() + " -> " + to.getName() + ": " + edges.value() + " " + to.getName() + " -> " + from.getName() + ": " + w);
                    }
                } else {
                    // Only the target's map changes, not the map of from being walked.
                    to.connect(from, edges.value());
                }
            }
        }
    }

    /**
     * Makes every edge two-way: reciprocal pairs get the sum of both weights on each side, one-way
     * edges get a matching reverse. Returns true only if some pair had both directions with
     * different weights. Relies on node ids equalling keys.
     */
    public boolean asUndirected() {
        boolean result = false;

        TIntObjectIterator<N> iNodes = nodes.iterator();
        TIntHashSet done = new TIntHashSet();
        while (iNodes.hasNext()) {
            iNodes.advance();

            N from = iNodes.value();
            TIntDoubleIterator edges = from.getEdgeIterator();
            TIntHashSet toRemove = new TIntHashSet();
            while (edges.hasNext()) {
                edges.advance();

                N to = nodes.get(edges.key());
                if (to.isConnected(from)) {
                    if (to.getConnection(from) != edges.value()) {
                        result = true;
                    }

                    // Only the lower-id end sums, so a pair 0->1 of 2 and 1->0 of 3 becomes 5 both
                    // ways once, whichever node is visited first.
                    if (to.getId() > from.getId()) {
                        double w = edges.value() + to.getConnection(from);

                        to.connect(from, w);
                        from.connect(to, w);
                    }
                } else {
                    // Reverse edge added with the same weight, giving a reciprocal pair.
                    to.connect(from, edges.value());

                    // If the lower-id target has not been visited yet, the edge from this node is
                    // dropped later; otherwise that target would see a reciprocal pair and double
                    // the weight. Its own visit then adds the reverse, so the pair still ends up
                    // at the original weight.
                    if (to.getId() < from.getId() && !done.contains(to.getId())) {
                        toRemove.add(to.getId());
                    }
                }
            }

            // Removals wait until the edge loop ends so the map being iterated is not changed
            // during the walk.
            if (toRemove.size() > 0) {
                TIntIterator i = toRemove.iterator();
                while (i.hasNext()) {
                    from.disconnect(i.next());
                }
            }

            done.add(from.getId());
        }

        return result;
    }

    /**
     * Two-colours the nodes by depth-first search, stopping at the first conflict; the returned
     * map holds the colours set so far.
     */
    public BipartiteStructure isBipartite() {
        TIntByteHashMap node2class = new TIntByteHashMap(nodes.size());

        TIntObjectIterator<N> iNodes = nodes.iterator();
        boolean result = true;
        while (iNodes.hasNext()) {
            iNodes.advance();

            if (node2class.containsKey(iNodes.key())) {
                continue;
            }

            // Each uncoloured node starts a new search with class 0.
            result = isBipartite(iNodes.key(), node2class, (byte) 0);
            if (!result) {
                break;
            }
        }

        return new BipartiteStructure(result, node2class);
    }

    /**
     * Colours an unseen node with current and its neighbours with the other class; a seen node
     * passes only if it already has current. In a triangle 0-1-2, node 2 gets class 0 and then
     * meets node 0, which also has 0 but needs 1, giving false.
     */
    private boolean isBipartite(int nodeIndex, TIntByteHashMap node2class, byte current) {
        if (!node2class.containsKey(nodeIndex)) {
            node2class.put(nodeIndex, current);

            // Flips 0 to 1 and 1 to 0.
            byte next = (byte) ((current + 1) % 2);

            N node = nodes.get(nodeIndex);
            TIntDoubleIterator edges = node.getEdgeIterator();
            while (edges.hasNext()) {
                edges.advance();

                // Self-loops are skipped, so they never make the result false.
                if (edges.key() != nodeIndex) {
                    boolean result = isBipartite(edges.key(), node2class, next);
                    if (!result) {
                        return result;
                    }
                }

            }

            return true;
        } else if (node2class.get(nodeIndex) == current) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes one "fromName toName weight" line per stored edge, the format readEdgeList parses
     * when names contain no whitespace; a two-way edge appears twice.
     */
    public void writeEdges(PrintWriter out) {
        TIntObjectIterator<N> iNodes = nodes.iterator();
        while (iNodes.hasNext()) {
            iNodes.advance();

            N from = iNodes.value();
            TIntDoubleIterator edges = from.getEdgeIterator();
            while (edges.hasNext()) {
                edges.advance();

                out.println(from.getName() + " " + nodes.get(edges.key()).getName() + " " + edges.value());
            }
        }
        out.flush();
    }

    /**
     * Each node writes its own line format; the writer is flushed at the end.
     */
    public void writeNodes(PrintWriter out) {
        TIntObjectIterator<N> iNodes = nodes.iterator();
        while (iNodes.hasNext()) {
            iNodes.advance();

            iNodes.value().write(out);
        }
        out.flush();
    }

    /**
     * Builds the tree down to every level of the hierarchy.
     */
    public static <WN extends WeightedNode> Graph<WN> createPartitionTree(HierarchicalGraphPartition hgp, WeightedNodeFactoryInterface<WN> factory) {
        return createPartitionTree(hgp, factory, hgp.nbLevels());
    }

    /**
     * Builds a tree of cluster nodes from each base node's chain of assignments: parent-to-child
     * edges of weight 1, with the root above level 0.
     */
    public static <WN extends WeightedNode> Graph<WN> createPartitionTree(HierarchicalGraphPartition hgp, WeightedNodeFactoryInterface<WN> factory, int level) {
        Graph<WN> result = new Graph<WN>(factory);

        int totalCluster = hgp.nbClusters();

        // The root's key and name are hgp.nbClusters().
        WN root = result.getNodeWithCreate(totalCluster, String.valueOf(totalCluster));

        TIntObjectIterator<TIntArrayList> baseNodes = hgp.getAssignements();
        while (baseNodes.hasNext()) {
            baseNodes.advance();

            TIntArrayList theLevels = baseNodes.value();

            WN base = root;
            int baseId = totalCluster;
            // Each chain must hold at least level entries.
            for (int i = 0; i < level; i++) {
                int currentId = theLevels.get(i);
                // A chain whose next cluster equals the current one stops here, so repeated ids do
                // not grow the tree.
                if (currentId == baseId) {
                    break;
                }

                WN current;
                // The first visit creates the node and links it once from the parent it was
                // reached through.
                if (!result.nodes.contains(currentId)) {
                    current = result.getNodeWithCreate(currentId, String.valueOf(currentId));
                    base.connect(currentId, 1.0d);
                } else {
                    current = result.getNode(currentId);
                    // Each later visit adds 1, so the weight grows with the number of base nodes
                    // passing through the cluster.
                    current.setWeight(current.getWeight() + 1.0d);
                }

                base = current;
                baseId = currentId;
            }
        }

        return result;
    }
}
