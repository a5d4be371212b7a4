// Stand-in for the modelling platform's PermissionAuthorityRegistry (host program, not published):
// the permission authority of each resource set. An authority registered for a resource set is
// handed out wrapped in a ReadOnlyWrapperPermissionAuthority; a resource set with none gets a
// wrapped AbstractPermissionAuthority (every element unlocked) of its own.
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

	/** Makes the authority decide for the resource set (replacing its previous one). */
	public synchronized void registerPermissionAuthority(ResourceSet resourceSet, IPermissionAuthority authority) {
		authorities.put(resourceSet, authority instanceof ReadOnlyWrapperPermissionAuthority ? authority
				: new ReadOnlyWrapperPermissionAuthority(authority));
	}

	public synchronized void unregisterPermissionAuthority(ResourceSet resourceSet) {
		authorities.remove(resourceSet);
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
