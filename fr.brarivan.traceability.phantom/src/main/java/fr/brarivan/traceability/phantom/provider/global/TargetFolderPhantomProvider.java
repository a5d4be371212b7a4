package fr.brarivan.traceability.phantom.provider.global;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.internal.data.CacheMap;
import fr.brarivan.traceability.phantom.internal.global.TargetFolderPhantom;
import fr.brarivan.traceability.phantom.provider.PhantomProviderUtil;
import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Project's {@link TargetFolderPhantom} provider
 */
public final class TargetFolderPhantomProvider {
	/**
	 * {@link TargetFolderPhantomProvider}'s singleton.
	 */
	private static final TargetFolderPhantomProvider INSTANCE = new TargetFolderPhantomProvider();

	/**
	 * Phantom's file name.
	 */
	private static final String PHANTOM_TARGET_FOLDER_FILE = PhantomResources
			.getRootName() + "/.launcherTarget";

	/**
	 * Holds the opened {@link TargetFolderPhantom}, their respective
	 * {@link IFile} and their respective data {@link File} timestamp.
	 */
	private Map<IFile, PhantomBuffer> phantomBuffers;

	/**
	 * Holds the instanciated {@link TargetFolderPhantom}, their respective
	 * {@link IFile}.
	 */
	private CacheMap project2Phantom;

	/**
	 * Phantom representation structure.
	 */
	private final class PhantomBuffer {
		/**
		 * Phantom data buffered.
		 */
		private final TargetFolderPhantom phantom;
		/**
		 * {@link IProject} from the {@link TargetFolderPhantom}.
		 */
		private final IProject project;
		/**
		 * Timestamp at open/save.
		 */
		private long timestamp;

		/**
		 * Phantom representation.
		 * 
		 * @param project
		 *            {@link IProject}.
		 * @param phantom
		 *            {@link TargetFolderPhantom} data.
		 * @param timestamp
		 *            timestamp.
		 */
		public PhantomBuffer(IProject project, TargetFolderPhantom phantom,
				long timestamp) {
			this.project = project;
			this.phantom = phantom;
			this.timestamp = timestamp;
		}

		/**
		 * Add a {@link IContainer} to generate.
		 * 
		 * @param launchingID
		 *            the launching id.
		 * @param generated
		 *            the tracing {@link IContainer}.
		 */
		public void add(String launchingID, IContainer generated) {
			phantom.add(launchingID, generated);
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void savePhantom(IProgressMonitor monitor) {
			IPath savePath = new Path(PHANTOM_TARGET_FOLDER_FILE);
			try {
				if (this.project.isAccessible()
						&& this.project
								.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					// The timestamp is refreshed only after a successful write. A logged
					// CoreException leaves the old stamp.
					IFile file = ResourcesUtil.createFile(this.project,
							savePath, phantom, monitor);
					this.timestamp = file.getLocation().toFile()
							.lastModified();
				}
			} catch (CoreException e) {
				PhantomPlugin.log(e, true);
			}
		}
	}

	/**
	 * Singleton constructor.
	 */
	private TargetFolderPhantomProvider() {
		this.phantomBuffers = new HashMap<IFile, PhantomBuffer>();
		this.project2Phantom = new CacheMap();
	}

	/**
	 * Retrieve the {@link TargetFolderPhantomProvider}'s singleton.
	 * 
	 * @return {@link TargetFolderPhantomProvider}'s singleton.
	 */
	public static TargetFolderPhantomProvider getDefault() {
		return INSTANCE;
	}

