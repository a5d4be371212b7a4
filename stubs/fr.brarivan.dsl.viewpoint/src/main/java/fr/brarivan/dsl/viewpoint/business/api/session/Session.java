// Stand-in for the modelling platform's Session (host program, not published): a session file
// (analysis) opened with its semantic models in one transactional editing domain.
package fr.brarivan.dsl.viewpoint.business.api.session;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public interface Session {

	/** The resource of the session file. */
	Resource getSessionResource();

	/** The resources of the semantic models the session uses. */
	Collection<Resource> getSemanticResources();

	TransactionalEditingDomain getTransactionalEditingDomain();

	SessionService getServices();

	boolean isOpen();

	/** Opens the session: it joins the session manager's sessions. */
	void open(IProgressMonitor monitor);

	/** Saves the session file and the semantic resources. */
	void save(IProgressMonitor monitor);

	/** Closes the session: it leaves the session manager's sessions. */
	void close(IProgressMonitor monitor);
}
