// Stand-in for CDO's CDOViewSet (not served on Maven Central): the views opened over one resource set, one per repository.
package org.eclipse.emf.cdo.view;

import org.eclipse.emf.ecore.resource.ResourceSet;

public interface CDOViewSet {
	ResourceSet getResourceSet();

	CDOView[] getViews();

	/** The view on the repository of that UUID, or null. */
	CDOView getView(String repositoryUUID);
}
