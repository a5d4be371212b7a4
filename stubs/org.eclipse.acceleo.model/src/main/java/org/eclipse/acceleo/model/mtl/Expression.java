// Stand-in for the expressions of an Acceleo module (org.eclipse.acceleo.model, not served on Maven
// Central): a concatenation ('+') of string literals ('text') and navigations from a variable along
// features (var.feature.feature).
package org.eclipse.acceleo.model.mtl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An expression: its terms, each a literal or a navigation.
 */
public class Expression extends MtlNode {

	/**
	 * One term: a literal when {@link #getLiteral()} is not null, otherwise a variable and a feature
	 * path.
	 */
	public static final class Term {
		private final String literal;

		private final String variable;

		private final List<String> features;

		/**
		 * @param literal
		 *            the literal text, or null for a navigation
		 * @param variable
		 *            the variable a navigation starts from
		 * @param features
		 *            the features a navigation follows
		 */
		public Term(String literal, String variable, List<String> features) {
			this.literal = literal;
			this.variable = variable;
			this.features = features;
		}

		public String getLiteral() {
			return literal;
		}

		public String getVariable() {
			return variable;
		}

		public List<String> getFeatures() {
			return features;
		}
	}

	private final List<Term> terms = new ArrayList<Term>();

	/**
	 * @param startPosition
	 *            the offset of the expression in the module
	 */
	public Expression(int startPosition) {
		super(startPosition);
	}

	/**
	 * @param term
	 *            a term added at the end of the concatenation
	 */
	public void addTerm(Term term) {
		terms.add(term);
	}

	public List<Term> getTerms() {
		return Collections.unmodifiableList(terms);
	}
}
