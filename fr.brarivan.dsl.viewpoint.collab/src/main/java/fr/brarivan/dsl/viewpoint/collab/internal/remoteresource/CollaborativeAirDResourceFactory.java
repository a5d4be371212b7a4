/*
 * Plugged into EMF's resource factory lookup, it answers every URI with a new
 * CollaborativeAirDResourceImpl and never reuses an earlier resource.
 */
package fr.brarivan.dsl.viewpoint.collab.internal.remoteresource;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/**
 * Creates the representations files of collaborative sessions.
 */
public class CollaborativeAirDResourceFactory extends ResourceFactoryImpl {

	@Override
	public Resource createResource(final URI uri) {
		return new CollaborativeAirDResourceImpl(uri);
	}
}
