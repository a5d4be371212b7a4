// Stand-in for CDO's CDOEditorInput (not served on Maven Central): an editor input naming a resource of a CDO view.
package org.eclipse.emf.cdo.ui;

import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.ui.IEditorInput;

public interface CDOEditorInput extends IEditorInput {
	CDOView getView();

	/** Whether the editor closes the view when it closes. */
	boolean isViewOwned();

	String getResourcePath();
}
