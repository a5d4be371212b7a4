// Stand-in for net4j's ICredentialsProvider (not served on Maven Central): hands out credentials when a server asks.
package org.eclipse.net4j.util.security;

public interface ICredentialsProvider {
	ICredentials getCredentials();
}
