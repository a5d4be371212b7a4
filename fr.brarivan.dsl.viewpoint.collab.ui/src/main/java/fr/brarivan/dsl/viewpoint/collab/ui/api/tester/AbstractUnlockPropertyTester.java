package fr.brarivan.dsl.viewpoint.collab.ui.api.tester;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;

import java.util.Iterator;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.emf.ecore.EObject;

/**
 * Tells whether the user may unlock an element: an "Unlock" action is offered for it.
 */
public abstract class AbstractUnlockPropertyTester extends PropertyTester {

	/**
	 * An element may be unlocked when the user locked it explicitly; recursively, when the user
	 * locked it or one of its contents explicitly. Implicit locks go with the transaction and are
	 * not offered.
	 * 
	 * @param element
	 *            the element
	 * @param unlockRecursively
	 *            whether the unlock would release the contents too
	 * @return true if the element can be unlocked
	 */
	protected boolean canUnlock(EObject element, boolean unlockRecursively) {
		if (element == null) {
			return false;
		}
		if (CDOLockManager.INSTANCE.isExplicitlyLockedByMe(element)) {
			return true;
		}
		if (unlockRecursively) {
			for (Iterator<EObject> contents = element.eAllContents(); contents.hasNext();) {
				if (CDOLockManager.INSTANCE.isExplicitlyLockedByMe(contents.next())) {
					return true;
				}
			}
		}
		return false;
	}
}
