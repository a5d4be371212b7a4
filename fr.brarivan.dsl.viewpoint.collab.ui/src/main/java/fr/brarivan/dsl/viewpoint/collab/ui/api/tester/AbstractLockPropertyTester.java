package fr.brarivan.dsl.viewpoint.collab.ui.api.tester;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOViewpointUtil;

import java.util.Iterator;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.emf.ecore.EObject;

/**
 * Tells whether the user may lock an element: a "Lock" action is offered for it.
 */
public abstract class AbstractLockPropertyTester extends PropertyTester {

	/**
	 * An element may be locked when it is held by a repository, nobody else locks it and the user
	 * has not locked it explicitly yet. Recursively, this holds for the element or one of its
	 * contents, and nobody else locks any of them.
	 * 
	 * @param element
	 *            the element
	 * @param lockRecursively
	 *            whether the lock would take the contents too
	 * @return true if the element can be locked
	 */
	protected boolean canLock(EObject element, boolean lockRecursively) {
		if (element == null || !CDOViewpointUtil.getCDOObject(element).some()
				|| CDOLockManager.INSTANCE.isLockedByOthers(element)) {
			return false;
		}
		boolean somethingToLock = !CDOLockManager.INSTANCE.isExplicitlyLockedByMe(element);
		if (lockRecursively) {
			for (Iterator<EObject> contents = element.eAllContents(); contents.hasNext();) {
				EObject content = contents.next();
				if (CDOLockManager.INSTANCE.isLockedByOthers(content)) {
					return false;
				}
				somethingToLock = somethingToLock || !CDOLockManager.INSTANCE.isExplicitlyLockedByMe(content);
			}
		}
		return somethingToLock;
	}
}
