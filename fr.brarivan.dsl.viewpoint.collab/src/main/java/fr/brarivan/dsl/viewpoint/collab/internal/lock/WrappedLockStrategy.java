package fr.brarivan.dsl.viewpoint.collab.internal.lock;

import fr.brarivan.dsl.common.tools.api.util.Option;
import fr.brarivan.dsl.viewpoint.collab.api.lock.ViewpointCDOLockStrategy;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOViewpointUtil;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The default strategy: a change locks the changed element itself, that is the repository object
 * wrapping it. Touch notifications and changes of transient features lock nothing.
 */
public class WrappedLockStrategy implements ViewpointCDOLockStrategy {

	public Collection<? extends CDOObject> getElementsToLock(final Notification notification) {
		final Option<CDOObject> cdoObject = CDOViewpointUtil.getCDOObject(notification.getNotifier());
		if (cdoObject.some()) {
			return Collections.singleton(cdoObject.get());
		}
		return Collections.emptySet();
	}

	public boolean isRelevantNotification(final Notification notification) {
		if (notification.isTouch()) {
			return false;
		}
		final Object feature = notification.getFeature();
		if (feature instanceof EStructuralFeature && ((EStructuralFeature) feature).isTransient()) {
			return false;
		}
		return CDOViewpointUtil.getCDOObject(notification.getNotifier()).some();
	}
}
