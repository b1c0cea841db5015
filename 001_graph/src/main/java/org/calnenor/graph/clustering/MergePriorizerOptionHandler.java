/*
 * Checks a command-line option value for args4j before the usual string handling stores it: the
 * first parameter must be one of the two registered priorizer names, compared case-insensitively,
 * or parsing stops with a CmdLineException.
 */
package org.calnenor.graph.clustering;

import java.util.HashSet;
import java.util.Set;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.OptionDef;
import org.kohsuke.args4j.spi.Parameters;
import org.kohsuke.args4j.spi.Setter;
import org.kohsuke.args4j.spi.StringOptionHandler;

/** Dumb class in order to add option to the command line
 * parser */
public class MergePriorizerOptionHandler extends StringOptionHandler {

	private Set<String> validNames = new HashSet<String>();
	
	public MergePriorizerOptionHandler(CmdLineParser parser,
			OptionDef option, Setter<? super String> setter) {
		super(parser, option, setter);
		validNames.add("significance");
		validNames.add("modularity");
	}
	
	@Override
	public int parseArguments(Parameters params) throws CmdLineException {
		String mp = params.getParameter(0);
		// Only a lowercased copy is tested, so "Modularity" or "SIGNIFICANCE" passes the check.
		if (! validNames.contains(mp.toLowerCase()))
			throw new CmdLineException(owner, "No such priorizer: "+mp);
		return super.parseArguments(params);
	}

}
