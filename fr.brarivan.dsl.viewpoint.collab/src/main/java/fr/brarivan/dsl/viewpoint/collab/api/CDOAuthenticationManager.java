package fr.brarivan.dsl.viewpoint.collab.api;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.net4j.util.security.IPasswordCredentials;
import org.eclipse.net4j.util.security.IPasswordCredentialsProvider;

/**
 * Supplies the credentials used to connect to a repository.
 */
public interface CDOAuthenticationManager extends IPasswordCredentialsProvider {

	/**
	 * Tells the manager which repository it authenticates on.
	 * 
	 * @param config
	 *            the repository
	 */
	void setRepositoryConfig(RepositoryConfig config);

	/**
	 * Called when the repository refused the credentials.
	 * 
	 * @param message
	 *            the repository's message
	 * @return true to try again (with new credentials), false to give up
	 */
	boolean notifyAuthenticationFailed(String message);

	IPasswordCredentials getCredentials();
}
