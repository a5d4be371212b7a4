// Stand-in for net4j's ICredentials (not served on Maven Central): who is connecting.
package org.eclipse.net4j.util.security;

public interface ICredentials {
	String getUserID();
}
