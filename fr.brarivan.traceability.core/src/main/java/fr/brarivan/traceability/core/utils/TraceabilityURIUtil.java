package fr.brarivan.traceability.core.utils;

import fr.brarivan.traceability.core.internal.TraceabilityCorePlugin;
import fr.brarivan.traceability.core.resources.ResourcesUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Traceability URIs: "&lt;path&gt;::U::&lt;fragment&gt;" names an EObject, "&lt;path&gt;::R::&lt;b&gt;,&lt;e&gt;" a
 * region of a text. Paths are stored encoded: the workspace location and the install location are
 * replaced by the tags of {@link ITraceabilityConstants}.
 */
public final class TraceabilityURIUtil {

	/** Separates the path of an EObject URI from its fragment. */
	private static final String EOBJECT_SEPARATOR = "::U::"; //$NON-NLS-1$

	/** Separates the path of a region URI from its region. */
	private static final String REGION_SEPARATOR = "::R::"; //$NON-NLS-1$

	private static final String PLATFORM_SCHEME = "platform:"; //$NON-NLS-1$

	private TraceabilityURIUtil() {
		// prevents instantiation.
	}

	/**
	 * Replaces the workspace location or the install location at the start of an absolute path by its
	 * tag: "&lt;workspace&gt;/P/a.xmi" gives "WORKSPACE_LOCATION/P/a.xmi". Other paths are returned
	 * unchanged.
	 * 
	 * @param absolutePath
	 *            the absolute path.
	 * @return the encoded path.
	 */
	public static String encodeAbsolutePath(String absolutePath) {
		if (absolutePath == null) {
			return null;
		}
		String result = encode(absolutePath, getWorkspaceLocation(), ITraceabilityConstants.URI_WORKSPACE_LOCATION_TAG);
		if (result == null) {
			result = encode(absolutePath, getInstallLocation(), ITraceabilityConstants.URI_INSTALL_LOCATION_TAG);
		}
		if (result == null) {
			result = absolutePath;
		}
		return result;
	}

	private static String encode(String path, String location, String tag) {
		if (location != null) {
			// a device path may carry a leading slash: "/C:/ws/P/a" for the location "C:/ws"
			for (String prefix : new String[] {location, '/' + location, }) {
				if (path.equals(prefix) || path.startsWith(prefix + '/')) {
					return tag + path.substring(prefix.length());
				}
			}
		}
		return null;
	}

	/**
	 * Replaces the tag at the start of an encoded path by its location: the inverse of
	 * {@link #encodeAbsolutePath(String)}. Other paths are returned unchanged.
	 * 
	 * @param encodedPath
	 *            the encoded path.
	 * @return the absolute path.
	 */
	public static String decodeAbsolutePath(String encodedPath) {
		if (encodedPath == null) {
			return null;
		}
		String result = encodedPath;
		if (encodedPath.startsWith(ITraceabilityConstants.URI_WORKSPACE_LOCATION_TAG)) {
			result = getWorkspaceLocation()
					+ encodedPath.substring(ITraceabilityConstants.URI_WORKSPACE_LOCATION_TAG.length());
		} else if (encodedPath.startsWith(ITraceabilityConstants.URI_INSTALL_LOCATION_TAG)
				&& getInstallLocation() != null) {
			result = getInstallLocation()
					+ encodedPath.substring(ITraceabilityConstants.URI_INSTALL_LOCATION_TAG.length());
		}
		return result;
	}

	/**
	 * Turns an encoded path into the full path of its workspace resource, as "/P/a.xmi": the
	 * workspace tag is dropped; other locations inside a project are looked up. Paths outside the
	 * workspace are only decoded.
	 * 
	 * @param encodedPath
	 *            the encoded path.
	 * @return the path relative to the workspace root, or the decoded path.
	 */
	public static String decodeRelativePathFromAbsolutePath(String encodedPath) {
		if (encodedPath == null) {
			return null;
		}
		if (encodedPath.startsWith(ITraceabilityConstants.URI_WORKSPACE_LOCATION_TAG)) {
			return encodedPath.substring(ITraceabilityConstants.URI_WORKSPACE_LOCATION_TAG.length());
		}
		String decoded = decodeAbsolutePath(encodedPath);
		IPath location = new Path(decoded);
		boolean drivePath = location.getDevice() != null && location.getDevice().length() == 2;
		if ((!decoded.contains(":/") || drivePath) && location.isAbsolute()) { //$NON-NLS-1$
			// a resource of a project located outside of the workspace root
			IFile file = getWorkspaceRoot().getFileForLocation(location);
			if (file != null) {
				return file.getFullPath().toString();
			}
		}
		return decoded;
	}

