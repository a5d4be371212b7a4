// Stand-in for net4j's TCPUtil (not served on Maven Central): connectors and acceptors addressed by "host:port", joined inside this JVM.
package org.eclipse.net4j.tcp;

import org.eclipse.net4j.Net4jUtil;
import org.eclipse.net4j.internal.tcp.TCPAcceptor;
import org.eclipse.net4j.internal.tcp.TCPConnector;
import org.eclipse.net4j.util.container.ContainerUtil;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.factory.ProductCreationException;

public final class TCPUtil {
	public static final String CONNECTORS = "org.eclipse.net4j.connectors"; //$NON-NLS-1$

	public static final String ACCEPTORS = "org.eclipse.net4j.acceptors"; //$NON-NLS-1$

	public static final String TYPE = "tcp"; //$NON-NLS-1$

	static {
		ContainerUtil.registerElementMaker(CONNECTORS, TYPE, new ContainerUtil.ElementMaker() {
			public Object create(IManagedContainer container, String description) {
				checkBase(container);
				return new TCPConnector(description);
			}
		});
		ContainerUtil.registerElementMaker(ACCEPTORS, TYPE, new ContainerUtil.ElementMaker() {
			public Object create(IManagedContainer container, String description) {
				checkBase(container);
				return TCPAcceptor.create(description);
			}
		});
	}

	private TCPUtil() {
	}

	private static void checkBase(IManagedContainer container) {
		if (!container.isFactoryRegistered(Net4jUtil.BUFFER_PROVIDERS, "default")) { //$NON-NLS-1$
			throw new ProductCreationException("Factory not found: " + Net4jUtil.BUFFER_PROVIDERS + "[default]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static void prepareContainer(IManagedContainer container) {
		container.registerFactory(CONNECTORS, TYPE);
		container.registerFactory(ACCEPTORS, TYPE);
	}

	/** Returns the connector to "host:port" (port 2036 when left out); it connects when first used. */
	public static ITCPConnector getConnector(IManagedContainer container, String description) {
		return (ITCPConnector) container.getElement(CONNECTORS, TYPE, description);
	}

	/** Returns an acceptor listening on "host:port" in this JVM. */
	public static ITCPAcceptor getAcceptor(IManagedContainer container, String description) {
		return (ITCPAcceptor) container.getElement(ACCEPTORS, TYPE, description);
	}
}
