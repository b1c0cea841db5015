package org.calnenor.graph.layout.hierarchical;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Random;

import org.calnenor.graph.clustering.explorer.RefinerParameters;
import org.kohsuke.args4j.Option;

/**
 * Command line parameters of the hierarchical layout
 */
public class HierarchicalParameters extends RefinerParameters {
	/*
	 * Graph output Parameters, -outgraph specifies an output stem: edges saved in stem-edges.txt and nodes in stem-nodes.txt .
	 * The graphs of intermediate levels are only saved with -saveall.
	 */
	@Option(name = "-outgraph", usage = "Stem for output file for the induced graph. Edges will be saved in stem-edges.txt and nodes in stem-nodes.txt (not saved by defaults)")
	public String outInducedGraphStem = null;
	
	
	/**
	 * With -saveall the level goes into the name, as in stem-3-edges.txt; otherwise the name is
	 * stem-edges.txt and the level is ignored.
	 */
	public PrintWriter createInducedGraphEdgeWriter(int level) throws FileNotFoundException {
		if (saveAll) {
			return new PrintWriter(outInducedGraphStem + "-" + level + "-edges.txt");
		}
		else {
			return new PrintWriter(outInducedGraphStem + "-edges.txt");	
		}
	}
	
	public PrintWriter createInducedGraphNodeWriter(int level) throws FileNotFoundException {
		if (saveAll) {
			return new PrintWriter(outInducedGraphStem + "-" + level + "-nodes.txt");
		}
		else {
			return new PrintWriter(outInducedGraphStem + "-nodes.txt");	
		}
	}
	
	// Set this option to try several layouts
	@Option(name = "-nlayout", usage = "number of layouts to generate (defaults to 1)")
	public int nbLayout = 1;
	
	// Seeding of the random number generator
	@Option(name = "-seed", usage = "seed of the random number generator (defaults to 0, unless -noseed is used)")
	private int seed = 0;
	
	@Option(name = "-noseed", usage = "turns off seeding of the random number generator")
	private boolean noseed = false;
	
	private Random rng;
	
	/**
	 * The generator is created once on first use, so every later call shares the same sequence.
	 */
	public Random getRng() {
		if (rng == null) {
			// -noseed takes precedence over -seed.
			if (noseed) {
				rng = new Random();
			}
			else {
				rng = new Random(seed);
			}
		}
		return rng;
	}
	
	@Option(name = "-layout", usage = "Layout output file stem (defaults to standard output for a single layout)")
	public String outLayout = null;
	
	// Method to simplify the creation of the writer that will report the layout
	public PrintWriter createLayoutWriter(int level) throws FileNotFoundException {
		if (saveAll) {
			if (outLayout != null) {
				return new PrintWriter(outLayout+"-"+level+"-layout.txt");
			}
			else {
				// Several layouts are written under -saveall, so each needs its own file name.
				throw new RuntimeException("A layout file name stem is needed for -saveall");
			}
		}
		else {
			if (outLayout != null) {
				return new PrintWriter(outLayout+"-layout.txt");					
			}
			else {
				// Closing this writer also closes System.out.
				return new PrintWriter(System.out);
			}
		}
	}
	
	// Should we do a final visit ?
	@Option(name = "-final", usage = "turns on a final improvement")
	public boolean withFinal = false;
	
	// Should all the induced graphs and their coarsened layouts be saved
	@Option(name = "-saveall", usage = "turns on saving all graphs and the associated coarsened layouts")
	public boolean saveAll = false;
}
