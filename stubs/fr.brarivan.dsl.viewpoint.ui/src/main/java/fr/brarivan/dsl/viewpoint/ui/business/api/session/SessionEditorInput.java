// Stand-in for the modelling platform's SessionEditorInput (host program, not published): the input
// of a representation editor, the URI of the representation (or of its notation diagram) in a
// session.
package fr.brarivan.dsl.viewpoint.ui.business.api.session;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;

public class SessionEditorInput implements IEditorInput {

	private final URI uri;

	private final String name;

	private final Session session;

	public SessionEditorInput(URI uri, String name, Session session) {
		this.uri = uri;
		this.name = name;
		this.session = session;
	}

	public URI getURI() {
		return uri;
	}

	public String getName() {
		return name;
	}

	public Session getSession() {
		return session;
	}

	public boolean exists() {
		return session != null && session.isOpen();
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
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
	public boolean equals(Object o) {
		return o instanceof SessionEditorInput && uri.equals(((SessionEditorInput) o).uri);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}
}
