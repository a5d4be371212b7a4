// Stand-in for Acceleo's module loading (org.eclipse.acceleo.engine, not served on Maven Central): the
// stand-in engine reads a compiled module (.emtl) as module text in a small subset of the template
// language and parses it into the module model, each element keeping its range in that text:
//   [module name('nsURI')/]
//   [template public name(var : Type)] ... [/template]
//   [file (expression, false)] ... [/file]      (an optional third argument names the charset)
//   [for (var : Type | expression)] ... [/for]
//   [expression/]                               ([comment ... /] is skipped)
// An expression concatenates ('+') string literals ('text') and navigations (var.feature.feature).
// A line end right after a block's opening or closing tag is not part of the text.
package org.eclipse.acceleo.engine.internal;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.acceleo.model.mtl.Expression;
import org.eclipse.acceleo.model.mtl.FileBlock;
import org.eclipse.acceleo.model.mtl.ForBlock;
import org.eclipse.acceleo.model.mtl.Module;
import org.eclipse.acceleo.model.mtl.MtlNode;
import org.eclipse.acceleo.model.mtl.Template;
import org.eclipse.acceleo.model.mtl.TextBlock;

/**
 * Parser of module texts.
 */
public final class ModuleParser {

	private static final Pattern MODULE = Pattern.compile("module\\s+([\\w.:]+)"); //$NON-NLS-1$

	private static final Pattern TEMPLATE = Pattern
			.compile("template\\s+(?:(?:public|protected|private)\\s+)?(\\w+)\\s*\\(\\s*(\\w+)\\s*:\\s*([\\w:]+)\\s*\\)"); //$NON-NLS-1$

	private static final Pattern FOR = Pattern.compile("for\\s*\\(\\s*(\\w+)\\s*(?::\\s*[\\w:]+\\s*)?\\|"); //$NON-NLS-1$

	private final String text;

	private final Deque<MtlNode> open = new ArrayDeque<MtlNode>();

	private Module module;

	private ModuleParser(String text) {
		this.text = text;
	}

	/**
	 * @param text
	 *            a module text
	 * @return its module
	 * @throws IOException
	 *             if the text is not a well formed module
	 */
	public static Module parse(String text) throws IOException {
		return new ModuleParser(text).parse();
	}

	private Module parse() throws IOException {
		int index = 0;
		int textStart = 0;
		while (index < text.length()) {
			int tagStart = text.indexOf('[', index);
			if (tagStart < 0) {
				break;
			}
			int tagEnd = findTagEnd(tagStart);
			String tag = text.substring(tagStart + 1, tagEnd - 1).trim();
			addText(textStart, tagStart);
			index = tagEnd;
			if (tag.startsWith("module") && module == null) { //$NON-NLS-1$
				Matcher matcher = MODULE.matcher(tag);
				module = new Module(matcher.lookingAt() ? matcher.group(1) : "", tagStart); //$NON-NLS-1$
				open.push(module);
			} else if (tag.startsWith("comment")) { //$NON-NLS-1$
				// skipped
			} else if (tag.startsWith("/")) { //$NON-NLS-1$
				index = close(tag.substring(1).trim(), tagStart, tagEnd);
			} else if (tag.endsWith("/")) { //$NON-NLS-1$
				addToCurrent(parseExpression(tagStart + 1, text.substring(tagStart + 1, tagEnd - 2)), tagStart);
			} else if (tag.startsWith("template")) { //$NON-NLS-1$
				Matcher matcher = TEMPLATE.matcher(tag);
				if (!matcher.lookingAt()) {
					throw error("malformed template declaration", tagStart); //$NON-NLS-1$
				}
				index = openBlock(new Template(matcher.group(1), matcher.group(2), matcher.group(3), tagStart),
						tagEnd);
			} else if (tag.startsWith("file")) { //$NON-NLS-1$
				int argumentsStart = text.indexOf('(', tagStart) + 1;
				List<String> arguments = splitOutsideQuotes(text.substring(argumentsStart, tagEnd - 1), ',');
				FileBlock block = new FileBlock(tagStart);
				block.setExpression(parseExpression(argumentsStart, arguments.get(0)));
				index = openBlock(block, tagEnd);
			} else if (tag.startsWith("for")) { //$NON-NLS-1$
				Matcher matcher = FOR.matcher(tag);
				if (!matcher.lookingAt()) {
					throw error("malformed for block", tagStart); //$NON-NLS-1$
				}
				int expressionStart = text.indexOf('|', tagStart) + 1;
				int expressionEnd = text.lastIndexOf(')', tagEnd);
				ForBlock block = new ForBlock(matcher.group(1), tagStart);
				block.setExpression(parseExpression(expressionStart, text.substring(expressionStart,
						expressionEnd)));
				index = openBlock(block, tagEnd);
			} else {
				throw error("unknown tag [" + tag + "]", tagStart); //$NON-NLS-1$ //$NON-NLS-2$
			}
			textStart = index;
		}
		if (module == null) {
			throw error("no module declaration", 0); //$NON-NLS-1$
		}
		if (open.size() > 1) {
			throw error("block not closed", open.peek().getStartPosition()); //$NON-NLS-1$
		}
		module.setEndPosition(text.length());
		return module;
	}

