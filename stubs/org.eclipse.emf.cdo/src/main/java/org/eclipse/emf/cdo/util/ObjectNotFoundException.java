// Stand-in for CDO's ObjectNotFoundException (not served on Maven Central): no object of that id in the repository or view.
package org.eclipse.emf.cdo.util;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.util.CDOException;

public class ObjectNotFoundException extends CDOException {
	private static final long serialVersionUID = 1L;

	private final CDOID id;

	public ObjectNotFoundException(CDOID id) {
		super("Object " + id + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
		this.id = id;
	}

	public CDOID getID() {
		return id;
	}
}
