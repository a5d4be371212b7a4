// Stand-in for CDO's CDOView (not served on Maven Central): a session's window on the repository, over a resource set.
package org.eclipse.emf.cdo.view;

import java.util.Collection;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;
import org.eclipse.net4j.util.event.INotifier;

public interface CDOView extends INotifier {
	int getViewID();

	CDOSession getSession();

	CDOBranch getBranch();

	ResourceSet getResourceSet();

	CDOViewSet getViewSet();

	boolean isReadOnly();

	/** The resource whose contents are the top-level folders and resources. */
	CDOResource getRootResource();

	boolean hasResource(String path);

	/**
	 * Returns the resource at that path, loading it into this view.
	 * 
	 * @throws org.eclipse.emf.cdo.common.util.CDOException
	 *             if there is none
	 */
	CDOResource getResource(String path);

	CDOResource getResource(String path, boolean loadOnDemand);

	/**
	 * @throws org.eclipse.emf.cdo.common.util.CDOException
	 *             if there is none
	 */
	CDOResourceNode getResourceNode(String path);

	/** Same as getObject(id, true). */
	CDOObject getObject(CDOID id);

	/**
	 * Returns the object of that id in this view. With loadOnDemand false, returns null when it
	 * is not loaded yet.
	 * 
	 * @throws org.eclipse.emf.cdo.util.ObjectNotFoundException
	 *             if the repository has no such object (or it was detached)
	 */
	CDOObject getObject(CDOID id, boolean loadOnDemand);

	boolean isObjectRegistered(CDOID id);

	/**
	 * Locks the objects for this view, waiting at most timeout ms for other owners to release them.
	 * 
	 * @throws org.eclipse.net4j.util.concurrent.TimeoutRuntimeException
	 *             if the locks were not granted in time
	 */
	void lockObjects(Collection<? extends CDOObject> objects, LockType lockType, long timeout)
			throws InterruptedException;

	void unlockObjects(Collection<? extends CDOObject> objects, LockType lockType);

	/** Releases every lock of this view. */
	void unlockObjects();

	/**
	 * Turns durable locking on (the locks then outlive the view, in a lock area whose id is
	 * returned) or off.
	 */
	String enableDurableLocking(boolean enable);

	/** The id of the lock area of this view, or null. */
	String getDurableLockingID();

	boolean isClosed();

	void close();

	Options options();

	interface Options extends INotifier {
		CDOView getContainer();

		CDOInvalidationPolicy getInvalidationPolicy();

		void setInvalidationPolicy(CDOInvalidationPolicy policy);

		CDOStaleReferencePolicy getStaleReferenceBehaviour();

		void setStaleReferenceBehaviour(CDOStaleReferencePolicy policy);

		boolean isInvalidationNotificationEnabled();

		void setInvalidationNotificationEnabled(boolean enabled);
	}
}