	private int findTagEnd(int tagStart) throws IOException {
		boolean inQuotes = false;
		for (int i = tagStart + 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'') {
				inQuotes = !inQuotes;
			} else if (c == ']' && !inQuotes) {
				return i + 1;
			}
		}
		throw error("tag not closed", tagStart); //$NON-NLS-1$
	}

	/** Static text inside a template becomes a text block; elsewhere it is ignored. */
	private void addText(int start, int end) {
		if (end > start && open.peek() != null && !(open.peek() instanceof Module)) {
			open.peek().addToBody(new TextBlock(text.substring(start, end), start));
		}
	}

	private void addToCurrent(MtlNode node, int position) throws IOException {
		if (open.peek() == null || (open.peek() instanceof Module && !(node instanceof Template))) {
			throw error("element outside a template", position); //$NON-NLS-1$
		}
		open.peek().addToBody(node);
	}

	private int openBlock(MtlNode block, int tagEnd) throws IOException {
		addToCurrent(block, block.getStartPosition());
		open.push(block);
		return skipLineEnd(tagEnd);
	}

	private int close(String name, int tagStart, int tagEnd) throws IOException {
		MtlNode block = open.peek();
		boolean matches = (block instanceof Template && "template".equals(name)) //$NON-NLS-1$
				|| (block instanceof FileBlock && "file".equals(name)) //$NON-NLS-1$
				|| (block instanceof ForBlock && "for".equals(name)); //$NON-NLS-1$
		if (!matches) {
			throw error("unexpected [/" + name + "]", tagStart); //$NON-NLS-1$ //$NON-NLS-2$
		}
		open.pop();
		block.setEndPosition(tagEnd);
		return skipLineEnd(tagEnd);
	}

	private int skipLineEnd(int index) {
		if (text.startsWith("\r\n", index)) { //$NON-NLS-1$
			return index + 2;
		} else if (text.startsWith("\n", index)) { //$NON-NLS-1$
			return index + 1;
		}
		return index;
	}

	private Expression parseExpression(int offset, String expressionText) throws IOException {
		int leading = expressionText.length() - expressionText.replaceAll("^\\s+", "").length(); //$NON-NLS-1$ //$NON-NLS-2$
		Expression expression = new Expression(offset + leading);
		expression.setEndPosition(offset + expressionText.replaceAll("\\s+$", "").length()); //$NON-NLS-1$ //$NON-NLS-2$
		for (String part : splitOutsideQuotes(expressionText, '+')) {
			String term = part.trim();
			if (term.length() >= 2 && term.startsWith("'") && term.endsWith("'")) { //$NON-NLS-1$ //$NON-NLS-2$
				expression.addTerm(new Expression.Term(term.substring(1, term.length() - 1), null, null));
			} else if (term.matches("\\w+(\\.\\w+)*")) { //$NON-NLS-1$
				List<String> segments = new ArrayList<String>(Arrays.asList(term.split("\\."))); //$NON-NLS-1$
				String variable = segments.remove(0);
				expression.addTerm(new Expression.Term(null, variable, segments));
			} else {
				throw error("malformed expression '" + term + "'", offset); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return expression;
	}

	private static List<String> splitOutsideQuotes(String value, char separator) {
		List<String> parts = new ArrayList<String>();
		boolean inQuotes = false;
		int start = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\'') {
				inQuotes = !inQuotes;
			} else if (c == separator && !inQuotes) {
				parts.add(value.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(value.substring(start));
		return parts;
	}

	private IOException error(String message, int position) {
		return new IOException("module text, offset " + position + ": " + message); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
