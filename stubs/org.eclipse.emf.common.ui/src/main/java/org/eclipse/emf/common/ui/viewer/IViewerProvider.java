// Stand-in for EMF's IViewerProvider of org.eclipse.emf.common.ui (not served on Maven Central):
// an editor that shows its model in a JFace viewer hands that viewer out.
package org.eclipse.emf.common.ui.viewer;

import org.eclipse.jface.viewers.Viewer;

public interface IViewerProvider {

	/**
	 * @return the viewer showing the model.
	 */
	Viewer getViewer();
}
