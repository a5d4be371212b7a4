// Stand-in for the older template runtime's SpecificScript (outside engine, not published): a
// template file of scripts, each declared by <%script type="Type" name="name"%> and followed by its
// text. The root template for an element is the first script declared for its class (or, when
// asked, one of its super classes).
package fr.brarivan.acceleo.gen.template.scripts;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

import fr.brarivan.acceleo.ecore.factories.FactoryException;
import fr.brarivan.acceleo.gen.template.Template;
import fr.brarivan.acceleo.gen.template.TemplateSyntaxExceptions;
import fr.brarivan.acceleo.gen.template.eval.ENodeException;

public class SpecificScript {

	private static final Pattern DECLARATION = Pattern.compile("<%\\s*script\\s+([^%]*)%>\\r?\\n?"); //$NON-NLS-1$

	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\""); //$NON-NLS-1$

	private final File file;

	private List<Template> templates;

	private IOException readFailure;

	public SpecificScript(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/** Reads and parses the file again. */
	public void reset() throws TemplateSyntaxExceptions {
		templates = null;
		readFailure = null;
		String text;
		try {
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// reported by getRootTemplate
			readFailure = e;
			return;
		}
		List<String> problems = new ArrayList<String>();
		templates = parse(text, problems);
		if (!problems.isEmpty()) {
			throw new TemplateSyntaxExceptions(problems);
		}
	}

	private static List<Template> parse(String text, List<String> problems) {
		List<Template> parsed = new ArrayList<Template>();
		Matcher declaration = DECLARATION.matcher(text);
		boolean found = declaration.find();
		while (found) {
			String type = null;
			String name = null;
			Matcher attribute = ATTRIBUTE.matcher(declaration.group(1));
			while (attribute.find()) {
				if ("type".equals(attribute.group(1))) { //$NON-NLS-1$
					type = attribute.group(2);
				} else if ("name".equals(attribute.group(1))) { //$NON-NLS-1$
					name = attribute.group(2);
				}
			}
			int bodyStart = declaration.end();
			found = declaration.find();
			String body = text.substring(bodyStart, found ? declaration.start() : text.length());
			if (type == null || name == null) {
				problems.add("A script declaration needs a type and a name"); //$NON-NLS-1$
			} else if (unclosedTag(body)) {
				problems.add("Unclosed <% in script " + name); //$NON-NLS-1$
			} else {
				parsed.add(new Template(type, name, body));
			}
		}
		return parsed;
	}

	private static boolean unclosedTag(String body) {
		int open = body.indexOf("<%"); //$NON-NLS-1$
		while (open >= 0) {
			int close = body.indexOf("%>", open + 2); //$NON-NLS-1$
			if (close < 0) {
				return true;
			}
			open = body.indexOf("<%", close + 2); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * The first script declared for the element's class, or for one of its super classes when
	 * superTypes is true; null when there is none.
	 */
	public Template getRootTemplate(EObject element, boolean superTypes) throws FactoryException, ENodeException {
		if (templates == null) {
			if (readFailure == null) {
				try {
					reset();
				} catch (TemplateSyntaxExceptions e) {
					throw new FactoryException("Syntax errors in " + file + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			if (readFailure != null) {
				throw new FactoryException("Cannot read the template file " + file, readFailure); //$NON-NLS-1$
			}
		}
		List<EClass> types = new ArrayList<EClass>();
		types.add(element.eClass());
		if (superTypes) {
			types.addAll(element.eClass().getEAllSuperTypes());
		}
		for (EClass type : types) {
			for (Template template : templates) {
				if (type.getName().equals(template.getType()) || template.getType().endsWith("." + type.getName())) { //$NON-NLS-1$
					return template;
				}
			}
		}
		return null;
	}
}
