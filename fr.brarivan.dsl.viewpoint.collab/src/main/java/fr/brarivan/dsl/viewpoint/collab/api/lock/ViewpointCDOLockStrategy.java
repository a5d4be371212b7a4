package fr.brarivan.dsl.viewpoint.collab.api.lock;

import java.util.Collection;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.common.notify.Notification;

/**
 * Tells which elements must be locked when the model changes.
 */
public interface ViewpointCDOLockStrategy {

	/**
	 * The elements to lock for a relevant notification.
	 * 
	 * @param notification
	 *            the notification
	 * @return the elements to lock, may be null
	 */
	Collection<? extends CDOObject> getElementsToLock(Notification notification);

	/**
	 * Whether the notification asks for locking.
	 * 
	 * @param notification
	 *            the notification
	 * @return true if elements must be locked for it
	 */
	boolean isRelevantNotification(Notification notification);
}
