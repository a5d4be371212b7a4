// Stand-in for CDO's RepositoryNotFoundException (not served on Maven Central): no repository of that name behind the address.
package org.eclipse.emf.cdo.server;

public class RepositoryNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RepositoryNotFoundException(String repositoryName) {
		super("Repository not found: " + repositoryName); //$NON-NLS-1$
	}
}
