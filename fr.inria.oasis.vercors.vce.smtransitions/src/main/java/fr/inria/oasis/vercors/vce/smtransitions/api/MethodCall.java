/*
 * Models a method call on a named operand, usable both as an expression and as a statement. The
 * constructor or the setters fill the name, operand and argument list. toString renders them as
 * operand.name(a, b), and getVariables gathers the variables found in the arguments.
 */
package fr.inria.oasis.vercors.vce.smtransitions.api;

import fr.inria.oasis.vercors.vce.simpletypes.expressions.Expression;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.Statement;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.Variable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A simple Java method call e.g operand.mthdName(args)
 *
 */
public class MethodCall implements Expression, Statement  {

    /**
     * method name
     */
    private String mthdName;
    /**
     * Java object or variable name
     */
    private String operand;
    /**
     * method call arguments
     */
    private List<Expression> args;

    public MethodCall(String operand, String mthdName, List<Expression> args) {
        this.mthdName = mthdName;
        this.operand=operand;
        this.args = args;
    }

    public MethodCall() {}


    public String getMthdName() {
        return mthdName;
    }

    public void setMthdName(String mthdName) {
        this.mthdName = mthdName;
    }

    public String getOperand() {
        return operand;
    }

    public void setOperand(String operand) {
        this.operand = operand;
    }


    public List<Expression> getArgs() {
        return args;
    }

    public void setArgs(List<Expression> args) {
        this.args = args;
    }

    @Override
    public String toString(){
        // Needs a non-null operand and args; with operand "x", name "f" and args [a, b], the loop
        // writes "a, " and the last step writes "b", giving x.f(a, b).
        StringBuilder res = new StringBuilder(operand.toString()+"."+mthdName);
        res.append("(");
        // Stops one short of the end so no trailing separator is written; for an empty list the
        // bound is -1, the loop is skipped and the result is x.f().
        for (int i = 0; i < args.size() - 1; i++) {
            res.append(args.get(i).toString());
            res.append(", ");
        }
        if (!args.isEmpty()) {
            res.append(args.get(args.size()-1).toString());
       }
        res.append(")");
        return res.toString();
    }

    /**
     * Always returns false whatever the operand and arguments are.
     */
    public boolean evaluate() {
        return false;
    }

    @Override
    public Set<Variable> getVariables(){
        // Only the arguments supply variables; the operand is a plain string and adds none, and a
        // variable seen in several arguments is kept once by the set.
        Set<Variable> variables = new HashSet<Variable>();
        for (Expression arg : args) {
            variables.addAll(arg.getVariables());
        }
        return variables;
    }
}
