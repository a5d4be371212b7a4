package fr.brarivan.traceability.phantom.provider.global;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.internal.data.CacheMap;
import fr.brarivan.traceability.phantom.internal.global.LaunchingPhantom;
import fr.brarivan.traceability.phantom.provider.PhantomProviderUtil;
import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Singleton that keeps one launching phantom per traceability project, stored at
 * PHANTOM_LAUNCHING_FILE inside the project. Additions made through add are held in memory and
 * only reach disk when writePhantomBuffers runs, while both clear methods write at once.
 */
public final class LaunchingPhantomProvider {

	/**
	 * Singleton.
	 */
	private static final LaunchingPhantomProvider INSTANCE = new LaunchingPhantomProvider();

	/**
	 * RelativePath of the project for phantom of the generation launches.
	 */
	private static final String PHANTOM_LAUNCHING_FILE = PhantomResources.getRootName() + "/.launcher";

	/**
	 * Pending additions, keyed by phantom file. Each buffer records the file's last-modified time
	 * when it was built or saved, so that a later change on disk is noticed.
	 */
	private Map<IFile, PhantomBuffer> phantomBuffers = new HashMap<IFile, PhantomBuffer>();

	/**
	 * The phantom file to phantom Map.<br>
	 * <br>
	 * Used to cache the different phantoms.
	 */
	private CacheMap project2phantom = new CacheMap();

	/**
	 * private constructor (Singleton) .
	 */
	private LaunchingPhantomProvider() {

	}

	/**
	 * @return the default instance of the singleton
	 */
	public static LaunchingPhantomProvider getDefault() {
		return INSTANCE;
	}

	/**
	 * Adds the given generated outputFiles to their projects. The projects
	 * must have the traceability nature.<br>
	 * <br>
	 * The pairs is registered onto the generation launch launchID.
	 * 
	 * @param launchingID
	 * @param generated
	 * @param monitor
	 */
	public synchronized void add(String launchingID, List<IFile> generated, IProgressMonitor monitor)
			throws CoreException {
		// Groups the files by project so that each project's phantom is loaded once per call.
		// ArrayListMultimap keeps the input order and any duplicates.
		final Multimap<IProject, IFile> generatedFiles = ArrayListMultimap.create();
		for (IFile generatedFile : generated) {
			IProject project = generatedFile.getProject();
			generatedFiles.put(project, generatedFile);
		}

		for (IProject project : generatedFiles.keySet()) {
			try {
				// Closed projects and projects without the traceability nature are skipped
				// silently, and their files are not recorded.
				if (project.isAccessible()
						&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					IFile phantomFile = getPhantomFile(project);
					File ioFile = phantomFile.getLocation().toFile();
					PhantomBuffer phantomBuffer = phantomBuffers.get(phantomFile);
					// A buffer is rebuilt when none exists or when the file's time differs from
					// the one it recorded. File.lastModified gives 0 for a missing file, so a new
					// buffer for a missing phantom holds 0 and matches until the file appears.
					// Replacing a buffer drops the additions it held that were not yet written.
					if (phantomBuffer == null || phantomBuffer.getTimestamp() != ioFile.lastModified()) {
						// create is true, so a project with no phantom file gets a new empty
						// phantom that is written only by writePhantomBuffers.
						LaunchingPhantom phantom = asPhantom(phantomFile, true);
						phantomBuffer = new PhantomBuffer(project, phantom, ioFile.lastModified());
						phantomBuffers.put(phantomFile, phantomBuffer);
					}

					// Nothing is written here; the additions persist only when writePhantomBuffers
					// runs.
					phantomBuffer.add(launchingID, generatedFiles.get(project));
				}
			} catch (CoreException e) {
				// A failure in one project is logged and the loop goes on with the rest, so this
				// method does not throw it.
				PhantomPlugin.log(e, true);
			}
		}
	}

