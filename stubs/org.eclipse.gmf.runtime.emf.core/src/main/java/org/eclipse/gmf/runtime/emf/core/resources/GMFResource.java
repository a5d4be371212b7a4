// Stand-in for GMF's GMFResource (the diagram runtime's EMF layer, not served on Maven Central): an
// XMI resource whose objects have UUIDs.
package org.eclipse.gmf.runtime.emf.core.resources;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class GMFResource extends XMIResourceImpl {

	public GMFResource(URI uri) {
		super(uri);
	}

	@Override
	protected boolean useUUIDs() {
		return true;
	}
}
