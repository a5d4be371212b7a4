package fr.brarivan.dsl.viewpoint.collab.internal.remoteresource;

import org.eclipse.emf.common.util.URI;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResource;

/**
 * The representations file of a collaborative session: a GMF resource, so its elements keep XMI
 * ids, which the import into a repository saves in a <code>.xmiids</code> side resource.
 */
public class CollaborativeAirDResourceImpl extends GMFResource {

	/**
	 * Constructor.
	 * 
	 * @param uri
	 *            the URI of the file
	 */
	public CollaborativeAirDResourceImpl(final URI uri) {
		super(uri);
	}
}