	/**
	 * Add a {@link IContainer} to generate.
	 * 
	 * @param launchingID
	 *            the launching id.
	 * @param generated
	 *            the tracing {@link IContainer}.
	 * @param monitor
	 *            the progressMonitor to report data writing progression
	 * @throws CoreException
	 */
	public synchronized void add(String launchingID, IContainer generated,
			IProgressMonitor monitor) throws CoreException {
		IProject project = null;
		// A project is its own owner. Any other container is recorded in the phantom of the
		// project that holds it.
		if (generated instanceof IProject) {
			project = (IProject) generated;
		} else {
			project = generated.getProject();
		}

		// CoreException from hasNature or getPhantomFile is logged here and never reaches the
		// caller, despite the throws clause.
		try {
			if (project.isAccessible()
					&& project
							.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				IFile phantomFile = getPhantomFile(project);
				File ioFile = phantomFile.getLocation().toFile();
				PhantomBuffer phantomBuffer = this.phantomBuffers
						.get(phantomFile);
				// Same staleness rule as the path registry: reuse only while the stamp equals the
				// file's lastModified, with 0 for a missing file.
				if (phantomBuffer == null
						|| phantomBuffer.getTimestamp() != ioFile
								.lastModified()) {
					// no cache for this phantom => instanciate it and put it to the
					// cache
					TargetFolderPhantom phantom = asPhantom(phantomFile, true);
					// no cache for this phantom => instanciate a new phantom buffer
					// and put it to the cache
					phantomBuffer = new PhantomBuffer(project, phantom,
							ioFile.lastModified());
					this.phantomBuffers.put(phantomFile, phantomBuffer);
				}
				// delegate to the phantom representation
				phantomBuffer.add(launchingID, generated);
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
	}

	/**
	 * Retrieve wether a given {@link IResource} is in generated target.
	 * 
	 * @param resource
	 *            the {@link IResource} to test.
	 * @return wether a given {@link IResource} is in generated target.
	 */
	public boolean isInGeneratedTarget(IResource resource) {
		IProject project = resource.getProject();
		boolean result = false;
		try {
			if (project.isAccessible()
					&& project
							.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				// Reads go through the saved or cached phantom only, never phantomBuffers. A
				// project with no data file therefore answers false.
				TargetFolderPhantom phantom = getPhantom(project);
				if (phantom != null) {
					result = phantom.isInGeneratedTarget(resource);
				}
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		return result;
	}

	/**
	 * Write opened phantom buffers data into their phantom data file.
	 */
	public synchronized void writePhantomBuffers() {
		for (PhantomBuffer phantomBuffer : phantomBuffers.values()) {
			phantomBuffer.savePhantom(new NullProgressMonitor());
		}
		// Each buffer is written once and then discarded. The next add reopens it from the cache
		// or disk.
		this.phantomBuffers.clear();
	}

	/**
	 * Retrieve the {@link TargetFolderPhantom} from the {@link IFile} data. If
	 * the phantomFile does not exists and create is <code>true</code>, an empty
	 * {@link TargetFolderPhantom} will instanciated, else <code>null</code> is
	 * returned.
	 * 
	 * @param file
	 *            {@link IFile} {@link TargetFolderPhantom} data file.
	 * @param create
	 *            create is an empty {@link TargetFolderPhantom} instance if
	 *            neither {@link IFile} <code>phantomFile</code> exists.
	 * @return {@link TargetFolderPhantom} from the {@link IFile} phantomFile
	 *         data.
	 */
	private synchronized TargetFolderPhantom asPhantom(IFile file,
			boolean create) {
		TargetFolderPhantom phantom = null;
		if (file == null || !file.exists()) {
			if (create) {
				// create a new TargetFolderPhantom
				phantom = new TargetFolderPhantom();
			}
		} else {
			// get the phantom from cache
			Object object = this.project2Phantom.get(file);
			if (object instanceof TargetFolderPhantom) {
				phantom = (TargetFolderPhantom) object;
			}
			// A cache miss reads the file once and keeps the result under its IFile for later
			// lookups.
			if (phantom == null) {
				// read phantom if no cache data exists
				phantom = (TargetFolderPhantom) PhantomProviderUtil
						.readPhantom(file);
				// keep it into cache
				this.project2Phantom.put(file, phantom);
			}
		}
		return phantom;
	}

	/**
	 * Retrieve phantom from the selected {@link IProject} <code>project</code>.
	 * 
	 * @param project
	 *            the selected {@link IProject} to get the phantom from.
	 * @return A {@link TargetFolderPhantom} of <code>null</code> if no phantom
	 *         exists.
	 */
	private TargetFolderPhantom getPhantom(IProject project) {
		return asPhantom(getPhantomFile(project), false);
	}

	/**
	 * Retrieve the phantom data from the selected {@link IProject}
	 * <code>project</code>.
	 * 
	 * @param project
	 *            the selected {@link IProject} to get the phantom data from.
	 * @return the phantom data from the selected {@link IProject}
	 *         <code>project</code>.
	 */
	private IFile getPhantomFile(IProject project) {
		IPath path = new Path(PHANTOM_TARGET_FOLDER_FILE);
		return project.getFile(path);
	}
}
