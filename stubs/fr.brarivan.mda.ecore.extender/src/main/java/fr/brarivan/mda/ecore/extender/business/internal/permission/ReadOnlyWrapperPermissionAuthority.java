// Stand-in for the modelling platform's ReadOnlyWrapperPermissionAuthority (host program, not
// published): asks the wrapped authority, except that elements of a resource its editing domain
// marks read-only are reported locked by another. The listeners it is given follow the wrapped
// authority when that one is replaced.
package fr.brarivan.mda.ecore.extender.business.internal.permission;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;

import fr.brarivan.mda.ecore.extender.business.api.permission.IAuthorityListener;
import fr.brarivan.mda.ecore.extender.business.api.permission.IPermissionAuthority;
import fr.brarivan.mda.ecore.extender.business.api.permission.LockStatus;

public class ReadOnlyWrapperPermissionAuthority implements IPermissionAuthority {

	private final List<IAuthorityListener> listeners = new CopyOnWriteArrayList<IAuthorityListener>();

	private volatile IPermissionAuthority wrappedAuthority;

	public ReadOnlyWrapperPermissionAuthority(IPermissionAuthority wrappedAuthority) {
		this.wrappedAuthority = wrappedAuthority;
	}

	public IPermissionAuthority getWrappedAuthority() {
		return wrappedAuthority;
	}

	/** Wraps another authority; the listeners move to it. */
	public synchronized void setWrappedAuthority(IPermissionAuthority authority) {
		for (IAuthorityListener listener : listeners) {
			wrappedAuthority.removeAuthorityListener(listener);
			authority.addAuthorityListener(listener);
		}
		wrappedAuthority = authority;
	}

	public LockStatus getLockStatus(EObject element) {
		if (isInReadOnlyResource(element)) {
			return LockStatus.LOCKED_BY_OTHER;
		}
		return wrappedAuthority.getLockStatus(element);
	}

	private boolean isInReadOnlyResource(EObject element) {
		Resource resource = element == null ? null : element.eResource();
		if (resource == null) {
			return false;
		}
		EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(element);
		if (domain instanceof AdapterFactoryEditingDomain
				&& ((AdapterFactoryEditingDomain) domain).getResourceToReadOnlyMap() != null) {
			return Boolean.TRUE.equals(((AdapterFactoryEditingDomain) domain).getResourceToReadOnlyMap().get(resource));
		}
		return false;
	}

	public void notifyLock(Collection<? extends EObject> elements) {
		wrappedAuthority.notifyLock(elements);
	}

	public void notifyUnlock(Collection<? extends EObject> elements) {
		wrappedAuthority.notifyUnlock(elements);
	}

	public synchronized void addAuthorityListener(IAuthorityListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		wrappedAuthority.addAuthorityListener(listener);
	}

	public synchronized void removeAuthorityListener(IAuthorityListener listener) {
		listeners.remove(listener);
		wrappedAuthority.removeAuthorityListener(listener);
	}
}
