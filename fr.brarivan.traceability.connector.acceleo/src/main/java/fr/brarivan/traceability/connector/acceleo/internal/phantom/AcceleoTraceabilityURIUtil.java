package fr.brarivan.traceability.connector.acceleo.internal.phantom;

import fr.brarivan.traceability.core.internal.TraceabilityCorePlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.acceleo.common.internal.utils.workspace.AcceleoWorkspaceUtil;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

/**
 * Utils class.
 * 
 */
public final class AcceleoTraceabilityURIUtil {

	/**
	 * Hidden constructor for utils class.
	 */
	private AcceleoTraceabilityURIUtil() {
		// nothing to do
	}

	/**
	 * Resolves the matching address of the give MTL file (lookin for a potentially compiled
	 * version).
	 * 
	 * @param file
	 *            file wherein to resolve the link.
	 * @return the matching address of the give MTL file (lookin for a potentially compiled
	 *         version).
	 */
	public static String resolveMatchingMTLInBundles(final String file) {
		// The first segment is taken as the bundle or project name and the last as the file name,
		// so only the folder between them is searched. For example, "/org.foo/bin/gen/main.emtl"
		// searches "bin/gen".
		final IPath path = new Path(file);
		IPath pathToLookFor = new Path(file);
		pathToLookFor = pathToLookFor.removeFirstSegments(1);
		pathToLookFor = pathToLookFor.removeLastSegments(1);

		String fileName = path.lastSegment();
		// A compiled "main.emtl" is looked up as its source "main.mtl".
		if (fileName.endsWith("emtl")) { //$NON-NLS-1$
			fileName = fileName.substring(0, fileName.length() - "emtl".length()); //$NON-NLS-1$
			fileName += "mtl"; //$NON-NLS-1$
		}

		// Every segment is tried as a bundle name. Only the first bundle of each name is searched,
		// and the first matching entry wins.
		for (String segment : path.segments()) {

			final Bundle[] bundles = AcceleoWorkspaceUtil.getBundles(segment);
			if (bundles != null && bundles.length > 0) {
				final Bundle bundle = bundles[0];
				final Enumeration<?> entries = bundle.findEntries(pathToLookFor.toString(),
						fileName, true);
				if (entries != null && entries.hasMoreElements()) {
					final Object nextElement = entries.nextElement();
					if (nextElement instanceof URL) {
						final URL nextUrl = (URL)nextElement;
						return segment + nextUrl.getPath().toString();
					}
				}
			}
		}

		// With no match, the input path comes back unchanged.
		return file;
	}

	/**
	 * Converts an URL into an absolute path.
	 * 
	 * @param url
	 *            url to convert into an absolute path.
	 * @return the absolute path of the given url.
	 */
	@SuppressWarnings("unused")
	private static String convertToAbsolutePath(final URL url) {
		final URL myUrl;
		try {
			myUrl = FileLocator.toFileURL(url);
			final File file = new File(myUrl.getFile());
			final IPath path = new Path(file.getAbsolutePath());
			return path.toString();
		} catch (IOException e) {
			TraceabilityCorePlugin.log(e, true);
		}
		return null;
	}

}
