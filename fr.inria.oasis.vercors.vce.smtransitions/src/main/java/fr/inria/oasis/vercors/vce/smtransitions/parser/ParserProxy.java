/*
 * Turns label text into an SMTransition using one lexer and one parser that are held in static
 * fields for the whole class. Each parse call points the lexer at a new reader, runs the parser
 * and casts its result value. clearVars empties the parser's vars collection, which otherwise
 * carries over from one parse to the next.
 */
package fr.inria.oasis.vercors.vce.smtransitions.parser;

import fr.inria.oasis.vercors.vce.smtransitions.api.SMTransition;

import java.io.StringReader;

public class ParserProxy {

    private static SMTransitionsleLexer lexer = new SMTransitionsleLexer(new StringReader(""));
    private static SMTransitionsParser parser = new SMTransitionsParser(lexer);

    /**
     * Parses a transition label into an SMTransition, reusing the shared lexer and parser.
     *
     * @param label : the label text to parse.
     *
     */
    public static SMTransition parse(String label) throws Exception{
        System.out.println("LABEL: "+label);
        java.io.Reader stringReader = new StringReader(label);
        // The reset must happen before parse, because the parser reads its tokens from this same
        // shared lexer.
        lexer.yyreset(stringReader);
        java_cup.runtime.Symbol parserVal = parser.parse();
        SMTransition result = (SMTransition)(parserVal.value);
        stringReader.close();
        lexer.yyclose();
        return result;
    }

    public static void clearVars(){
        // Call this between unrelated labels; otherwise names recorded by earlier parses stay
        // visible to later ones.
        parser.vars.clear();
    }

    public static void main(String[] args){
        try {
            parse("/Boolean t1 := 1+t2");
            parse("/Boolean t2 := 11+t1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
