// Stand-in for CDO's CDOSessionEvent (not served on Maven Central): an event of a session.
package org.eclipse.emf.cdo.session;

import org.eclipse.net4j.util.event.IEvent;

public interface CDOSessionEvent extends IEvent {
	CDOSession getSource();
}
