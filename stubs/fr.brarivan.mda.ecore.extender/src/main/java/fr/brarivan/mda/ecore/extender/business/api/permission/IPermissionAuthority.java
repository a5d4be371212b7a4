// Stand-in for the modelling platform's IPermissionAuthority (host program, not published): decides
// the lock status of the model elements of a resource set and relays lock notices to its listeners.
package fr.brarivan.mda.ecore.extender.business.api.permission;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

public interface IPermissionAuthority {

	LockStatus getLockStatus(EObject element);

	/** The elements were locked: the listeners are told. */
	void notifyLock(Collection<? extends EObject> elements);

	/** The elements were released: the listeners are told. */
	void notifyUnlock(Collection<? extends EObject> elements);

	void addAuthorityListener(IAuthorityListener listener);

	void removeAuthorityListener(IAuthorityListener listener);
}
