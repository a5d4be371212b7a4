// Stand-in for GEF's EditPart (the graphical editing framework, not served on Maven Central): the
// controller of one model object in a viewer, holding edit policies by role.
package org.eclipse.gef;

public interface EditPart {

	Object getModel();

	boolean isActive();

	EditPolicy getEditPolicy(Object role);

	void installEditPolicy(Object role, EditPolicy editPolicy);

	void removeEditPolicy(Object role);
}
