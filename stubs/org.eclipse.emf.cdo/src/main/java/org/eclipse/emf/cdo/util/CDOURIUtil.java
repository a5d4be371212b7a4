// Stand-in for CDO's CDOURIUtil (not served on Maven Central): "cdo://<repository uuid>/<path>" resource URIs.
package org.eclipse.emf.cdo.util;

import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.URI;

public final class CDOURIUtil {
	public static final String PROTOCOL_NAME = "cdo"; //$NON-NLS-1$

	public static final String SEGMENT_SEPARATOR = "/"; //$NON-NLS-1$

	private CDOURIUtil() {
	}

	/** The resource path of a URI ("/a/b.model" for cdo://repo/a/b.model); the fragment and query are left out. */
	public static String extractResourcePath(URI uri) {
		StringBuilder builder = new StringBuilder();
		for (String segment : uri.segments()) {
			if (segment.length() > 0) {
				builder.append(SEGMENT_SEPARATOR).append(URI.decode(segment));
			}
		}
		return builder.length() == 0 ? SEGMENT_SEPARATOR : builder.toString();
	}

	public static URI createResourceURI(String repositoryUUID, String path) {
		StringBuilder builder = new StringBuilder(PROTOCOL_NAME).append("://").append(repositoryUUID); //$NON-NLS-1$
		for (String segment : splitPath(path)) {
			builder.append(SEGMENT_SEPARATOR).append(URI.encodeSegment(segment, false));
		}
		return URI.createURI(builder.toString());
	}

	public static URI createResourceURI(CDOView view, String path) {
		return createResourceURI(view.getSession().getRepositoryUUID(), path);
	}

	/** The names of a path, empty ones dropped ("/a//b" gives a, b). */
	public static String[] splitPath(String path) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		if (path != null) {
			for (String name : path.split(SEGMENT_SEPARATOR)) {
				if (name.length() > 0) {
					names.add(name);
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}
}
