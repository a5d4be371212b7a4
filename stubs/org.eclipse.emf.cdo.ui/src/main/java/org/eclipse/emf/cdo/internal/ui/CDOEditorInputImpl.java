// Stand-in for CDO's CDOEditorInputImpl (not served on Maven Central): the input of an editor on a resource of a CDO view.
package org.eclipse.emf.cdo.internal.ui;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.emf.cdo.ui.CDOEditorInput;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class CDOEditorInputImpl extends PlatformObject implements CDOEditorInput {
	private final CDOView view;

	private final String resourcePath;

	private final boolean viewOwned;

	public CDOEditorInputImpl(CDOView view, String resourcePath, boolean viewOwned) {
		this.view = view;
		this.resourcePath = resourcePath;
		this.viewOwned = viewOwned;
	}

	public CDOView getView() {
		return view;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public boolean isViewOwned() {
		return viewOwned;
	}

	public boolean exists() {
		return !view.isClosed() && view.hasResource(resourcePath);
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		int slash = resourcePath == null ? -1 : resourcePath.lastIndexOf('/');
		return slash == -1 ? String.valueOf(resourcePath) : resourcePath.substring(slash + 1);
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return view.getSession().getRepositoryName() + resourcePath;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CDOEditorInputImpl && ((CDOEditorInputImpl) obj).view == view
				&& String.valueOf(resourcePath).equals(String.valueOf(((CDOEditorInputImpl) obj).resourcePath));
	}

	@Override
	public int hashCode() {
		return view.hashCode() ^ String.valueOf(resourcePath).hashCode();
	}
}
