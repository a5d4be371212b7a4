// Stand-in for a CDO server (not served on Maven Central): creates and stops in-memory repositories in this JVM,
// reached by clients through TCPUtil.getConnector(container, "host:port") and the repository name.
package org.eclipse.emf.cdo.server;

import java.util.Map;

import org.eclipse.emf.cdo.internal.server.Repository;
import org.eclipse.net4j.internal.tcp.TCPAcceptor;

/**
 * The repositories of this JVM. A repository is addressed by host, port and name; the system
 * property {@value #STARTUP_PROPERTY} (e.g. "localhost:2036/repo1,localhost:2037/other") names
 * repositories created when the first session is opened.
 */
public final class InMemoryRepositories {
	public static final String STARTUP_PROPERTY = "org.eclipse.emf.cdo.server.repositories"; //$NON-NLS-1$

	private static boolean started;

	private InMemoryRepositories() {
	}

	/** Creates, once, the repositories the system property names. Called before a session connects. */
	public static synchronized void createConfiguredRepositories() {
		if (started) {
			return;
		}
		started = true;
		String startup = System.getProperty(STARTUP_PROPERTY);
		if (startup != null) {
			for (String entry : startup.split(",")) { //$NON-NLS-1$
				String text = entry.trim();
				int slash = text.indexOf('/');
				if (slash > 0) {
					String[] hostPort = TCPAcceptor.parse(text.substring(0, slash));
					createRepository(hostPort[0], Integer.parseInt(hostPort[1]), text.substring(slash + 1));
				}
			}
		}
	}

	/** Creates an empty repository open to everyone (sessions get no user id). */
	public static IRepository createRepository(String host, int port, String name) {
		return createRepository(host, port, name, null);
	}

	/**
	 * Creates an empty repository.
	 * 
	 * @param users
	 *            user id to password; null lets anyone in without credentials
	 * @throws IllegalStateException
	 *             if an active repository of that name already listens at host:port
	 */
	public static IRepository createRepository(String host, int port, String name, Map<String, String> users) {
		return Repository.create(host, port, name, users);
	}

	/** The active repository of that name at host:port, or null. */
	public static IRepository getRepository(String host, int port, String name) {
		return Repository.lookup(host, port, name);
	}
}
