/*
 * Rejects, during args4j parsing, any random graph generator option value that is not one of the
 * two registered names, compared case-insensitively; accepted values go on to the ordinary string
 * option handling.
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

public class RandomGraphGeneratorOptionHandler extends StringOptionHandler {

	private Set<String> validNames = new HashSet<String>();

	public RandomGraphGeneratorOptionHandler(CmdLineParser parser, OptionDef option, Setter<? super String> setter) {
		super(parser, option, setter);
		validNames.add("switching");
		validNames.add("matching");
	}

	@Override
	public int parseArguments(Parameters params) throws CmdLineException {
		String name = params.getParameter(0);
		// Only the copy being checked is lowercased, so "Switching" or "MATCHING" gets through,
		// and the error message quotes the value as typed.
		if (!validNames.contains(name.toLowerCase())) throw new CmdLineException(owner, "No such random graph generator: "+name);
		return super.parseArguments(params);
	}
	
}
