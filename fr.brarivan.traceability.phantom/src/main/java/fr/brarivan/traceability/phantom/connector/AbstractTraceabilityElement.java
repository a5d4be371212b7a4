package fr.brarivan.traceability.phantom.connector;

import com.google.common.collect.Multimap;

import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.data.LocationCacheMap;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityGeneratorPhantomProvider;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityInputPhantomProvider;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Base for traceability elements. The encoded paths and URI fragments are cached per instance, so
 * separate instances do not share entries.
 */
public abstract class AbstractTraceabilityElement implements ITraceabilityElement {

	/**
	 * Weak keys let an entry go once its IFile is no longer referenced elsewhere. Access is not
	 * synchronized.
	 */
	private Map<IFile, String> fileEncodedPaths = new WeakHashMap<IFile, String>();

	private Map<EObject, String> eObjectURIFragments = new WeakHashMap<EObject, String>();

	/**
	 * {@inheritDoc} .
	 */
	public abstract Object getContent();

	/**
	 * {@inheritDoc} .
	 */
	public abstract Object getInOutMapping();

	/**
	 * {@inheritDoc} .
	 */
	public abstract Object getGeneratorOutMapping();

	/**
	 * Compute the encoded reference from an IFile.
	 * @param file
	 *            the IFile
	 * @return an encoded reference to the path of the IFile
	 */
	protected String encodedID(final IFile file) {
		// A null or inaccessible file gives null rather than an exception.
		if (file != null && file.isAccessible()) {
			return getResourceEncodedPath(file);
		}
		return null;
	}

	/**
	 * Compute the encoded reference from a File, using its absolute path.
	 * @param file
	 *            the Java File
	 * @return an encoded reference to the path of the File.
	 */
	protected String encodedID(final File file) {
		// A relative File is resolved against the JVM working directory before encoding.
		final String location = file.getAbsolutePath();
		return TraceabilityURIUtil.encodeAbsolutePath(location);
	}

	/**
	 * Compute the encoded reference from an EMF Resource.
	 * @param resource
	 *            the EMF Resource
	 * @return an encoded reference to the path of the Resource.
	 */
	protected String encodedID(final Resource resource) {

		String encodedID = null;

		// Workspace files take the cached IFile encoding. Other resources fall back to their
		// decoded URI path.
		final IFile file = getIFileFromResource(resource);
		if (file != null) {
			encodedID = encodedID(file);
		} else {
			// We couldn't find a corresponding file:
			// decode the URI, then encode its path
			encodedID = URI.createURI(URI.decode(resource.getURI().toString())).path();
			// Here the path is encoded before the platform-scheme conversion, the reverse of the
			// order in encodedID(String).
			encodedID = TraceabilityURIUtil.encodeAbsolutePath(encodedID);

			encodedID = TraceabilityURIUtil.asPlatformSchemePath(encodedID);
		}
		return encodedID;
	}

	/**
	 * Compute the encoded reference from a file path, this path must be pointing to a IFile path.
	 * @param fileLocation
	 *            the file path.
	 * @return an encoded path to the file identified through the file path.
	 */
	protected String encodedID(final String fileLocation) {
		String encodedLocation = fileLocation;

		// Split the location into its device and path parts
		final URI modelURI = URI.createURI(encodedLocation);

		// Device and path are rejoined so the lookup key matches how LocationCacheMap stores file
		// locations.
		final IPath modelPath = new Path(modelURI.device(), modelURI.path());
		final IFile model = LocationCacheMap.getDefault().get(modelPath);
		// If the location is unknown to the cache or the file is inaccessible, the raw location is
		// converted and encoded instead.
		if (model != null && model.isAccessible()) {
			encodedLocation = getResourceEncodedPath(model);
		} else {
			encodedLocation = TraceabilityURIUtil.asPlatformSchemePath(encodedLocation);
			encodedLocation = TraceabilityURIUtil.encodeAbsolutePath(encodedLocation);
		}

		return encodedLocation;
	}

	/**
	 * Retrieve the associated IFile from the Resource.
	 * @param resource
	 *            the EMF Resource
	 * @return the associated IFile.
	 */
	protected IFile getIFileFromResource(final Resource resource) {
		IFile file = null;
		// Re-parsing the decoded string turns escapes such as %20 into literal characters before
		// the path is matched against the workspace.
		URI uri = URI.createURI(URI.decode(resource.getURI().toString()));
		if ("cdo".equals(uri.scheme())) {
			file = getIFileFromCDO(uri);
		} else {
			// devicePath is null when the URI has no hierarchical path, and then no file is
			// returned.
			final String path = uri.devicePath();
			if (path != null) {
				file = getIFileFromResourcePath(path);
			}
		}
		return file;
	}

	private IFile getIFileFromResourcePath(final String resourcePath) {
		String path = resourcePath;
		IFile file = null;

		// First eliminate the schema "/resource"
		if (path.startsWith("/resource")) {
			path = path.substring("/resource".length());
		}

		// Let's prepare to eliminate the beginning of the path if needed.
		String extPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
		// Remove the workspace location.
		if (path.startsWith(extPath)) {
			path = path.substring(extPath.length());
		} else {
			// Remove the workspace location prefixed with /
			extPath = new StringBuilder("/").append(extPath).toString();
			// Covers device paths such as /C:/ws/P/a.txt, where the workspace location C:/ws lacks
			// the leading slash.
			int index = path.indexOf(extPath);

			if (index != -1) {
				path = path.substring(extPath.length());
			}
		}

		// findMember returns null for missing paths, and the instanceof check rejects folders and
		// projects.
		final IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(path);

		if (member instanceof IFile) {
			file = (IFile)member;
		}
		return file;
	}

