package fr.brarivan.traceability.core.internal;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * Metamodels known to the traceability views: the packages of the global EMF registry, plus the
 * packages of the workspace ".ecore" files registered here, under their nsURI and under the
 * workspace path of their file.
 */
public final class TraceabilityPackageRegistry {

	/** The single instance. */
	public static final TraceabilityPackageRegistry INSTANCE = new TraceabilityPackageRegistry();

	/** Own registrations; unknown keys are looked up in the global registry. */
	private final EPackage.Registry registry = new EPackageRegistryImpl(EPackage.Registry.INSTANCE);

	private final ResourceSet resourceSet = new ResourceSetImpl();

	private TraceabilityPackageRegistry() {
		resourceSet.setPackageRegistry(registry);
	}

	/**
	 * Returns the keys known here: the nsURIs of the global registry, and the nsURIs and paths
	 * registered through {@link #registerEcorePackages(String)}.
	 * 
	 * @return the keys, sorted.
	 */
	public synchronized Set<String> keySet() {
		Set<String> keys = new TreeSet<String>(EPackage.Registry.INSTANCE.keySet());
		keys.addAll(registry.keySet());
		return keys;
	}

	/**
	 * Loads (again) the ".ecore" file at the given workspace path and registers its packages, each
	 * under its nsURI, and the first root package also under the path.
	 * 
	 * @param workspacePath
	 *            the full path of the file in the workspace, e.g. "/project/model/my.ecore".
	 * @return the nsURI of the first root package, or null when the file holds no package or cannot
	 *         be loaded.
	 */
	public synchronized String registerEcorePackages(String workspacePath) {
		URI uri = URI.createPlatformResourceURI(workspacePath, true);
		Resource resource = resourceSet.getResource(uri, false);
		if (resource != null) {
			resource.unload();
			resourceSet.getResources().remove(resource);
		}
		try {
			resource = resourceSet.getResource(uri, true);
		} catch (RuntimeException e) {
			// EMF wraps load failures in runtime exceptions
			TraceabilityCorePlugin.log(new IllegalStateException(
					TraceabilityCoreMessages.getString("TraceabilityPackageRegistry.LoadFailed", workspacePath), e), false); //$NON-NLS-1$
			resource = resourceSet.getResource(uri, false);
			if (resource != null) {
				resourceSet.getResources().remove(resource);
			}
			return null;
		}
		String result = null;
		for (EObject root : resource.getContents()) {
			if (root instanceof EPackage) {
				EPackage ePackage = (EPackage)root;
				if (result == null && ePackage.getNsURI() != null) {
					result = ePackage.getNsURI();
					registry.put(workspacePath, ePackage);
				}
				register(ePackage);
			}
		}
		return result;
	}

	private void register(EPackage ePackage) {
		if (ePackage.getNsURI() != null) {
			registry.put(ePackage.getNsURI(), ePackage);
		}
		for (EPackage subPackage : ePackage.getESubpackages()) {
			register(subPackage);
		}
	}

	/**
	 * Returns the package registered under the given key (nsURI or workspace path), looking in the
	 * global registry for keys not registered here.
	 * 
	 * @param key
	 *            the key.
	 * @return the package, or null.
	 */
	public synchronized EPackage getEPackage(String key) {
		return registry.getEPackage(key);
	}
}
