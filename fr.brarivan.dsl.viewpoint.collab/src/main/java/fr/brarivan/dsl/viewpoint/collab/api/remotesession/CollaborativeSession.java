package fr.brarivan.dsl.viewpoint.collab.api.remotesession;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.io.File;
import java.util.Collection;

import org.eclipse.emf.ecore.resource.Resource;

/**
 * A session whose resources may be held by a collaborative repository.
 */
public interface CollaborativeSession extends Session {

	/**
	 * The manager of the repository the session is connected to.
	 * 
	 * @return the manager
	 * @throws RepositoryConnectionException
	 *             if the session is connected to no reachable repository
	 */
	CDORepositoryManager getRepositoryManager() throws RepositoryConnectionException;

	/**
	 * The session resources and the semantic resources.
	 * 
	 * @return all the resources of the session
	 */
	Collection<Resource> getAllSessionResources();

	/**
	 * Connects the session to the given repository.
	 * 
	 * @param config
	 *            the repository
	 * @throws RepositoryConnectionException
	 *             if the repository cannot be reached
	 */
	void connect(RepositoryConfig config) throws RepositoryConnectionException;

	/**
	 * The local file where changes saved but not committed are kept.
	 * 
	 * @return the file
	 */
	File getFileForStoringChanges();
}
