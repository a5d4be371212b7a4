// Stand-in for CDO's DelegatingSessionProtocol (not served on Maven Central): the protocol of a recovering session,
// passing requests to the current connection's protocol (null once the connection is lost or closed).
package org.eclipse.emf.internal.cdo.session;

import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.spi.cdo.CDOSessionProtocol;

public class DelegatingSessionProtocol implements CDOSessionProtocol {
	private final CDOSession session;

	private volatile CDOSessionProtocol delegate;

	public DelegatingSessionProtocol(CDOSession session, CDOSessionProtocol delegate) {
		this.session = session;
		this.delegate = delegate;
	}

	public CDOSessionProtocol getDelegate() {
		return delegate;
	}

	public void setDelegate(CDOSessionProtocol delegate) {
		this.delegate = delegate;
	}

	public CDOSession getSession() {
		return session;
	}

	public boolean isConnected() {
		CDOSessionProtocol d = delegate;
		return d != null && d.isConnected();
	}
}
