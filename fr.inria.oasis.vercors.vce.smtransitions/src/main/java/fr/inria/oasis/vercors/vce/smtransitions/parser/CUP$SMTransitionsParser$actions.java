/*
 * Builds the syntax tree of one state-machine transition while a java_cup LR parse runs. The
 * lr_parser calls the action method once per reduction, passing the production number. The
 * matching case reads the values of that production's right-hand symbols from the parse stack,
 * builds a model object and wraps it in a new Symbol for the parser to push back. Literals,
 * variables, binary operations and method calls flow upward into expressions, then statements,
 * then statement lists, until a transition is built and the start rule ends the parse. Every
 * mention of a name resolves through the parser's shared vars map, so all mentions of one name in
 * a parse share one Variable.
 */
package fr.inria.oasis.vercors.vce.smtransitions.parser;

import fr.inria.oasis.vercors.vce.simpletypes.expressions.ArrayElement;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.ArrayExpression;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.Assignment;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.AssignmentLeftPart;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.BinaryOpExpression;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.BinaryOperator;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.Expression;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.Statement;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.Variable;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.literals.BoolLiteral;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.literals.IntLiteral;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.literals.StringLiteral;
import fr.inria.oasis.vercors.vce.simpletypes.types.ArrayType;
import fr.inria.oasis.vercors.vce.simpletypes.types.BoolType;
import fr.inria.oasis.vercors.vce.simpletypes.types.IntType;
import fr.inria.oasis.vercors.vce.simpletypes.types.SimpleType;
import fr.inria.oasis.vercors.vce.simpletypes.types.StringType;
import fr.inria.oasis.vercors.vce.smtransitions.api.MethodCall;
import fr.inria.oasis.vercors.vce.smtransitions.api.ReturnExpression;
import fr.inria.oasis.vercors.vce.smtransitions.api.SMTransition;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/**
 * Holds the semantic actions for the transition grammar and is reached only through its parser.
 * Its only state is the back reference to that parser; everything that must live across
 * reductions, such as known variables, sits on the parser object.
 */
class CUP$SMTransitionsParser$actions
{
    /**
     * Owning parser, used for two things: its symbol factory, which builds every result Symbol,
     * and its vars map, which lets separate reductions share one Variable per name.
     */
    private final SMTransitionsParser parser;

    /**
     * Binds these actions to one parser instance, so the vars map read and written by cases 4, 35,
     * 36 and 49 is that instance's map.
     */
    CUP$SMTransitionsParser$actions ( SMTransitionsParser parser )
    {
        this.parser = parser;
    }


