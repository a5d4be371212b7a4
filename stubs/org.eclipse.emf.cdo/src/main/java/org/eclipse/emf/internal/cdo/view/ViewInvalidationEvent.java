// Stand-in for CDO's view invalidation event (not served on Maven Central): what a commit elsewhere changed in a view.
package org.eclipse.emf.internal.cdo.view;

import java.util.Collections;
import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.cdo.view.CDOViewInvalidationEvent;
import org.eclipse.net4j.util.event.Event;

/**
 * Carries a view's invalidation timestamp and read-only views of the dirty and detached object
 * sets given by caller.
 */
public final class ViewInvalidationEvent extends Event implements CDOViewInvalidationEvent {
	private final long timeStamp;

	private final Set<CDOObject> dirtyObjects;

	private final Set<CDOObject> detachedObjects;

	ViewInvalidationEvent(CDOViewImpl view, long timeStamp, Set<CDOObject> dirtyObjects, Set<CDOObject> detachedObjects) {
		super(view);
		this.timeStamp = timeStamp;
		this.dirtyObjects = Collections.unmodifiableSet(dirtyObjects);
		this.detachedObjects = Collections.unmodifiableSet(detachedObjects);
	}

	@Override
	public CDOView getSource() {
		return (CDOView) super.getSource();
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public Set<CDOObject> getDirtyObjects() {
		return dirtyObjects;
	}

	public Set<CDOObject> getDetachedObjects() {
		return detachedObjects;
	}
}
