// Stand-in for EMF's URIEditorInput of org.eclipse.emf.common.ui (not served on Maven Central):
// an editor input naming its content by an EMF URI.
package org.eclipse.emf.common.ui;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class URIEditorInput implements IEditorInput {

	/** The URI of the content to edit. */
	private final URI uri;

	/**
	 * @param uri
	 *            the URI of the content to edit.
	 */
	public URIEditorInput(URI uri) {
		this.uri = uri;
	}

	/**
	 * @return the URI of the content to edit.
	 */
	public URI getURI() {
		return uri;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		// The last segment names the file; a URI without segments is shown whole.
		String name = uri.trimFragment().lastSegment();
		if (name == null) {
			name = uri.toString();
		}
		return URI.decode(name);
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return uri.toString();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof URIEditorInput && uri.equals(((URIEditorInput)obj).getURI());
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}
}