    /**
     * Performs reduction number act_num. On entry the stack holds the production's right-hand
     * symbols with the rightmost at index top, so for n symbols the first is at top-(n-1). The
     * lr_parser pops them after this returns and pushes the returned Symbol. Each result spans
     * from the first to the last right-hand symbol and carries RESULT as its value. The int given
     * to newSymbol is the nonterminal number used for the goto step, so it must match the parse
     * tables.
     */
    @SuppressWarnings ({ "rawtypes", "unchecked", "unused" })
    public final Symbol CUP$SMTransitionsParser$do_action (
            int CUP$SMTransitionsParser$act_num,
            lr_parser CUP$SMTransitionsParser$parser,
            Stack CUP$SMTransitionsParser$stack,
            int CUP$SMTransitionsParser$top ) throws Exception
    {
        // Exactly one case assigns this before returning, and the default case throws instead, so
        // no path returns it unassigned.
        Symbol CUP$SMTransitionsParser$result;

        // Case numbers are production indices from the parse tables, not grammar line order, so
        // renumbering a case breaks the mapping.
        switch ( CUP$SMTransitionsParser$act_num ) {
        // Conditional transition with a body. It has five right-hand symbols: the guard expression
        // is second (top-3) and the statement list is last (top). The other three symbols carry no
        // value used here.
        case 0: {
            SMTransition RESULT = null;
            // The left and right ints are the source positions of a symbol. Every case reads them
            // the same way for each named right-hand value.
            int expleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-3)).left;
            int expright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-3)).right;
            Expression e = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-3)).value;
            // peek() is the same element as elementAt(top): the rightmost right-hand symbol.
            int st_listleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int st_listright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            // Typed Object on the stack, but every stmt_list value comes from case 29 or case 30,
            // and both produce a List<Statement>, so the cast below holds.
            Object st_list = (Object)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    // Like the other println calls, this writes one trace line to standard output
                    // on each reduction of this production.
                    System.out.println("Parser:Conditional SMTransition found!");
                    // Keeps the guard and the whole list object from the stack together in one
                    // SMTransition.
                    RESULT = new SMTransition(e,(List<Statement>) st_list);

            // The span starts at top-4, the first of the five right-hand symbols, and ends at the
            // last. Number 0 is the transition nonterminal.
            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("transition", 0,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-4)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            // Each case returns directly instead of breaking, so no case falls through into the
            // next.
            return CUP$SMTransitionsParser$result;

        // Start rule with two right-hand symbols: the finished transition at top-1 and a closing
        // symbol on top whose value is not read.
        case 1: {
            Object RESULT = null;
            int start_valleft = ((Symbol)CUP$SMTransitionsParser$stack.
                    elementAt(CUP$SMTransitionsParser$top-1)).left;
            int start_valright = ((Symbol)CUP$SMTransitionsParser$stack.
                    elementAt(CUP$SMTransitionsParser$top-1)).right;
            SMTransition start_val = (SMTransition)((Symbol)
                    CUP$SMTransitionsParser$stack.elementAt(
                            CUP$SMTransitionsParser$top-1)).value;
            // Passes the SMTransition through unchanged; it becomes the value of the whole parse.
            RESULT = start_val;
            // The span covers the transition and the closing symbol.
            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("$START", 0, ((Symbol)
                            CUP$SMTransitionsParser$stack.elementAt(
                                    CUP$SMTransitionsParser$top-1)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()),
                            RESULT);
        }
        /* ACCEPT */
            CUP$SMTransitionsParser$parser.done_parsing();
            // The done_parsing call just above ends the lr_parser loop, and parse() then hands
            // back this Symbol, whose value is the SMTransition.
            return CUP$SMTransitionsParser$result;

        // Guard only. There are three right-hand symbols, and only the expression in the middle
        // (top-1) carries a value used here.
        case 2: {
            SMTransition RESULT = null;
            int expleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).left;
            int expright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).right;
            Expression e = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).value;

                System.out.println("Parser:Conditional guard found!");
                // Built from the condition alone; no statement list is attached.
                RESULT = new SMTransition(e);

            // The span runs from top-2, the first of three symbols, to the last.
            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("transition", 0,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Unconditional transition with two right-hand symbols: a first symbol whose value is not
        // read and the statement list on top.
        case 3: {
            SMTransition RESULT = null;
            int st_listleft = ((Symbol)CUP$SMTransitionsParser$stack.peek())
                    .left;
            int st_listright = ((Symbol)CUP$SMTransitionsParser$stack.peek())
                    .right;
            Object st_list = (Object)((Symbol) CUP$SMTransitionsParser$stack
                    .peek()).value;

                // Same trace behaviour as case 0, under a different message.
                System.out.println("Parser:Unconditional transition found!");
                // Built from the statement list alone, without a guard expression.
                RESULT = new SMTransition((List<Statement>) st_list);

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("transition", 0,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-1)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Identifier used as an expression: a single symbol whose value is the name string.
        case 4: {
            Expression RESULT = null;
            int var_nameleft = ((Symbol)CUP$SMTransitionsParser$stack.peek())
                    .left;
            int var_nameright = ((Symbol)CUP$SMTransitionsParser$stack.peek())
                    .right;
            // The name reaches this action as a String, and it is also the key into vars.
            String var_name = (String)((Symbol)CUP$SMTransitionsParser$stack.peek()).value;

                System.out.println("Parser:ID detected!"
                        + "Its value is:"+var_name);
                //First look at the known variables:
                Variable var = parser.vars.get(var_name);
                // the variable we are looking for is not in the list,
                // so we create it and add it
                if ( var == null ) {
                    // Created untyped. A later typed declaration of the same name (case 36) sets
                    // the type on this same object, so expressions built earlier see that type
                    // too.
                    var = new Variable(var_name);
                    // After registration, the next mention of this name in cases 4, 35, 36 or 49
                    // returns this object instead of a new one. For example, x + x gives a
                    // BinaryOpExpression whose two operands are the same Variable.
                    parser.vars.put(var_name,var);
                }
                // RESULT is a Variable typed as Expression, so Variable must be an Expression;
                // case 35 also uses it as an AssignmentLeftPart.
                RESULT = var;

            // A one-symbol production spans that symbol alone, so the same Symbol is passed as
            // both the left and the right bound. Number 2 is the expression nonterminal.
            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("expression", 2, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Passes a binary_op_expression up as a plain expression. The value is the
        // BinaryOpExpression built by one of cases 9 to 24.
        case 5: {
            Expression RESULT = null;
            int boeleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int boeright = ((Symbol)CUP$SMTransitionsParser$stack.peek())
                    .right;
            Expression boe = (Expression)((Symbol)CUP$SMTransitionsParser$stack.peek()).value;

                System.out.println("Parser:Expression with binary operator "
                        +"detected!");
                // No wrapper node is added, so the tree holds the BinaryOpExpression directly.
                RESULT = boe;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("expression", 2, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Parenthesised expression with three symbols. Only the inner expression at top-1 has a
        // value.
        case 6: {
            Expression RESULT = null;
            int expleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).left;
            int expright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).right;
            Expression e = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).value;

                System.out.println("Parser:Bracketed expression detected!");
                // The brackets leave no node behind. Grouping shows only in how the nested
                // BinaryOpExpressions are shaped: in (a + b) * c the MULTIPLY node's left operand
                // is the PLUS node.
                RESULT = e;

            // The span includes both bracket symbols, from top-2 to top.
            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("expression", 2,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Constant promoted to an expression. c comes from cases 25 to 28, and each of those
        // yields a newly built, non-null object.
        case 7: {
            Expression RESULT = null;
            int cleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int cright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression c = (Expression)((Symbol)CUP$SMTransitionsParser$stack.peek()).value;

                System.out.println("Parser:A constant value detected!"
                        +" Its ID is:"+c.toString());
                // Same object, now seen as an Expression.
                RESULT = c;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("expression", 2, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Method call used as a value. The assignment to an Expression RESULT compiles because
        // MethodCall is an Expression; case 33 also uses it as a Statement.
        case 8: {
            Expression RESULT = null;
            int mcleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int mcright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            MethodCall mc = (MethodCall)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                System.out.println("Parser:METHOS_CALL expression detected!");
                // The object built in case 41 or 42 is passed through unchanged.
                RESULT = mc;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("expression", 2, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Cases 9 to 24 share one layout: left operand at top-2, operator symbol at top-1 and
        // right operand on top. The operator symbol is never read because the case number fixes
        // the operator. The parse tables have already decided precedence and grouping by choosing
        // which reduction runs and when.
        case 9: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    // Operands keep source order, e1 then e2. If the tables group a - b - c to the
                    // left, case 10 runs twice and the outer node's left operand is the inner a -
                    // b node.
                    BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.PLUS);
                    RESULT = expression;

            // The span runs from the left operand's start to the right operand's end, covering the
            // operator between them. Number 4 is the binary_op_expression nonterminal.
            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Subtraction, same layout as case 9. In a - 1, a is e1 and 1 is e2; swapping them would
        // change the meaning.
        case 10: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    // MINUS is chosen purely by this case number.
                    BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.MINUS);
                    RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Multiplication, same three-symbol layout as case 9.
        case 11: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.MULTIPLY);
                    RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Division, same layout. Operand order again decides the meaning: a / b keeps a as e1.
        case 12: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.DEVIDE);
                    RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Remainder via MOD, with the same layout and operand order.
        case 13: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.MOD);
                    RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Logical and. It is a separate production from the bitwise form in case 15, and only the
        // enum constant differs.
        case 14: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.LOGICAL_AND);
                    RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Bitwise and, the counterpart of case 14.
        case 15: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

               // The only difference from case 14 is the BITWISE_AND constant.
               BinaryOpExpression expression
                    = new BinaryOpExpression(e1, e2, BinaryOperator.BITWISE_AND);
               RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Logical or, with the same layout; its bitwise counterpart is case 17.
        case 16: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.LOGICAL_OR);
                RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Bitwise or, same layout as the other binary cases.
        case 17: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.BITWISE_OR);
                RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // XOR operation, same layout.
        case 18: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

            BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.XOR);
            RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Cases 19 to 24 build comparisons with the same node type as the arithmetic cases. Any
        // result type is left to code that reads BinaryOpExpression later.
        case 19: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

            BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.LESS_THAN);
            RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Greater-than. For a > b, a is e1.
        case 20: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

            BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.GREATER_THAN);
            RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Less-or-equal, same layout.
        case 21: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

            BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.LESS_OR_EQUAL);
            RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Greater-or-equal, same layout.
        case 22: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

            BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.GREATER_OR_EQUAL);
            RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Equality comparison, same layout.
        case 23: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

            BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.EQUAL);
            RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Inequality comparison, the last of the binary operators.
        case 24: {
            Expression RESULT = null;
            int e1left = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int e1right = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            Expression e1 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int e2left = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int e2right = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e2 = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

            BinaryOpExpression expression = new BinaryOpExpression(e1, e2, BinaryOperator.NOT_EQUAL);
            RESULT = expression;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("binary_op_expression", 4,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // String literal: a single symbol whose value is the token text, including both quote
        // characters.
        case 25: {
            Expression RESULT = null;
            int sleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int sright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            String s = (String)((Symbol)CUP$SMTransitionsParser$stack.peek())
                    .value;

                // strip the surrounding quotes
                StringLiteral literal = new StringLiteral(s.substring(1, s.length()-1));
                // The substring call above drops the first and last character, so a token of four
                // characters, a quote, a, b and a quote, becomes ab. The value must be at least
                // two characters long or substring throws.
                RESULT = literal;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("constant", 3, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Integer literal as a single symbol.
        case 26: {
            Expression RESULT = null;
            int nleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int nright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            // The value already arrives as an Integer, so no text-to-number conversion happens
            // here.
            Integer n = (Integer)((Symbol)CUP$SMTransitionsParser$stack.peek()).value;

                System.out.println("Parser:An integer constant value has "
                        +"been detected!It is:"+n);
                // Wraps the number as it arrived; it is not range-checked here.
                IntLiteral literal = new IntLiteral(n);
                RESULT = literal;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("constant", 3, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Boolean literal as a single symbol.
        case 27: {
            Expression RESULT = null;
            int bleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int bright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Boolean b = (Boolean)((Symbol)CUP$SMTransitionsParser$stack.peek()).value;

                System.out.println("Parser:A boolean constant value has been "
                        +"detected!The associated truth value is:"+b);
                // The truth value reaches this point already as a Boolean and is wrapped
                // unchanged.
                BoolLiteral literal = new BoolLiteral(b);
                RESULT = literal;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("constant", 3, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // An array constant used as a constant. The value is the ArrayExpression built in case 45
        // or 46.
        case 28: {
            Expression RESULT = null;
            int aleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int aright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            ArrayExpression<Expression> a = (ArrayExpression<Expression>)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                // ArrayExpression is an Expression, so it needs no wrapper here.
                RESULT = a;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("constant", 3, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Appends one statement to an existing list. There are three symbols: the list at top-2, a
        // middle symbol whose value is not read, and the new statement on top.
        case 29: {
            Object RESULT = null;
            int st_listleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int st_listright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            // This list object was first built by case 30 and has already been grown by earlier
            // runs of this case.
            Object st_list = (Object)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int sleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int sright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Statement s = (Statement)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    System.out.println("Parser:List Processing in "
                            +"Progress... "+s.toString());

                    // The cast only checks List at run time; the element type is upheld because
                    // only Statements are ever added.
                    List<Statement> allStatements = (List<Statement>) st_list;
                    // Grows the list in place so statements keep source order. For s1 s2 s3, case
                    // 30 makes [s1], then this case makes [s1, s2] and then [s1, s2, s3], all on
                    // one list object.
                    allStatements.add(s);
                    RESULT = allStatements;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("stmt_list", 1,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Starts a statement list with its first statement. Every stmt_list begins here, which is
        // what lets case 29 treat its left value as a list.
        case 30: {
            Object RESULT = null;
            int sleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int sright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Statement s = (Statement)((Symbol)CUP$SMTransitionsParser$stack.peek()).value;

                    System.out.println("Parser:End of list encountered! "
                                       +s.toString());
                    // A new ArrayList per transition, so separate transitions never share one
                    // statement list.
                    List<Statement> st_list = new ArrayList<Statement>();
                    st_list.add(s);
                    RESULT = st_list;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("stmt_list", 1, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Cases 31 to 33 pass an assignment, a return or a method call up unchanged as a generic
        // statement.
        case 31: {
            Statement RESULT = null;
            int aleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int aright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Statement a = (Statement)((Symbol)CUP$SMTransitionsParser$stack.peek()).value;

                System.out.println("Parser:ASSIGNMENT operation detected!");
                RESULT = a;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("statement", 5, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // r is the ReturnExpression built in case 39 or 40.
        case 32: {
            Statement RESULT = null;
            int rleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int rright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Statement r = (Statement)((Symbol)CUP$SMTransitionsParser$stack.peek()).value;

                System.out.println("Parser:RETURN expression detected!");
                RESULT = r;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("statement", 5, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // The same MethodCall type as in case 8, here in statement position.
        case 33: {
            Statement RESULT = null;
            int mcleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int mcright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            MethodCall mc = (MethodCall)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                System.out.println("Parser:METHOS_CALL expression detected!");
                RESULT = mc;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("statement", 5, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Assignment with three symbols: the target at top-2, a middle symbol whose value is not
        // read, and the value expression on top. The target is a Variable from case 35 or 36, or
        // an ArrayElement from case 37.
        case 34: {
            Statement RESULT = null;
            int lleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int lright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            AssignmentLeftPart l = (AssignmentLeftPart)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int eleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int eright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    System.out.println("Parser:New assignment detected!");
                    // Target first, then value, matching the left and right sides in the source.
                    Assignment assignment = new Assignment(l,e);
                    RESULT = assignment;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("assignment", 6,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // A plain name as an assignment target. It resolves through vars exactly as case 4 does,
        // so after x = 1 a later read of x refers to the same Variable.
        case 35: {
            AssignmentLeftPart RESULT = null;
            int idleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int idright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            String name = (String)((Symbol)CUP$SMTransitionsParser$stack.peek()).value;

                // Only a first mention creates the Variable and prints the trace line; repeated
                // names reuse the object silently.
                Variable var = parser.vars.get(name);
                if ( var == null ) {
                    System.out.println("Parser:New variable created with"
                                       +" ID "+name+" !");
                    var = new Variable(name);
                    parser.vars.put(name, var);
                }
                RESULT = var;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("left_side", 9, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Declaration with a type: two symbols, the type from case 38 at top-1 and the name on
        // top.
        case 36: {
            AssignmentLeftPart RESULT = null;
            int tleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).left;
            int tright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).right;
            SimpleType type = (SimpleType)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).value;
            int nleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int nright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            String name = (String)((Symbol)CUP$SMTransitionsParser$stack.peek()).value;

                    // The lookup happens before the type is applied, so a declaration after
                    // earlier untyped uses retypes the existing object instead of splitting the
                    // name into two Variables.
                    Variable var = parser.vars.get(name);
                    if ( var == null ) {
                        var = new Variable(type, name);
                        parser.vars.put(name, var);
                    } else {
                        // Retypes the shared object, so every expression that already holds it,
                        // and every later lookup, sees the new type. If the same name is declared
                        // twice with different types, the last declaration wins.
                        var.setType(type);
                    }
                    RESULT = var;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("left_side", 9,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-1)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // An indexed array element as the assignment target, taken from case 49 unchanged.
        case 37: {
            AssignmentLeftPart RESULT = null;
            int arr_elleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int arr_elright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            ArrayElement arr_el = (ArrayElement)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                RESULT = arr_el;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("left_side", 9, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Maps a type word to a type object by exact, case-sensitive equals. Integer, String and
        // Boolean map to shared instances from getInstance, and Array builds a new ArrayType. Text
        // matching none of the four leaves RESULT null.
        case 38: {
            SimpleType RESULT = null;
            int tleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int tright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            String type = (String)((Symbol)CUP$SMTransitionsParser$stack.peek()).value;

                    // The checks run in order and stop at the first match; the four words are
                    // distinct, so at most one branch runs.
                    if ( type.equals("Integer") ) {
                        RESULT = IntType.getInstance();
                    }

                    else if ( type.equals("String") ) {
                        RESULT = StringType.getInstance();
                    }

                    else if ( type.equals("Boolean") ) {
                        RESULT = BoolType.getInstance();
                    }

                    else if ( type.equals("Array") ) {
                        // A new ArrayType for every Array declaration, unlike the three shared
                        // instances above, so two array variables do not share one type object.
                        RESULT = new ArrayType();
                    }

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("variable_type", 16, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Return with a value: two symbols, a first whose value is not read and the returned
        // expression on top.
        case 39: {
            Statement RESULT = null;
            int eleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int eright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    System.out.println("Parser:Return with Expression detected!");
                    // ReturnExpression is a Statement, which is why it can be assigned to this
                    // Statement RESULT.
                    RESULT = new ReturnExpression(e);

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("return_statement", 7,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-1)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Bare return: a single symbol, and no value is read from the stack apart from the span.
        case 40: {
            Statement RESULT = null;
            System.out.println("Parser:Simple Return detected!");
            // The no-argument constructor marks a return without an expression, unlike case 39.
            RESULT = new ReturnExpression();

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("return_statement", 7, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Method call without arguments: five symbols, the operand name at top-4 and the method
        // name at top-2; the other three carry no used value. Both names stay plain strings and
        // are never looked up in vars, so a call does not register its operand as a variable.
        case 41: {
            MethodCall RESULT = null;
            int operand_idleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-4)).left;
            int operand_idright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-4)).right;
            String operand_id = (String)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-4)).value;
            int mthdNameleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int mthdNameright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            String mthdName = (String)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;

                    // Passes a new empty list, so a call written with empty parentheses gets an
                    // argument list of size zero.
                    RESULT = new MethodCall(operand_id,mthdName,new ArrayList<Expression>());

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol( "mthdCall", 11,
                                ( (Symbol) CUP$SMTransitionsParser$stack
                                        .elementAt(CUP$SMTransitionsParser$top-4)),
                                ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Method call with arguments: six symbols, the operand name at top-5, the method name at
        // top-3 and the argument list from case 43 or 44 at top-1.
        case 42: {
            MethodCall RESULT = null;
            int operand_idleft = ((Symbol)CUP$SMTransitionsParser$stack.
                    elementAt(CUP$SMTransitionsParser$top-5)).left;
            int operand_idright = ((Symbol)CUP$SMTransitionsParser$stack.
                    elementAt(CUP$SMTransitionsParser$top-5)).right;
            String operand_id = (String)((Symbol) CUP$SMTransitionsParser$stack.
                    elementAt(CUP$SMTransitionsParser$top-5)).value;
            int mthdNameleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-3)).left;
            int mthdNameright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-3)).right;
            String mthdName = (String)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-3)).value;
            int argsleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).left;
            int argsright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).right;
            // This list was built in source order, so argument positions in MethodCall match the
            // call text.
            List<Expression> args = (List<Expression>)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).value;

                    RESULT = new MethodCall(operand_id,mthdName,args);

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("mthdCall", 11,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-5)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Adds one argument to the list at top-2; the middle symbol is not read. For f(a, b, c),
        // case 44 makes [a], and this case then makes [a, b] and [a, b, c] on the same list.
        case 43: {
            List<Expression> RESULT = null;
            int argsleft = ((Symbol)CUP$SMTransitionsParser$stack.
                    elementAt(CUP$SMTransitionsParser$top-2)).left;
            int argsright = ((Symbol)CUP$SMTransitionsParser$stack.
                    elementAt(CUP$SMTransitionsParser$top-2)).right;
            List<Expression> args = ( List<Expression>)((Symbol)
                    CUP$SMTransitionsParser$stack.elementAt(
                            CUP$SMTransitionsParser$top-2)).value;
            int eleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int eright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    // Mutates the list taken from the stack; that symbol is popped afterwards,
                    // leaving the new Symbol as its only holder on the stack.
                    args.add(e);
                    RESULT = args;

                    CUP$SMTransitionsParser$result = parser.getSymbolFactory().
                    newSymbol( "arguments", 15,
                               ( (Symbol) CUP$SMTransitionsParser$stack.
                                       elementAt(CUP$SMTransitionsParser$top-2)),
                               ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT );
        }
            return CUP$SMTransitionsParser$result;

        // First argument: a single expression starts a new list.
        case 44: {
            List<Expression> RESULT = null;
            int eleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int eright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression e = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    // A new ArrayList per call, so argument lists of different calls are never
                    // shared.
                    ArrayList<Expression> args
                            = new ArrayList<Expression>();
                    args.add(e);
                    RESULT = (List<Expression>) args;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("arguments", 15, ((Symbol)CUP$SMTransitionsParser$stack.peek()), ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Empty array constant with two symbols and no values read.
        case 45: {
            ArrayExpression<Expression> RESULT = null;
            // A new ArrayExpression with no elements for each occurrence.
            RESULT = new ArrayExpression<Expression>();

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("array_constant", 12,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-1)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Non-empty array constant with three symbols. The elements from case 47 or 48 sit in the
        // middle, and the symbols around them add nothing to the value.
        case 46: {
            ArrayExpression<Expression> RESULT = null;
            int elementsleft = ((Symbol)CUP$SMTransitionsParser$stack.
                    elementAt(CUP$SMTransitionsParser$top-1)).left;
            int elementsright = ((Symbol)CUP$SMTransitionsParser$stack.
                    elementAt(CUP$SMTransitionsParser$top-1)).right;
            // The elements object itself becomes the array constant; no extra wrapper node is
            // added.
            ArrayExpression<Expression> elements = (ArrayExpression<Expression>)((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).value;

                    RESULT = elements;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("array_constant", 12,
                            ( (Symbol) CUP$SMTransitionsParser$stack.
                              elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // First element of an array constant: one expression starts a new ArrayExpression.
        case 47: {
            ArrayExpression<Expression> RESULT = null;
            int eleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int eright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression expr = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                    ArrayExpression<Expression> list
                            = new ArrayExpression<Expression>();
                    // ArrayExpression exposes add like a list; later elements are appended to it
                    // by case 48.
                    list.add(expr);
                    RESULT = list;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("array_elements", 13,
                            ( (Symbol) CUP$SMTransitionsParser$stack.peek()),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Appends to an existing element list: the list at top-2, a middle symbol whose value is
        // not read, and the expression on top.
        case 48: {
            ArrayExpression<Expression> RESULT = null;
            int listleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).left;
            int listright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).right;
            ArrayExpression<Expression> list = (ArrayExpression<Expression>)((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-2)).value;
            int eleft = ((Symbol)CUP$SMTransitionsParser$stack.peek()).left;
            int eright = ((Symbol)CUP$SMTransitionsParser$stack.peek()).right;
            Expression expr = (Expression)((Symbol) CUP$SMTransitionsParser$stack.peek()).value;

                // Grows the same object in place, so for elements 1, 2, 3 the order stays 1, 2, 3.
                list.add(expr);
                RESULT = list;

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("array_elements", 13,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-2)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Indexed array element with four symbols: the array name at top-3 and the index
        // expression at top-1. The index may be any expression, for example i + 1.
        case 49: {
            ArrayElement RESULT = null;
            int arrIDleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-3)).left;
            int arrIDright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-3)).right;
            String arr_id = (String)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-3)).value;
            int indexleft = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).left;
            int indexright = ((Symbol)CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).right;
            Expression index = (Expression)((Symbol) CUP$SMTransitionsParser$stack.elementAt(CUP$SMTransitionsParser$top-1)).value;

                    // Resolves the array name through vars like case 4, so a[0] and a later plain
                    // mention of a refer to one Variable.
                    Variable var = parser.vars.get(arr_id);
                    if ( var == null ) {
                        var = new Variable(arr_id);
                        parser.vars.put(arr_id, var);
                    }
                    // Wraps the shared Variable and the index; ArrayElement is an
                    // AssignmentLeftPart, so case 37 can use it as an assignment target.
                    RESULT = new ArrayElement(var,index);

            CUP$SMTransitionsParser$result = parser.getSymbolFactory()
                    .newSymbol("array_element", 14,
                            ( (Symbol) CUP$SMTransitionsParser$stack
                                    .elementAt(CUP$SMTransitionsParser$top-3)),
                            ((Symbol)CUP$SMTransitionsParser$stack.peek()), RESULT);
        }
            return CUP$SMTransitionsParser$result;

        // Reached only when act_num matches no production, meaning the parse tables and these
        // cases disagree. The exception propagates out of the parse.
        default:
            throw new Exception("Invalid action number found in internal parse table");

        }
    }
}
