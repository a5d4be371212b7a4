// Stand-in for net4j's PasswordCredentialsProvider (not served on Maven Central): always hands out the same credentials.
package org.eclipse.net4j.util.security;

public class PasswordCredentialsProvider implements IPasswordCredentialsProvider {
	private final IPasswordCredentials credentials;

	public PasswordCredentialsProvider(IPasswordCredentials credentials) {
		this.credentials = credentials;
	}

	public PasswordCredentialsProvider(String userID, String password) {
		this(new PasswordCredentials(userID, password));
	}

	public IPasswordCredentials getCredentials() {
		return credentials;
	}
}
