// Stand-in for GMF's IDecorator (the diagram editor runtime, not served on Maven Central): a
// decoration of an edit part, recomputed on refresh.
package org.eclipse.gmf.runtime.diagram.ui.services.decorator;

public interface IDecorator {

	void refresh();
}
