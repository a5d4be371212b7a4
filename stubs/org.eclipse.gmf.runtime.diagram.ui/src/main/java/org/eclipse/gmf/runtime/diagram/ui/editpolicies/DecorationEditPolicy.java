// Stand-in for GMF's DecorationEditPolicy (the diagram editor runtime, not served on Maven Central):
// the edit policy holding the decorators of an edit part; refresh recomputes them all.
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.services.decorator.IDecorator;

public class DecorationEditPolicy implements EditPolicy {

	private final Map<Object, IDecorator> decorators = new LinkedHashMap<Object, IDecorator>();

	private EditPart host;

	public void setHost(EditPart host) {
		this.host = host;
	}

	public EditPart getHost() {
		return host;
	}

	public void installDecorator(Object key, IDecorator decorator) {
		decorators.put(key, decorator);
	}

	public void removeDecorator(Object key) {
		decorators.remove(key);
	}

	public void refresh() {
		for (IDecorator decorator : decorators.values()) {
			decorator.refresh();
		}
	}
}
