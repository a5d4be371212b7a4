// Stand-in for the older template runtime's Template (outside engine, not published): one script of
// a template file, declared for a model type; its text is given for an element, each <%path%>
// replaced by the value of the element's features along the dot-separated path.
package fr.brarivan.acceleo.gen.template;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

import fr.brarivan.acceleo.ecore.factories.FactoryException;
import fr.brarivan.acceleo.gen.template.eval.ENodeException;
import fr.brarivan.acceleo.gen.template.eval.LaunchManager;

public class Template {

	private static final String OPEN = "<%"; //$NON-NLS-1$

	private static final String CLOSE = "%>"; //$NON-NLS-1$

	private final String type;

	private final String name;

	private final String body;

	public Template(String type, String name, String body) {
		this.type = type;
		this.name = name;
		this.body = body;
	}

	/** The name of the model type the script is declared for. */
	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getBody() {
		return body;
	}

	/** The template's text for the element. */
	public String evaluateAsString(EObject element, LaunchManager mode) throws ENodeException, FactoryException {
		if (element == null) {
			throw new FactoryException("No element to evaluate the template " + name + " on"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		StringBuilder text = new StringBuilder();
		int from = 0;
		int start = body.indexOf(OPEN);
		while (start >= 0) {
			int end = body.indexOf(CLOSE, start + OPEN.length());
			text.append(body, from, start);
			text.append(evaluate(element, body.substring(start + OPEN.length(), end).trim()));
			from = end + CLOSE.length();
			start = body.indexOf(OPEN, from);
		}
		text.append(body.substring(from));
		return text.toString();
	}

	private String evaluate(EObject element, String path) throws ENodeException {
		Object current = element;
		for (String step : path.split("\\.")) { //$NON-NLS-1$
			if (current == null) {
				return ""; //$NON-NLS-1$
			}
			if (!(current instanceof EObject)) {
				throw new ENodeException("'" + step + "' cannot be read on " + current); //$NON-NLS-1$ //$NON-NLS-2$
			}
			EObject eObject = (EObject) current;
			EStructuralFeature feature = eObject.eClass().getEStructuralFeature(step);
			if (feature == null) {
				throw new ENodeException("Unknown feature '" + step + "' on " + eObject.eClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			current = eObject.eGet(feature);
		}
		if (current instanceof Collection<?>) {
			StringBuilder joined = new StringBuilder();
			for (Object value : (Collection<?>) current) {
				if (joined.length() > 0) {
					joined.append(", "); //$NON-NLS-1$
				}
				joined.append(value);
			}
			return joined.toString();
		}
		return current == null ? "" : current.toString(); //$NON-NLS-1$
	}
}
