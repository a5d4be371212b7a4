// Stand-in for the modelling platform's SessionFactory (host program, not published): creates
// sessions. The one the session manager uses is contributed to the extension point
// fr.brarivan.dsl.viewpoint.sessionFactory (element sessionFactory, attribute class).
package fr.brarivan.dsl.viewpoint.business.api.session.factory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;

import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;

public interface SessionFactory {

	/** A session on an analysis already in a resource set. */
	Session createSession(DAnalysis analysis);

	/** A session on the session file at the URI, loaded if it exists, created otherwise. */
	Session createSession(URI sessionResourceURI) throws CoreException;
}
