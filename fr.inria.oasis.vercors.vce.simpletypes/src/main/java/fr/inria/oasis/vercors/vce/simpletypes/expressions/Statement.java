/*
 * Contract for statements, which only expose the variables they refer to.
 */
package fr.inria.oasis.vercors.vce.simpletypes.expressions;

import java.util.Set;

public interface Statement 
{
    Set<Variable> getVariables();
}
