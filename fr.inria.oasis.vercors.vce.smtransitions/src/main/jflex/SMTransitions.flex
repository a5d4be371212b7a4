/*
 * Tokens of state-machine transition labels, with the codes of the committed sym
 * (shared with SMTransitionsParser). Type names such as Boolean are plain IDs.
 */
package fr.inria.oasis.vercors.vce.smtransitions.parser;

import java_cup.runtime.Symbol;

%%

%class SMTransitionsleLexer
%cupsym sym
%cup
%column
%unicode

%{
    private Symbol symbol(int type) {
        return new Symbol(type, yycolumn, yycolumn + yylength());
    }

    private Symbol symbol(int type, Object value) {
        return new Symbol(type, yycolumn, yycolumn + yylength(), value);
    }
%}

Identifier = [A-Za-z_][A-Za-z0-9_]*
Number     = [0-9]+
String     = \"[^\"\r\n]*\"
WhiteSpace = [ \t\r\n\f]+

%%

"return"       { return symbol(sym.RETURN); }
"true"         { return symbol(sym.BOOL, Boolean.TRUE); }
"false"        { return symbol(sym.BOOL, Boolean.FALSE); }

":="           { return symbol(sym.ASSIGN); }
"&&"           { return symbol(sym.LOGICAL_AND); }
"||"           { return symbol(sym.LOGICAL_OR); }
"=="           { return symbol(sym.EQUAL); }
"!="           { return symbol(sym.NOT_EQUAL); }
"<="           { return symbol(sym.LESS_OR_EQUAL); }
">="           { return symbol(sym.GREATER_OR_EQUAL); }
"<"            { return symbol(sym.LESS_THAN); }
">"            { return symbol(sym.GREATER_THAN); }
"&"            { return symbol(sym.BITWISE_AND); }
"|"            { return symbol(sym.BITWISE_OR); }
"^"            { return symbol(sym.XOR); }
"+"            { return symbol(sym.PLUS); }
"-"            { return symbol(sym.MINUS); }
"*"            { return symbol(sym.MULTIPLY); }
"/"            { return symbol(sym.FSLASH); }
"%"            { return symbol(sym.MOD); }
"("            { return symbol(sym.LPAREN); }
")"            { return symbol(sym.RPAREN); }
"["            { return symbol(sym.LBRACKET); }
"]"            { return symbol(sym.RBRACKET); }
";"            { return symbol(sym.SEMI); }
"."            { return symbol(sym.DOT); }
","            { return symbol(sym.COMMA); }

{Identifier}   { return symbol(sym.ID, yytext()); }
{Number}       { return symbol(sym.NUMBER, Integer.valueOf(yytext())); }
/* the value keeps its quotes: the parser strips them */
{String}       { return symbol(sym.STRING, yytext()); }
{WhiteSpace}   { /* skipped */ }

/* any other character: the error token, which the parser reports as a syntax error */
[^]            { return symbol(sym.error); }