	/**
	 * Gives the platform URI form of a URI path: "/resource/P/a" gives "platform:/resource/P/a" and
	 * "/plugin/b/a" gives "platform:/plugin/b/a". Other paths are returned unchanged.
	 * 
	 * @param path
	 *            the path.
	 * @return the platform URI, or the path.
	 */
	public static String asPlatformSchemePath(String path) {
		if (path != null && (path.startsWith("/resource/") || path.startsWith("/plugin/"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return PLATFORM_SCHEME + path;
		}
		return path;
	}

	/**
	 * Returns the path of an EObject URI "&lt;path&gt;::U::&lt;fragment&gt;".
	 * 
	 * @param fullURI
	 *            the URI.
	 * @return the path, or null when the URI is no EObject URI.
	 */
	public static String getModelPathFromFullURI(String fullURI) {
		return before(fullURI, EOBJECT_SEPARATOR);
	}

	/**
	 * Returns the fragment of an EObject URI "&lt;path&gt;::U::&lt;fragment&gt;".
	 * 
	 * @param fullURI
	 *            the URI.
	 * @return the fragment, or null when the URI is no EObject URI.
	 */
	public static String getFragmentFromFullURI(String fullURI) {
		if (fullURI == null || fullURI.indexOf(EOBJECT_SEPARATOR) == -1) {
			return null;
		}
		return fullURI.substring(fullURI.indexOf(EOBJECT_SEPARATOR) + EOBJECT_SEPARATOR.length());
	}

	/**
	 * Returns the path of a region URI "&lt;path&gt;::R::&lt;b&gt;,&lt;e&gt;"; a URI with no region is its
	 * own path.
	 * 
	 * @param uri
	 *            the URI.
	 * @return the path.
	 */
	public static String getPathFromURI(String uri) {
		String path = before(uri, REGION_SEPARATOR);
		if (path == null) {
			path = uri;
		}
		return path;
	}

	private static String before(String uri, String separator) {
		if (uri == null || uri.indexOf(separator) == -1) {
			return null;
		}
		return uri.substring(0, uri.indexOf(separator));
	}

	/**
	 * Returns the region of a region URI "&lt;path&gt;::R::&lt;b&gt;,&lt;e&gt;".
	 * 
	 * @param uri
	 *            the URI.
	 * @return the region, or {@link Region#NOT_FOUND} when the URI holds no well-formed region.
	 */
	public static Region getPositionFromURI(String uri) {
		if (uri == null || uri.indexOf(REGION_SEPARATOR) == -1) {
			return Region.NOT_FOUND;
		}
		String position = uri.substring(uri.indexOf(REGION_SEPARATOR) + REGION_SEPARATOR.length());
		int separator = position.indexOf(ITraceabilityConstants.REGION_SEPARATOR);
		if (separator == -1) {
			return Region.NOT_FOUND;
		}
		try {
			return new Region(Integer.parseInt(position.substring(0, separator).trim()), Integer.parseInt(position
					.substring(separator + 1).trim()));
		} catch (NumberFormatException e) {
			return Region.NOT_FOUND;
		}
	}

	/**
	 * Returns the EObject URI of an object: the encoded location of its model (or the model URI when
	 * it is no file), "::U::" and its fragment in the model.
	 * 
	 * @param eObject
	 *            the object.
	 * @return its URI, or null when it belongs to no resource.
	 */
	public static String getFullURI(EObject eObject) {
		if (eObject == null || eObject.eResource() == null) {
			return null;
		}
		Resource resource = eObject.eResource();
		String modelPath = null;
		IFile file = ResourcesUtil.findIFile(resource);
		if (file != null && file.getLocation() != null) {
			modelPath = file.getLocation().toString();
		} else if (resource.getURI().isFile()) {
			modelPath = new Path(resource.getURI().toFileString()).toString();
		} else {
			modelPath = resource.getURI().toString();
		}
		return encodeAbsolutePath(modelPath) + EOBJECT_SEPARATOR + resource.getURIFragment(eObject);
	}

	/**
	 * Returns the file of the file system behind a generator URI (encoded path, platform URI or file
	 * URI, with or without a region).
	 * 
	 * @param generatorURI
	 *            the URI.
	 * @return the existing file, or null when the URI cannot be resolved to one.
	 */
	public static File getFileFromURI(String generatorURI) {
		String path = decodeAbsolutePath(getPathFromURI(generatorURI));
		if (path == null) {
			return null;
		}
		File file = null;
		if (path.startsWith(PLATFORM_SCHEME) || path.startsWith("file:")) { //$NON-NLS-1$
			URI uri = URI.createURI(path);
			Object resolved = null;
			if (uri.isFile()) {
				resolved = new File(uri.toFileString());
			} else {
				resolved = getIFileXorIOFile(uri);
			}
			if (resolved instanceof IFile && ((IFile)resolved).getLocation() != null) {
				file = ((IFile)resolved).getLocation().toFile();
			} else if (resolved instanceof File) {
				file = (File)resolved;
			}
		} else {
			file = new File(path);
		}
		if (file != null && file.exists()) {
			return file;
		}
		return null;
	}

	/**
	 * Resolves a platform URI: a workspace file for "platform:/resource" and for a "platform:/plugin"
	 * URI whose plug-in is a workspace project, a file of the file system for a plug-in of the
	 * running platform (extracted from its jar when needed).
	 * 
	 * @param platformURI
	 *            the URI.
	 * @return an existing {@link IFile}, a {@link File}, or null.
	 */
	public static Object getIFileXorIOFile(URI platformURI) {
		if (platformURI == null || !platformURI.isPlatform() || platformURI.segmentCount() < 2) {
			return null;
		}
		IFile file = getWorkspaceRoot().getFile(
				new Path(URI.decode(platformURI.path())).removeFirstSegments(1).makeAbsolute());
		if (file.exists()) {
			return file;
		}
		if (platformURI.isPlatformPlugin()) {
			Bundle bundle = Platform.getBundle(platformURI.segment(1));
			if (bundle != null) {
				String entryPath = new Path(URI.decode(platformURI.path())).removeFirstSegments(2).toString();
				URL entry = bundle.getEntry(entryPath);
				if (entry != null) {
					try {
						File ioFile = new File(FileLocator.toFileURL(entry).getPath());
						if (ioFile.exists()) {
							return ioFile;
						}
					} catch (IOException e) {
						TraceabilityCorePlugin.log(e, false);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Turns the URI of a file of a plug-in ("platform:/plugin/b/f", "platform:/resource/b/f", a jar or
	 * file URI inside a plug-in of the running platform, "bundleentry://id/f") into its path
	 * "/b/f" starting with the plug-in name.
	 * 
	 * @param uri
	 *            the URI.
	 * @return the path starting with the plug-in name, or the URI unchanged when no plug-in holds it.
	 */
	public static String resolveInBundles(String uri) {
		if (uri == null) {
			return null;
		}
		URI emfURI = URI.createURI(uri);
		if (emfURI.isPlatform()) {
			return new Path(URI.decode(emfURI.path())).removeFirstSegments(1).makeAbsolute().toString();
		}
		BundleContext context = getContext();
		if (context == null) {
			return uri;
		}
		if ("bundleentry".equals(emfURI.scheme()) || "bundleresource".equals(emfURI.scheme())) { //$NON-NLS-1$ //$NON-NLS-2$
			// the authority is "<bundle id>.<framework>"
			String authority = emfURI.authority();
			try {
				Bundle bundle = context.getBundle(Long.parseLong(authority.substring(0, authority.indexOf('.'))));
				if (bundle != null) {
					return '/' + bundle.getSymbolicName() + URI.decode(emfURI.path());
				}
			} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
				return uri;
			}
			return uri;
		}
		// jar:file:/x/b_1.0.jar!/f or file:/x/b_1.0/f
		String location = uri;
		String inBundle = null;
		if (location.startsWith("jar:")) { //$NON-NLS-1$
			int separator = location.indexOf("!/"); //$NON-NLS-1$
			if (separator == -1) {
				return uri;
			}
			inBundle = location.substring(separator + 1);
			location = location.substring("jar:".length(), separator); //$NON-NLS-1$
		}
		URI locationURI = URI.createURI(location);
		if (!locationURI.isFile()) {
			return uri;
		}
		IPath filePath = new Path(locationURI.toFileString());
		for (Bundle bundle : context.getBundles()) {
			IPath bundlePath = getBundlePath(bundle);
			if (bundlePath != null && bundlePath.isPrefixOf(filePath)) {
				String rest = filePath.removeFirstSegments(bundlePath.segmentCount()).makeAbsolute().toString();
				if (inBundle != null) {
					rest = inBundle;
				}
				return '/' + bundle.getSymbolicName() + rest;
			}
		}
		return uri;
	}

	private static IPath getBundlePath(Bundle bundle) {
		try {
			return new Path(FileLocator.getBundleFile(bundle).getAbsolutePath());
		} catch (IOException | RuntimeException e) {
			// a bundle with no file of its own (the system bundle, an uninstalled one)
			return null;
		}
	}

	private static BundleContext getContext() {
		Bundle bundle = FrameworkUtil.getBundle(TraceabilityURIUtil.class);
		if (bundle == null) {
			return null;
		}
		return bundle.getBundleContext();
	}

	private static String getWorkspaceLocation() {
		return getWorkspaceRoot().getLocation().toString();
	}

	private static String getInstallLocation() {
		if (Platform.getInstallLocation() == null || Platform.getInstallLocation().getURL() == null) {
			return null;
		}
		return new Path(new File(Platform.getInstallLocation().getURL().getPath()).getAbsolutePath())
				.removeTrailingSeparator().toString();
	}

	private static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
}
