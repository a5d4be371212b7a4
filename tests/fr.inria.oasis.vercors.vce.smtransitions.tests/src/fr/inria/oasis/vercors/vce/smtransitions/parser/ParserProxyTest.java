/*
 * Checks how ParserProxy turns transition labels into SMTransition objects: a bracketed guard, a
 * slash-led list of statements separated by semicolons, or both, each printed by toString as a
 * guard line and a statement line. ParserProxy keeps a variable table across parse calls, so a
 * hook clears it before every test, and tests compare variable identity with assertSame. The tests
 * cover operator tokens and precedence, the variables each statement reports, exceptions on
 * malformed input, creation of unseen targets and arrays, and the trace that main prints to
 * standard output.
 */
package fr.inria.oasis.vercors.vce.smtransitions.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.inria.oasis.vercors.vce.simpletypes.expressions.Statement;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.Variable;
import fr.inria.oasis.vercors.vce.smtransitions.api.SMTransition;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ParserProxyTest {

	/**
	 * Clearing first keeps variables created by one test from being reused by another, since the
	 * table outlives each parse.
	 */
	@BeforeEach
	public void forgetVariables() {
		ParserProxy.clearVars();
	}

	/**
	 * Finds a statement's variable by its printed name and fails the test if none matches, so
	 * callers get the actual object for identity checks.
	 */
	private static Variable variable(Statement statement, String name) {
		for (Variable var : statement.getVariables()) {
			if (name.equals(var.toString())) {
				return var;
			}
		}
		throw new AssertionError(name + " not among the variables of " + statement);
	}

	@Test
	public void eachLabelFormGivesItsTransition() throws Exception {
		// A guard alone leaves the statement list null, and a label of only statements leaves the
		// guard null.
		assertEquals("Guard : (x GREATER_THAN 0)\nStatements: null", ParserProxy.parse("[x > 0]").toString());
		assertEquals("Guard : (ok LOGICAL_AND (n NOT_EQUAL 3))\nStatements: [n := (n MINUS 1), return n]",
				ParserProxy.parse("[ok && n != 3] / n := n - 1; return n").toString());
		// The declared type Integer is not printed, and the parentheses show grouping, so 2 * (3 +
		// 4) % 5 becomes ((2 MULTIPLY (3 PLUS 4)) MOD 5).
		assertEquals("Guard : null\nStatements: [i := ((2 MULTIPLY (3 PLUS 4)) MOD 5), a[i] := [1, \"s\", true], "
				+ "q.put(i, false), q.clear(), s := [], return]",
				ParserProxy.parse("/Integer i := 2 * (3 + 4) % 5; a[i] := [1, \"s\", true]; q.put(i, false); "
						+ "q.clear(); s := []; return").toString());
	}

	@Test
	public void eachOperatorTokenGivesItsOperator() throws Exception {
		// Each token is parsed on its own in a guard of the form x op y, and the expected name is
		// spelled as the parser prints it.
		Map<String, String> operators = new LinkedHashMap<String, String>();
		operators.put("+", "PLUS");
		operators.put("-", "MINUS");
		operators.put("*", "MULTIPLY");
		operators.put("/", "DEVIDE");
		operators.put("%", "MOD");
		operators.put("&&", "LOGICAL_AND");
		operators.put("&", "BITWISE_AND");
		operators.put("||", "LOGICAL_OR");
		operators.put("|", "BITWISE_OR");
		operators.put("^", "XOR");
		operators.put("<", "LESS_THAN");
		operators.put(">", "GREATER_THAN");
		operators.put("<=", "LESS_OR_EQUAL");
		operators.put(">=", "GREATER_OR_EQUAL");
		operators.put("==", "EQUAL");
		operators.put("!=", "NOT_EQUAL");
		for (Map.Entry<String, String> op : operators.entrySet()) {
			assertEquals("Guard : (x " + op.getValue() + " y)\nStatements: null",
					ParserProxy.parse("[x " + op.getKey() + " y]").toString());
		}
	}

	@Test
	public void operatorsBindByPrecedenceThenFromTheLeft() throws Exception {
		// Multiplication binds before addition and both before the comparison, while 9 - 4 - 1
		// groups as (9 - 4) - 1, which is 4 rather than 6.
		assertEquals("Guard : ((1 PLUS (2 MULTIPLY 3)) LESS_THAN ((9 MINUS 4) MINUS 1))\nStatements: null",
				ParserProxy.parse("[1 + 2 * 3 < 9 - 4 - 1]").toString());
	}

	@Test
	public void labelsShareVariablesUntilCleared() throws Exception {
		// t1 is defined in the first label and only used in the second, and t2 the other way
		// round, so both labels must resolve each name to the same object.
		Statement first = ParserProxy.parse("/Boolean t1 := 1+t2").getStats().get(0);
		Statement second = ParserProxy.parse("/Boolean t2 := 11+t1").getStats().get(0);
		assertSame(variable(first, "t1"), variable(second, "t1"));
		assertSame(variable(first, "t2"), variable(second, "t2"));

		// After clearing, the same name yields a new object, which is why the second statement's
		// t1 differs from the third's.
		ParserProxy.clearVars();
		Statement third = ParserProxy.parse("/Boolean t2 := 11+t1").getStats().get(0);
		assertNotSame(variable(second, "t1"), variable(third, "t1"));
	}

	@Test
	public void statementsReportTheVariablesTheyUse() throws Exception {
		// The assignment reports its target and operands, the indexed assignment reports the array
		// and its index variable but no literal, and return reports its value.
		List<Statement> stats = ParserProxy.parse("/ s := a + b * 2; v[i + 1] := \"x\"; return c; o.m(d, true)")
				.getStats();
		assertEquals("[a, b, s]", sortedNames(stats.get(0)));
		assertEquals("[i, v]", sortedNames(stats.get(1)));
		assertEquals("[c]", sortedNames(stats.get(2)));
		// the operand of a call is a plain name, not a variable
		assertEquals("[d]", sortedNames(stats.get(3)));
	}

	/**
	 * Sorting makes the check independent of the order in which getVariables returns the
	 * variables.
	 */
	private static String sortedNames(Statement statement) {
		return statement.getVariables().stream().map(Object::toString).sorted().toList().toString();
	}

	@Test
	public void malformedLabelsThrow() {
		// A missing right-hand side and an unclosed guard must both throw; any Exception type is
		// accepted.
		assertThrows(Exception.class, () -> ParserProxy.parse("/ x := "));
		assertThrows(Exception.class, () -> ParserProxy.parse("[x > 0"));
		// a character the lexer does not know
		assertThrows(Exception.class, () -> ParserProxy.parse("/ x := 1 # 2"));
	}

	@Test
	public void untypedTargetNotSeenBeforeIsCreated() throws Exception {
		// z is neither declared nor seen before, yet the assignment still parses and z becomes a
		// table entry reused by later labels.
		SMTransition transition = ParserProxy.parse("/ n := 1; z := z - 1");
		assertEquals("Guard : null\nStatements: [n := 1, z := (z MINUS 1)]", transition.toString());
		Statement second = transition.getStats().get(1);
		// the target and the operand are the same variable
		assertEquals(1, second.getVariables().size());
		assertSame(variable(second, "z"), variable(ParserProxy.parse("/ y := z").getStats().get(0), "z"));
	}

	@Test
	public void arrayNotSeenBeforeIsCreated() throws Exception {
		// Indexing an unseen name creates it too; the later label finds the same object because
		// the table is not cleared between the two parses.
		Statement statement = ParserProxy.parse("/ ghost[0] := 1").getStats().get(0);
		assertEquals("ghost[0] := 1", statement.toString());
		assertSame(variable(statement, "ghost"), variable(ParserProxy.parse("/ y := ghost").getStats().get(0), "ghost"));
	}

	@Test
	public void mainPrintsTheTraceOfItsTwoLabels() {
		// System.out is swapped for a buffer and restored in finally, so a failure inside main
		// cannot leave other tests writing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		System.setOut(new PrintStream(trace, true));
		try {
			ParserProxy.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = trace.toString();
		// main parses the same two labels as labelsShareVariablesUntilCleared and prints each
		// label and its parsed statement; contains ignores any other lines of the trace.
		assertTrue(text.contains("LABEL: /Boolean t1 := 1+t2"), text);
		assertTrue(text.contains("Parser:End of list encountered! t1 := (1 PLUS t2)"), text);
		assertTrue(text.contains("LABEL: /Boolean t2 := 11+t1"), text);
		assertTrue(text.contains("Parser:End of list encountered! t2 := (11 PLUS t1)"), text);
	}
}
