// Stand-in for net4j's ITCPConnector (not served on Maven Central): a connector to "host:port".
package org.eclipse.net4j.tcp;

import org.eclipse.net4j.connector.IConnector;

public interface ITCPConnector extends IConnector {
	String getHost();

	int getPort();
}
