// Stand-in for CDO's CDOViewInvalidationEvent (not served on Maven Central): objects of the view were changed or detached by a commit.
package org.eclipse.emf.cdo.view;

import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;

public interface CDOViewInvalidationEvent extends CDOViewEvent {
	long getTimeStamp();

	Set<CDOObject> getDirtyObjects();

	Set<CDOObject> getDetachedObjects();
}
