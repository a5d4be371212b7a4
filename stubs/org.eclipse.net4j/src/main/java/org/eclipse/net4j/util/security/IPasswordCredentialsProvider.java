// Stand-in for net4j's IPasswordCredentialsProvider (not served on Maven Central): hands out a user id and password.
package org.eclipse.net4j.util.security;

public interface IPasswordCredentialsProvider extends ICredentialsProvider {
	IPasswordCredentials getCredentials();
}
