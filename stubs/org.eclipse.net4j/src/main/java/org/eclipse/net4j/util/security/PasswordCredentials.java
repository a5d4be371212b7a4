// Stand-in for net4j's PasswordCredentials (not served on Maven Central): a plain user id and password pair.
package org.eclipse.net4j.util.security;

public class PasswordCredentials implements IPasswordCredentials {
	private final String userID;

	private final char[] password;

	public PasswordCredentials(String userID, char[] password) {
		this.userID = userID;
		this.password = password == null ? null : password.clone();
	}

	public PasswordCredentials(String userID, String password) {
		this(userID, password == null ? null : password.toCharArray());
	}

	public String getUserID() {
		return userID;
	}

	public char[] getPassword() {
		return password == null ? null : password.clone();
	}
}
