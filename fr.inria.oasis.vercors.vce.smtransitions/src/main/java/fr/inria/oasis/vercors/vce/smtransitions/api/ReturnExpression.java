package fr.inria.oasis.vercors.vce.smtransitions.api;

import fr.inria.oasis.vercors.vce.simpletypes.expressions.Expression;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.Statement;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.Variable;

import java.util.HashSet;
import java.util.Set;

/**
 * A return statement, with or without a returned expression.
 */
public class ReturnExpression implements Statement {

    /**
     * Returned expression; null for a plain return.
     */
    private Expression expression;

    public ReturnExpression(Expression expression) {
        this.expression = expression;
    }

    public ReturnExpression() {}

    /**
     * The variables of the returned expression; empty for a plain return.
     */
    @Override
    public Set<Variable> getVariables() {
        Set<Variable> variables = new HashSet<Variable>();
        if (expression != null) {
            variables.addAll(expression.getVariables());
        }
        return variables;
    }

    @Override
    public String toString() {
        if (expression == null) {
            return "return";
        }
        return "return " + expression;
    }
}
