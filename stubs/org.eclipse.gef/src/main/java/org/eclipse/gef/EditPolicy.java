// Stand-in for GEF's EditPolicy (the graphical editing framework, not served on Maven Central): a
// piece of editing behaviour installed on an edit part under a role.
package org.eclipse.gef;

public interface EditPolicy {

	void setHost(EditPart host);

	EditPart getHost();
}
