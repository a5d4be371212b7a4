/*
 * Contract shared by expression nodes: a boolean result and referenced variables.
 */
package fr.inria.oasis.vercors.vce.simpletypes.expressions;

import java.util.Set;

public interface Expression 
{
    boolean  evaluate();

    Set<Variable> getVariables();

}
