package fr.inria.oasis.vercors.vce.simpletypes.expressions;

import java.util.HashSet;
import java.util.Set;

/**
 * An element of an array variable, e.g. a[i], as the target of an assignment.
 */
public class ArrayElement implements AssignmentLeftPart {

	private Variable array;

	private Expression index;

	public ArrayElement(Variable array, Expression index) {
		this.array = array;
		this.index = index;
	}

	/**
	 * The array variable together with the variables of the index.
	 */
	public Set<Variable> getVariables() {
		Set<Variable> vars = new HashSet<Variable>(index.getVariables());
		vars.add(array);
		return vars;
	}

	@Override
	public String toString() {
		return array + "[" + index + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
