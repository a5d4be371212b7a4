// Stand-in for CDO's CDOViewEvent (not served on Maven Central): an event of a view.
package org.eclipse.emf.cdo.view;

import org.eclipse.net4j.util.event.IEvent;

public interface CDOViewEvent extends IEvent {
	CDOView getSource();
}