	/**
	 * Clears the launching phantom from the given generation launch with
	 * launchID, for all of the generation outputFiles for which it was used.<br>
	 * <br>
	 * The specified project is modified.
	 * 
	 * @param launchingID
	 * @param project
	 * @param monitor
	 */
	public void clear(IProject project, String launchingID, IProgressMonitor monitor) throws CoreException {
		LaunchingPhantom phantom;
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				// getPhantom does not create a phantom, so nothing is cleared or written when no
				// phantom file exists. The save goes straight to disk, bypassing phantomBuffers.
				phantom = getPhantom(project);
				if (phantom != null) {
					phantom.clear(launchingID);
					savePhantom(project, phantom, monitor);
				}
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
			throw e;
		}
	}

	/**
	 * Clears the launching phantom from the given generation launch with
	 * launchID, for all of the given scope.<br>
	 * <br>
	 * The specified project is modified.
	 * 
	 * @param project
	 * @param launchID
	 * @param scope
	 * @param monitor
	 */
	public void clear(IProject project, String launchID, Set<IResource> scope, IProgressMonitor monitor)
			throws CoreException {
		LaunchingPhantom phantom;
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				phantom = getPhantom(project);
				if (phantom != null) {
					phantom.clear(launchID, scope);
					savePhantom(project, phantom, monitor);
				}
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
			throw e;
		}
	}

	/**
	 * Retrieves a launch identifier for which the specified resource was
	 * generated.<br>
	 * Returns an empty string if no launch identifier can be found.
	 * 
	 * @param resource
	 * @return the first launchID for which the generated resource matches
	 */
	public String getLaunchID(IFile resource) {
		IProject iProject = resource.getProject();
		try {
			if (!iProject.isAccessible() || !iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				// The fallbacks in this method return an empty string rather than null: closed or
				// non-traceability project, missing phantom, or logged failure.
				return "";
			}
			LaunchingPhantom phantom = getPhantom(resource.getProject());
			if (phantom == null) {
				return "";
			}
			return phantom.getLaunchID(resource);
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		return "";
	}

	/**
	 * Returns the files generated during the generation launch with launchID.
	 * 
	 * @param launchingID
	 * @return the collection of paths of the generated file during the given
	 *         launch
	 */
	public Collection<String> getGeneratedFiles(String launchingID) {
		// The LinkedHashSet drops a path reported by more than one project and keeps the order in
		// which paths were first seen.
		Set<String> generatedFilePaths = new LinkedHashSet<String>();

		// Every project in the workspace is scanned, so the cost grows with the workspace.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject iProject : projects) {
			try {
				if (iProject.isAccessible() && iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					LaunchingPhantom phantom = getPhantom(iProject);
					if (phantom != null) {
						generatedFilePaths.addAll(phantom.getGeneratedFiles(launchingID));
					}
				}
			} catch (CoreException e) {
				PhantomPlugin.log(e, true);
			}
		}
		return generatedFilePaths;
	}

	/**
	 * Returns all launch identifiers registered in the given project.
	 * 
	 * @param iProject
	 * @return the launch identifiers registered in the given project
	 */
	public Set<String> getLaunchingIDs(IProject iProject) {
		Set<String> result = new LinkedHashSet<String>();
		try {
			if (iProject != null && iProject.isAccessible()
					&& iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				LaunchingPhantom phantom = getPhantom(iProject);
				if (phantom != null) {
					result.addAll(phantom.getLaunchingIDs());
				}
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		return result;
	}

	/**
	 * @param generated
	 * @return true if the generated was created by a generation launch and that
	 *         a launchID for it was found, false otherwise
	 */
	public boolean isGenerated(IFile generated) {
		IProject iProject = generated.getProject();
		try {
			if (!iProject.isAccessible() || !iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				return false;
			}
			LaunchingPhantom phantom = getPhantom(generated.getProject());
			if (phantom != null) {
				if (phantom.isGenerated(generated)) {
					return true;
				}
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		return false;
	}

	/**
	 * Adds the given generated files for the given launch, if a launch
	 * identifier is given.
	 * 
	 * @param launchingID
	 * @param generated
	 * @param monitor
	 * @throws CoreException
	 */
	public void update(String launchingID, List<IFile> generated, IProgressMonitor monitor) throws CoreException {
		// A null launch ID records nothing.
		if (launchingID != null) {
			add(launchingID, generated, monitor);
		}
	}

	/**
	 * Writes the phantomBuffers to the different phantoms.
	 */
	public synchronized void writePhantomBuffers() {
		// Save failures are logged inside savePhantom, so the map is cleared anyway and the
		// additions of a failed write are lost.
		for (PhantomBuffer phantomBuffer : phantomBuffers.values()) {
			phantomBuffer.savePhantom(new NullProgressMonitor());
		}
		phantomBuffers.clear();
	}

	/**
	 * Returns the phantom contained in the specified file. If not found and
	 * create is <code>true</code>, creates a new empty one.
	 * 
	 * @param file
	 *            the file used by the phantom
	 * @param create
	 *            if <code>true</code> create a new empty phantom when the file
	 *            doesn't exist
	 * @return the phantom contained in the specified file
	 */
	private synchronized LaunchingPhantom asPhantom(IFile file, boolean create) {
		LaunchingPhantom phantom = null;
		// The cache is consulted only while the file exists, so once the file is deleted
		// getPhantom returns null even if an instance is still cached.
		if (file != null && file.exists()) {
			Object object = project2phantom.get(file);
			if (object instanceof LaunchingPhantom) {
				phantom = (LaunchingPhantom) object;
			}
			if (phantom == null) {
				// The cast throws ClassCastException if the file holds another phantom type.
				phantom = (LaunchingPhantom) PhantomProviderUtil.readPhantom(file);
				project2phantom.put(file, phantom);
			}
		} else if (create) {
			// The new empty phantom is not cached. It enters the cache only after it has been
			// written and read back on a later call.
			phantom = new LaunchingPhantom();
		}
		return phantom;
	}

	/**
	 * Returns the launching phantom corresponding to the specified project.
	 * 
	 * @param project
	 *            the project where the phantom is
	 * @return the specified project's launching phantom
	 */
	private LaunchingPhantom getPhantom(IProject project) {
		return asPhantom(getPhantomFile(project), false);
	}

	private IFile getPhantomFile(IProject project) {
		IPath path = new Path(PHANTOM_LAUNCHING_FILE);
		// This only builds a handle; the file may not exist.
		IFile phantomFile = project.getFile(path);
		return phantomFile;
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
	private void savePhantom(IProject project, LaunchingPhantom phantom, IProgressMonitor monitor)
			throws CoreException {
		if (project.isAccessible()
				&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
			ResourcesUtil.createFile(project, new Path(PHANTOM_LAUNCHING_FILE), phantom, monitor);
		}
	}

	/**
	 * Holds a phantom with additions not yet written, plus the last-modified time of its file at
	 * load or at the last save.
	 */
	private final class PhantomBuffer {
		private final LaunchingPhantom phantom;
		private final IProject project;
		private long timestamp;

		public PhantomBuffer(IProject project, LaunchingPhantom phantom, long timestamp) {
			this.project = project;
			this.phantom = phantom;
			this.timestamp = timestamp;
		}

		public void add(String launchingID, Collection<IFile> outputFiles) {
			phantom.add(launchingID, outputFiles);
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void savePhantom(IProgressMonitor monitor) {
			IPath savePath = new Path(PHANTOM_LAUNCHING_FILE);
			try {
				if (project.isAccessible()
						&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					// Save the file into the phantom repository on the
					// specified location.
					IFile file = ResourcesUtil.createFile(project, savePath, phantom, monitor);
					timestamp = file.getLocation().toFile().lastModified();
				}
			} catch (CoreException e) {
				PhantomPlugin.log(e, true);
			}
		}
	}
}
