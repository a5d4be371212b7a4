/*
 * Stateless static helper mapping an expression to a boolean result.
 */
package fr.inria.oasis.vercors.vce.simpletypes.expressions;

public class BoolExprEvaluator
{
  /**
   * Always returns false.
   */
  public static boolean evaluate(Expression expr)
  {
    return false;
  }
}
