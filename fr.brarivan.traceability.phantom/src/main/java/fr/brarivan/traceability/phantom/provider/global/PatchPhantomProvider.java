package fr.brarivan.traceability.phantom.provider.global;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.internal.data.CacheMap;
import fr.brarivan.traceability.phantom.internal.global.PatchPhantom;
import fr.brarivan.traceability.phantom.provider.PhantomProviderUtil;
import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Lazily created singleton for the per-project patch phantom at PHANTOM_PATCH_FILE. Unlike the
 * other global providers, it writes changes at once.
 */
public final class PatchPhantomProvider {

	/**
	 * RelativePath to the .patchPhantom file.
	 */
	public static final String PHANTOM_PATCH_FILE = PhantomResources.getRootName() + "/.patchPhantom";

	/**
	 * Singleton.
	 */
	private static PatchPhantomProvider instance;

	/**
	 * The phantom file to phantom Map.<br>
	 * <br>
	 * Used to cache the different phantoms.
	 */
	private CacheMap project2phantom = new CacheMap();

	/**
	 * private constructor (Singleton) .
	 */
	private PatchPhantomProvider() {

	}

	/**
	 * @return the default instance of the singleton
	 */
	public static PatchPhantomProvider getDefault() {
		if (instance == null) {
			instance = new PatchPhantomProvider();
		}
		return instance;
	}

	/**
	 * Returns the phantom corresponding to the specified project.
	 * 
	 * @param iProject
	 *            the project where the phantom is
	 * @param create
	 *            if <code>true</code> create an new empty phantom.
	 * @return the specified project's patch phantom
	 */
	private PatchPhantom getPhantom(IProject iProject, boolean create) {
		IPath path = new Path(PHANTOM_PATCH_FILE);
		IFile phantomPatchFile = iProject.getFile(path);
		Object object = project2phantom.get(phantomPatchFile);
		PatchPhantom phantom = null;
		if (object instanceof PatchPhantom) {
			phantom = (PatchPhantom) object;
		}
		// When create is false, a null from readPhantom is not cached, so the next call reads the
		// file again.
		if (phantom == null) {
			phantom = (PatchPhantom) PhantomProviderUtil.readPhantom(phantomPatchFile);
			// With create set, a missing file or one that reads as null gives a new empty phantom.
			// It is cached, but written only by a later save.
			if (create && phantom == null) {
				phantom = new PatchPhantom();
			}
			if (phantom != null) {
				project2phantom.put(phantomPatchFile, phantom);
			}
		}
		return phantom;
	}

	/**
	 * Saves the specified phantom in the phantom repository.
	 * 
	 * @param project
	 *            the current project
	 * @param phantom
	 *            the phantom to save
	 * @param monitor
	 *            the progress monitor
	 * @exception CoreException
	 *                if the operation failed
	 */
	private void savePhantom(IProject project, PatchPhantom phantom, IProgressMonitor monitor)
			throws CoreException {
		if (project.isAccessible()
				&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
			// Save the file into the phantom repository on the specified
			// location.
			ResourcesUtil.createFile(project, new Path(PHANTOM_PATCH_FILE), phantom, monitor);
		}
	}

	/**
	 * Creates or modifies the patch phantom to add the patch content
	 * corresponding to the given file path.
	 * 
	 * @param file
	 * @param patchContent
	 */
	public void add(IFile file, String patchContent, IProgressMonitor monitor) throws CoreException {
		PatchPhantom phantom = null;
		IProject project = file.getProject();
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				phantom = getPhantom(project, true);
				// The key is the encoded absolute location passed through the project's path
				// registry. add, clear and getPatchContent must build it the same way or lookups
				// miss.
				String encodedFilePath = TraceabilityURIUtil.encodeAbsolutePath(file.getLocation().toString());
				encodedFilePath = PathRegistryPhantomProvider.getDefault().encode(project, encodedFilePath);
				boolean changedPatch = phantom.add(encodedFilePath, patchContent);
				// The file is written only when add reports a change.
				if (changedPatch) {
					savePhantom(project, phantom, monitor);
				}

			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
			throw e;
		}
	}

	/**
	 * Removes the patch content corresponding to the given file path.
	 * 
	 * @param file
	 */
	public void clear(IFile file, IProgressMonitor monitor) throws CoreException {
		PatchPhantom phantom = null;
		IProject project = file.getProject();
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				// create is true, so clearing in a project without a patch file caches and writes
				// an empty phantom.
				phantom = getPhantom(project, true);
				String encodedFilePath = TraceabilityURIUtil.encodeAbsolutePath(file.getLocation().toString());
				encodedFilePath = PathRegistryPhantomProvider.getDefault().encode(project, encodedFilePath);
				phantom.clear(encodedFilePath);
				savePhantom(project, phantom, monitor);
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
			throw e;
		}
	}

	/**
	 * Returns the patch content corresponding to the given file path.
	 * 
	 * @param file
	 */
	public Collection<String> getPatchContent(IFile file) {
		PatchPhantom phantom = null;
		IProject project = file.getProject();
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				// Reading also creates and caches an empty phantom when the project has none, but
				// does not write it.
				phantom = getPhantom(project, true);
				String encodedFilePath = TraceabilityURIUtil.encodeAbsolutePath(file.getLocation().toString());
				encodedFilePath = PathRegistryPhantomProvider.getDefault().encode(project, encodedFilePath);
				return phantom.getPatchs(encodedFilePath);
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		// Closed projects, projects without the nature and logged failures give a new empty list.
		return new ArrayList<String>();
	}
}
