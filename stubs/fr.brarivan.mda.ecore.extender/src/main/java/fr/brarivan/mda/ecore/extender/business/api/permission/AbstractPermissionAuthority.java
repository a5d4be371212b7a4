// Stand-in for the modelling platform's base permission authority (host program, not published):
// keeps the listeners and relays lock notices to them. Used as is (every element unlocked) when no
// authority is registered for a resource set.
package fr.brarivan.mda.ecore.extender.business.api.permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.ecore.EObject;

public class AbstractPermissionAuthority implements IPermissionAuthority {

	private final List<IAuthorityListener> listeners = new CopyOnWriteArrayList<IAuthorityListener>();

	public LockStatus getLockStatus(EObject element) {
		return LockStatus.NOT_LOCKED;
	}

	public void notifyLock(Collection<? extends EObject> elements) {
		Collection<EObject> locked = Collections.unmodifiableCollection(new ArrayList<EObject>(elements));
		for (IAuthorityListener listener : listeners) {
			listener.notifyIsLocked(locked);
		}
	}

	public void notifyUnlock(Collection<? extends EObject> elements) {
		Collection<EObject> released = Collections.unmodifiableCollection(new ArrayList<EObject>(elements));
		for (IAuthorityListener listener : listeners) {
			listener.notifyIsReleased(released);
		}
	}

	public void addAuthorityListener(IAuthorityListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAuthorityListener(IAuthorityListener listener) {
		listeners.remove(listener);
	}
}
