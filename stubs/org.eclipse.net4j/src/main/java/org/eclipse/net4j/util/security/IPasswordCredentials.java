// Stand-in for net4j's IPasswordCredentials (not served on Maven Central): a user id and a password.
package org.eclipse.net4j.util.security;

public interface IPasswordCredentials extends ICredentials {
	char[] getPassword();
}
