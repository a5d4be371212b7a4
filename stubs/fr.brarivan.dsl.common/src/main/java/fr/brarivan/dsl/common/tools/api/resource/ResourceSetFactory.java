// Stand-in for the modelling platform's ResourceSetFactory (host program, not published): makes the
// resource set of a new session.
package fr.brarivan.dsl.common.tools.api.resource;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

public class ResourceSetFactory {

	public static ResourceSetFactory createFactory() {
		return new ResourceSetFactory();
	}

	/** A new, empty resource set for the session whose file is at the URI. */
	public ResourceSet createResourceSet(URI sessionResourceURI) {
		return new ResourceSetImpl();
	}
}
