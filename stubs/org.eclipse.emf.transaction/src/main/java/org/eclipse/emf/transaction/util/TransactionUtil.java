// Stand-in for EMF Transaction's TransactionUtil (not served on Maven Central): finds the
// transactional editing domain that manages a resource set, resource or object.
package org.eclipse.emf.transaction.util;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public final class TransactionUtil {

	private TransactionUtil() {
	}

	/** The domain created on this resource set, or null. */
	public static TransactionalEditingDomain getEditingDomain(ResourceSet resourceSet) {
		if (resourceSet == null) {
			return null;
		}
		if (resourceSet instanceof IEditingDomainProvider) {
			EditingDomain domain = ((IEditingDomainProvider) resourceSet).getEditingDomain();
			if (domain instanceof TransactionalEditingDomain) {
				return (TransactionalEditingDomain) domain;
			}
		}
		for (Adapter adapter : resourceSet.eAdapters()) {
			if (adapter instanceof IEditingDomainProvider) {
				EditingDomain domain = ((IEditingDomainProvider) adapter).getEditingDomain();
				if (domain instanceof TransactionalEditingDomain) {
					return (TransactionalEditingDomain) domain;
				}
			}
		}
		return null;
	}

	public static TransactionalEditingDomain getEditingDomain(Resource resource) {
		return resource == null ? null : getEditingDomain(resource.getResourceSet());
	}

	public static TransactionalEditingDomain getEditingDomain(EObject eObject) {
		return eObject == null ? null : getEditingDomain(eObject.eResource());
	}

	public static TransactionalEditingDomain getEditingDomain(Object object) {
		if (object instanceof TransactionalEditingDomain) {
			return (TransactionalEditingDomain) object;
		} else if (object instanceof ResourceSet) {
			return getEditingDomain((ResourceSet) object);
		} else if (object instanceof Resource) {
			return getEditingDomain((Resource) object);
		} else if (object instanceof EObject) {
			return getEditingDomain((EObject) object);
		} else if (object instanceof IEditingDomainProvider) {
			EditingDomain domain = ((IEditingDomainProvider) object).getEditingDomain();
			return domain instanceof TransactionalEditingDomain ? (TransactionalEditingDomain) domain : null;
		}
		return null;
	}

	/** The domain itself when it implements the type (e.g. TransactionalEditingDomain.Lifecycle), else null. */
	public static <T> T getAdapter(TransactionalEditingDomain domain, Class<? extends T> adapterType) {
		if (adapterType.isInstance(domain)) {
			return adapterType.cast(domain);
		}
		return null;
	}
}
