package fr.brarivan.traceability.phantom.connector.data;

import fr.brarivan.traceability.phantom.internal.PhantomPlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Shared cache from file-system locations to workspace files. It also remembers locations that had
 * no file.
 */
public final class LocationCacheMap {

	private static LocationCacheMap instance;

	/**
	 * Maps between locations and files.
	 */
	private final Map<IPath, IFile> location2files = new HashMap<IPath, IFile>();

	/**
	 * Remembers the locations that are not bound to actual files.
	 */
	private final Set<IPath> noFileForLocation = new HashSet<IPath>();

	private LocationCacheMap() {
		super();
	}

	/**
	 * Creates the single shared instance lazily, on the first call.
	 */
	public static LocationCacheMap getDefault() {
		if (instance == null) {
			instance = new LocationCacheMap();
		}
		return instance;
	}

	/**
	 * Attempts to find the {@link IFile file(s)} for the specified <code>location</code>, and
	 * returns one of them.
	 * <p>
	 * When several files in traceability projects match the location, the one with the shortest
	 * full path is returned.
	 * </p>
	 * 
	 * @param location
	 *            The location; not {@code null}.
	 * @return The matching {@link IFile} instance or {@code null} if none could be found anywhere
	 *         in the workspace.
	 */
	public IFile get(IPath location) {
		IFile cached = location2files.get(location);
		// Each location is resolved at most once: hits come from location2files and misses from
		// noFileForLocation. Later workspace changes are never seen for an already cached
		// location.
		if (cached == null && !noFileForLocation.contains(location)) {
			final Set<IFile> files = new LinkedHashSet<IFile>();
			for (IFile iFile : ResourcesPlugin.getWorkspace().getRoot()
					.findFilesForLocationURI(location.toFile().toURI())) {
				final IProject project = iFile.getProject();
				// Closed or missing projects are skipped, because hasNature throws on them.
				if (project.isAccessible()) {
					try {
						if (project.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$
							files.add(iFile);
						}
					} catch (CoreException e) {
						// A project whose nature cannot be read is logged and skipped, and the
						// search goes on.
						PhantomPlugin.log(e, true);
					}
				}
			}
			if (files.size() != 0) {
				// Pick the file with the shortest path
				cached = files.iterator().next();
				// On equal path length the earlier file is kept, since the LinkedHashSet keeps the
				// workspace's order. For example, "/p/a.txt" (8 characters) wins over
				// "/proj/x/a.txt" (13 characters).
				for (IFile iFile : files) {
					if (iFile.getFullPath().toString().length() < cached.getFullPath().toString()
							.length()) {
						cached = iFile;
					}
				}
			} else {
				// With no match in a traceability project, the workspace's own choice is used; it
				// may be null, which makes the location cached as a miss.
				cached = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(location);
			}
			if (cached != null) {
				location2files.put(location, cached);
			} else {
				noFileForLocation.add(location);
			}
		}
		return cached;
	}

}
