// Stand-in for the modelling platform's ReadOnlyWrapperPermissionAuthority (host program, not
// published): asks the wrapped authority, except that elements of a resource its editing domain
// marks read-only are reported locked by another.
package fr.brarivan.mda.ecore.extender.business.internal.permission;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;

import fr.brarivan.mda.ecore.extender.business.api.permission.IAuthorityListener;
import fr.brarivan.mda.ecore.extender.business.api.permission.IPermissionAuthority;
import fr.brarivan.mda.ecore.extender.business.api.permission.LockStatus;

public class ReadOnlyWrapperPermissionAuthority implements IPermissionAuthority {

	private final IPermissionAuthority wrappedAuthority;

	public ReadOnlyWrapperPermissionAuthority(IPermissionAuthority wrappedAuthority) {
		this.wrappedAuthority = wrappedAuthority;
	}

	public IPermissionAuthority getWrappedAuthority() {
		return wrappedAuthority;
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

	public void addAuthorityListener(IAuthorityListener listener) {
		wrappedAuthority.addAuthorityListener(listener);
	}

	public void removeAuthorityListener(IAuthorityListener listener) {
		wrappedAuthority.removeAuthorityListener(listener);
	}
}
