/*
 * Works out the lock status to show for tables and table elements, and picks the icons that
 * display it. One method asks the permission authority registered for a table or table element for
 * that object's own lock status. Another asks the authority of the object's semantic target. Any
 * other object gets NOT_LOCKED from both. Two switch methods map a status to a full lock image or
 * to an overlay image. The class keeps no state, so its methods can be called in any order.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.table.internal.lock;

import fr.brarivan.dsl.viewpoint.DSemanticDecorator;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DTable;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DTableElement;
import fr.brarivan.mda.ecore.extender.business.api.permission.IPermissionAuthority;
import fr.brarivan.mda.ecore.extender.business.api.permission.LockStatus;
import fr.brarivan.mda.ecore.extender.business.api.permission.PermissionAuthorityRegistry;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.resource.ImageDescriptor;

public class DTableLockStatusQuery {

	public LockStatus getDSemanticDecoratorLockStatus(Object element) {

		// NOT_LOCKED stays the answer for any object that is neither a DTableElement nor a DTable.
		LockStatus dSemanticDecoratorLockStatus = LockStatus.NOT_LOCKED;
		Object decorated = null;
		if (element instanceof DTableElement) {
			decorated = (DTableElement) element;
		} else if (element instanceof DTable) {
			decorated = (DTable) element;
		}

		if (decorated != null) {
			// The authority is looked up for each object, so elements of different resources may
			// be answered by different authorities.
			final IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault()
					.getPermissionAuthority((EObject) decorated);
			dSemanticDecoratorLockStatus = permissionAuthority.getLockStatus((EObject) decorated);
			// A DTableElement reported as locked by another user is considered not locked when the lock manager knows it as unlocked.
			if (LockStatus.LOCKED_BY_OTHER == dSemanticDecoratorLockStatus && decorated instanceof DTableElement
					&& CDOLockManager.INSTANCE.isUnlocked((EObject) decorated)) {
				dSemanticDecoratorLockStatus = LockStatus.NOT_LOCKED;
			}
		}

		return dSemanticDecoratorLockStatus;
	}

	public LockStatus getDSemanticDecoratorTargetLockStatus(Object element) {

		LockStatus dSemanticDecoratorTargetLockStatus = LockStatus.NOT_LOCKED;
		Object decorated = null;
		if (element instanceof DTableElement) {
			decorated = (DTableElement) element;
		} else if (element instanceof DTable) {
			decorated = (DTable) element;
		}

		if (decorated != null) {
			// The cast relies on both DTable and DTableElement being semantic decorators. The
			// status returned is the target's own, with no lock-manager override as in the
			// previous method.
			final EObject target = ((DSemanticDecorator) decorated).getTarget();
			final IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault()
					.getPermissionAuthority(target);
			dSemanticDecoratorTargetLockStatus = permissionAuthority.getLockStatus(target);
		}

		return dSemanticDecoratorTargetLockStatus;
	}

	public boolean isSemanticElement(EObject element) {
		// Anything that is not a table or table element counts as semantic, including objects of
		// unrelated types.
		boolean isSemanticElement = !isDTableOrDTableElement(element);
		return isSemanticElement;
	}

	public boolean isDTableOrDTableElement(Object element) {
		boolean isDTableOrDTableElement = element instanceof DTable || isDTableElement(element);
		return isDTableOrDTableElement;
	}

	public boolean isDTableElement(Object element) {
		boolean isDTableElement = element instanceof DTableElement;
		return isDTableElement;
	}

	public ImageDescriptor getLockImageDescriptor(LockStatus lockStatus) {
		ImageDescriptor lockImageDescriptor = null;

		// Only the two locked states yield an image; NOT_LOCKED and any other status fall to
		// default and return null, which callers take as nothing to draw.
		switch (lockStatus) {
		case LOCKED_BY_ME:
			lockImageDescriptor = IImageKeys.LOCK_BY_ME_CELL_IMAGE_DESCRIPTOR;
			break;
		case LOCKED_BY_OTHER:
			lockImageDescriptor = IImageKeys.LOCK_BY_OTHER_CELL_IMAGE_DESCRIPTOR;
			break;
		default:
			break;
		}
		return lockImageDescriptor;
	}

	public ImageDescriptor getOvrLockImageDescriptor(LockStatus lockStatus) {
		ImageDescriptor lockImageDescriptor = null;

		// Same mapping as getLockImageDescriptor, but to the overlay images that are composed over
		// an existing icon.
		switch (lockStatus) {
		case LOCKED_BY_ME:
			lockImageDescriptor = IImageKeys.LOCK_BY_ME_OVR_IMAGE_DESCRIPTOR;
			break;
		case LOCKED_BY_OTHER:
			lockImageDescriptor = IImageKeys.LOCK_BY_OTHER_OVR_IMAGE_DESCRIPTOR;
			break;
		default:
			break;
		}
		return lockImageDescriptor;
	}
}
