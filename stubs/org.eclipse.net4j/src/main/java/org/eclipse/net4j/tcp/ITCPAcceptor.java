// Stand-in for net4j's ITCPAcceptor (not served on Maven Central): the server end listening on "host:port", in this JVM.
package org.eclipse.net4j.tcp;

import org.eclipse.net4j.util.lifecycle.ILifecycle;

public interface ITCPAcceptor extends ILifecycle {
	String getAddress();

	int getPort();
}
