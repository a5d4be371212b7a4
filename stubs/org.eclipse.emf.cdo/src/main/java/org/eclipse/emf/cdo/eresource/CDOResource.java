// Stand-in for CDO's CDOResource (not served on Maven Central): an EMF resource stored in the repository.
package org.eclipse.emf.cdo.eresource;

import org.eclipse.emf.ecore.resource.Resource;

public interface CDOResource extends CDOResourceNode, Resource {
}
