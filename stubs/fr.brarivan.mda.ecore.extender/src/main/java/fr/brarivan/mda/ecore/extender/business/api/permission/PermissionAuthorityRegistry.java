// Stand-in for the modelling platform's PermissionAuthorityRegistry (host program, not published):
// the permission authority of each resource set, handed out as one ReadOnlyWrapperPermissionAuthority
// per resource set that wraps the registered authority, or an AbstractPermissionAuthority (every
// element unlocked) while none is registered.
package fr.brarivan.mda.ecore.extender.business.api.permission;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

import fr.brarivan.mda.ecore.extender.business.internal.permission.ReadOnlyWrapperPermissionAuthority;

public final class PermissionAuthorityRegistry {

	private static final PermissionAuthorityRegistry DEFAULT = new PermissionAuthorityRegistry();

	private final Map<ResourceSet, IPermissionAuthority> authorities = new WeakHashMap<ResourceSet, IPermissionAuthority>();

	/** The authority of elements outside any resource set. */
	private final IPermissionAuthority detachedAuthority = new ReadOnlyWrapperPermissionAuthority(
			new AbstractPermissionAuthority());

	private PermissionAuthorityRegistry() {
	}

	public static PermissionAuthorityRegistry getDefault() {
		return DEFAULT;
	}

	/**
	 * Makes the authority decide for the resource set, in place of its previous one: the wrapper
	 * handed out for the resource set stays the same and keeps its listeners.
	 */
	public synchronized void registerPermissionAuthority(ResourceSet resourceSet, IPermissionAuthority authority) {
		IPermissionAuthority wrapper = authorities.get(resourceSet);
		if (wrapper instanceof ReadOnlyWrapperPermissionAuthority) {
			((ReadOnlyWrapperPermissionAuthority) wrapper).setWrappedAuthority(authority);
		} else {
			authorities.put(resourceSet, new ReadOnlyWrapperPermissionAuthority(authority));
		}
	}

	public synchronized IPermissionAuthority getPermissionAuthority(ResourceSet resourceSet) {
		if (resourceSet == null) {
			return detachedAuthority;
		}
		IPermissionAuthority authority = authorities.get(resourceSet);
		if (authority == null) {
			authority = new ReadOnlyWrapperPermissionAuthority(new AbstractPermissionAuthority());
			authorities.put(resourceSet, authority);
		}
		return authority;
	}

	public IPermissionAuthority getPermissionAuthority(EObject element) {
		Resource resource = element == null ? null : element.eResource();
		return getPermissionAuthority(resource == null ? null : resource.getResourceSet());
	}
}
