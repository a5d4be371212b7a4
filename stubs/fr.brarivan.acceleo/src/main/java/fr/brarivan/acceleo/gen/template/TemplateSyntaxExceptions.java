// Stand-in for the older template runtime's TemplateSyntaxExceptions (outside engine, not
// published): the syntax errors found in a template file.
package fr.brarivan.acceleo.gen.template;

import java.util.List;

public class TemplateSyntaxExceptions extends Exception {

	private static final long serialVersionUID = 1L;

	public TemplateSyntaxExceptions(List<String> problems) {
		super(String.join("; ", problems)); //$NON-NLS-1$
	}
}