	private IFile getIFileFromCDO(final URI uri) {
		IFile file = null;
		if (uri.path() != null) {
			// Every segment but the last must resolve to a workspace container.
			IPath path = Path.fromPortableString(uri.path());
			final IContainer folder = (IContainer)ResourcesPlugin.getWorkspace().getRoot()
					.findMember(path.removeLastSegments(1));
			if (folder != null) {
				path = path.removeFirstSegments(path.segmentCount() - 1);
				if ("system".equals(path.getFileExtension())) {
					// For example, m.xmi.system maps to m.system.ost, and m.xmi maps to m.ost.
					// Other names keep their extension.
					path = path.removeFileExtension().removeFileExtension().addFileExtension("system")
							.addFileExtension("ost");
				} else if ("xmi".equals(path.getFileExtension())) {
					path = path.removeFileExtension().addFileExtension("ost");
				}
				// Null when the mapped file is absent from the folder.
				if (folder.getFile(path).exists()) {
					file = folder.getFile(path);
				}
			}
		}
		return file;
	}

	/**
	 * Compute an encoded element from an offset region in the file path.
	 * @param internalEncodedID
	 *            the encoded form of the IFile reference.
	 * @param startOffset
	 *            the start offset.
	 * @param endOffset
	 *            the end offset.
	 * @return an encoded element (represented by the region of the file pointed by its reference).
	 */
	protected String encodedElement(final String internalEncodedID, final int startOffset, final int endOffset) {
		// Format is <id>::R::<start>,<end>, for example ID::R::10,42.
		final StringBuffer fragment = new StringBuffer(internalEncodedID);

		fragment.append("::R::");
		fragment.append(startOffset);
		fragment.append(",");
		fragment.append(endOffset);

		return fragment.toString();
	}

	/**
	 * Compute an encoded element from an EMF object.
	 * @param internalEncodedID
	 *            the encoded form of the EMF Resource reference.
	 * @param eObject
	 *            the EMF object.
	 * @return an encoded element (represented by the EObject pointed by its reference).
	 */
	protected String encodedElement(final String internalEncodedID, final EObject eObject) {
		// Format is <id>::U::<fragment>. The object must belong to a resource.
		final String uriFragment = getXMIURIFragment(eObject);

		final StringBuffer fragment = new StringBuffer(internalEncodedID);

		fragment.append("::U::");
		fragment.append(uriFragment);

		return fragment.toString();
	}

	/**
	 * <p>
	 * Get the encoded path for the given file.
	 * </p>
	 * <p>
	 * This launch a full encoding on the path string the first time.
	 * </p>
	 * <p>
	 * If the encoded path has already been computed, return it.
	 * </p>
	 * @param file
	 *            the file to be encoded
	 * @return the encoded string
	 */
	public String getResourceEncodedPath(final IFile file) {
		// The first call encodes the file location. Later calls for the same IFile return the
		// stored string without recomputing it.
		String encodedPath = fileEncodedPaths.get(file);

		if (encodedPath == null) {
			encodedPath = TraceabilityURIUtil.encodeAbsolutePath(file.getLocation().toString());
			fileEncodedPaths.put(file, encodedPath);
		}

		return encodedPath;
	}

	/**
	 * <p>
	 * Get the XMI fragment for the given EMF object.
	 * </p>
	 * <p>
	 * This computes the URI fragment the first time.
	 * </p>
	 * <p>
	 * If the fragment has already been computed, return it.
	 * </p>
	 * @param object
	 *            the EMF object to be encoded
	 * @return the encoded string
	 */
	protected String getXMIURIFragment(final EObject object) {
		String uriFragment = eObjectURIFragments.get(object);

		if (uriFragment == null) {
			// Computed once per object. Later calls do not ask the resource again.
			uriFragment = object.eResource().getURIFragment(object);
			eObjectURIFragments.put(object, uriFragment);
		}

		return uriFragment;
	}

	/**
	 * Register the generation mapping for the generator's multimap of {generator ID, parameter} to encoded files path.
	 * @param generatorPath2fragment
	 *            the generator's {generator ID, parameter} to encoded files multimap.
	 * @param generatedFile
	 *            the generated file.
	 */
	protected void registerGeneratorMapping(final Multimap<String, String> generatorPath2fragment,
			final IFile generatedFile) {
		// A CoreException is logged, not rethrown, so a failed registration does not stop the
		// caller.
		try {
			TraceabilityGeneratorPhantomProvider.getDefault().add(generatorPath2fragment, generatedFile,
					new NullProgressMonitor());
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
	}

	/**
	 * Register the input mapping for the multimap of input paths to encoded fragments.
	 * @param inputPath2fragment
	 *            the input path to encoded fragments multimap.
	 * @param generatedFile
	 *            the generated file.
	 */
	protected void registerInputMapping(final Multimap<String, String> inputPath2fragment, final IFile generatedFile) {
		// A CoreException is logged, not rethrown, so a failed registration does not stop the
		// caller.
		try {
			TraceabilityInputPhantomProvider.getDefault().add(inputPath2fragment, generatedFile,
					new NullProgressMonitor());
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
	}

}
