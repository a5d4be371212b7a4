/*
 * Contract for an assignment target that reports the variables it refers to.
 */
package fr.inria.oasis.vercors.vce.simpletypes.expressions;

import java.util.Set;

public interface AssignmentLeftPart {	
	Set<Variable> getVariables();
}
