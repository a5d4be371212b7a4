// Stand-in for CDO's CDOAuthenticator (not served on Maven Central): holds the credentials provider a session logs in with.
package org.eclipse.emf.cdo.common.protocol;

import org.eclipse.net4j.util.security.IPasswordCredentialsProvider;

public class CDOAuthenticator {
	private IPasswordCredentialsProvider credentialsProvider;

	public IPasswordCredentialsProvider getCredentialsProvider() {
		return credentialsProvider;
	}

	public void setCredentialsProvider(IPasswordCredentialsProvider credentialsProvider) {
		this.credentialsProvider = credentialsProvider;
	}
}
