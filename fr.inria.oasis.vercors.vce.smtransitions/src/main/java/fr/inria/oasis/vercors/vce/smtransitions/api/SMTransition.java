/*
 * Holds a transition label as a guard expression plus a list of statements; each constructor fills
 * one part, both, or neither, and leaves the rest null.
 */
package fr.inria.oasis.vercors.vce.smtransitions.api;

import fr.inria.oasis.vercors.vce.simpletypes.expressions.Expression;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.Statement;

import java.util.List;

/**
 *
 * This class represents a transition label made of a guard and
 * a list of statements.
 *
 */
public class SMTransition {

    /**
     * List of Java statements
     */
    private List<Statement> statements;
    /* Guard */
    private Expression guard;

    public SMTransition(Expression guard, List<Statement> statements){
        this.guard = guard;
        this.statements = statements;
    }

    public SMTransition(List<Statement> statements){
        this.statements = statements;
    }

    public SMTransition(Expression guard){
        this.guard = guard;
    }

    public SMTransition(){}

    public List<Statement> getStats() {
        return statements;
    }

    public void setStats(List<Statement> stats) {
        this.statements = stats;
    }

    /**
     * A missing guard or statement list prints as "null", because StringBuilder.append writes that
     * text for a null reference; for example a statements-only transition gives "Guard : null" on
     * the first line.
     */
    public String toString(){
        StringBuilder res = new StringBuilder();
        res.append("Guard : ");
        res.append(guard);
        res.append("\n");
        res.append("Statements: ");
        res.append(statements);
        return res.toString();
    }
}
