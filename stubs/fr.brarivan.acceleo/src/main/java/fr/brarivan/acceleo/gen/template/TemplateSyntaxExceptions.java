// Stand-in for the older template runtime's TemplateSyntaxExceptions (outside engine, not
// published): the syntax errors found in a template file.
package fr.brarivan.acceleo.gen.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateSyntaxExceptions extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<String> problems;

	public TemplateSyntaxExceptions(List<String> problems) {
		super(String.join("; ", problems)); //$NON-NLS-1$
		this.problems = new ArrayList<String>(problems);
	}

	public List<String> getProblems() {
		return Collections.unmodifiableList(problems);
	}
}
