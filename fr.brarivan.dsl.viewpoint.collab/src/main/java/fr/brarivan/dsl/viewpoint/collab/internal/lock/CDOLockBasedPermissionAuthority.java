package fr.brarivan.dsl.viewpoint.collab.internal.lock;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.mda.ecore.extender.business.api.permission.AbstractPermissionAuthority;
import fr.brarivan.mda.ecore.extender.business.api.permission.LockStatus;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.emf.ecore.EObject;

/**
 * The permission authority of a collaborative session's resource set: an element's lock status is
 * its lock on the repository. Frozen elements (and their contents) may not be locked, whoever
 * holds them.
 */
public class CDOLockBasedPermissionAuthority extends AbstractPermissionAuthority {

	private final Set<EObject> frozenElements = Collections.newSetFromMap(new WeakHashMap<EObject, Boolean>());

	@Override
	public LockStatus getLockStatus(final EObject element) {
		if (CDOLockManager.INSTANCE.isLockedByMe(element)) {
			return LockStatus.LOCKED_BY_ME;
		}
		if (CDOLockManager.INSTANCE.isLockedByOthers(element)) {
			return LockStatus.LOCKED_BY_OTHER;
		}
		return LockStatus.NOT_LOCKED;
	}

	/**
	 * Whether the element, or one of its containers, is frozen.
	 * 
	 * @param element
	 *            the element
	 * @return true if it may not be locked
	 */
	public boolean isFrozen(final EObject element) {
		for (EObject current = element; current != null; current = current.eContainer()) {
			if (frozenElements.contains(current)) {
				return true;
			}
		}
		return false;
	}

	public void freeze(final Collection<? extends EObject> elements) {
		frozenElements.addAll(elements);
	}

	public void unfreeze(final Collection<? extends EObject> elements) {
		frozenElements.removeAll(elements);
	}
}
