package fr.brarivan.traceability.phantom.provider.global;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.internal.data.CacheMap;
import fr.brarivan.traceability.phantom.internal.global.MetatypesOutputsPhantom;
import fr.brarivan.traceability.phantom.provider.PhantomProviderUtil;
import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.EClass;

/**
 * Singleton that keeps, per traceability project, which output files were produced for which meta
 * types. The phantom is stored at PHANTOM_METATYPE2OUTPUTS_FILE, and additions are buffered until
 * writePhantomBuffers.
 */
public final class MetatypesOutputsPhantomProvider {

	/**
	 * Singleton.
	 */
	private static final MetatypesOutputsPhantomProvider INSTANCE = new MetatypesOutputsPhantomProvider();

	/**
	 * RelativePath of the project for phantom of the meta types to outputs.
	 */
	private static final String PHANTOM_METATYPE2OUTPUTS_FILE = PhantomResources.getRootName()
			+ "/.metaTypesOutputs";

	/**
	 * Pending additions, keyed by phantom file. Each buffer holds the file's last-modified time at
	 * load or save.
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
	private MetatypesOutputsPhantomProvider() {

	}

	/**
	 * @return the default instance of the singleton
	 */
	public static MetatypesOutputsPhantomProvider getDefault() {
		return INSTANCE;
	}

	/**
	 * Adds the given output file for the given meta types to the output's
	 * project. The project must have the traceability nature.
	 * 
	 * @param metaTypes
	 * @param output
	 * @param monitor
	 */
	public synchronized void add(Set<String> metaTypes, IFile output, IProgressMonitor monitor)
			throws CoreException {
		IProject project = output.getProject();
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				IFile phantomFile = getPhantomFile(project);
				File ioFile = phantomFile.getLocation().toFile();
				PhantomBuffer phantomBuffer = phantomBuffers.get(phantomFile);
				// The buffer is rebuilt when the file's time on disk no longer matches the
				// recorded one. A missing file reads as 0, so a buffer built before the file
				// exists keeps matching until it is written.
				if (phantomBuffer == null || phantomBuffer.getTimestamp() != ioFile.lastModified()) {
					MetatypesOutputsPhantom phantom = asPhantom(phantomFile, true);
					phantomBuffer = new PhantomBuffer(project, phantom, ioFile.lastModified());
					phantomBuffers.put(phantomFile, phantomBuffer);
				}

				// This is held in memory and written only by writePhantomBuffers.
				phantomBuffer.add(metaTypes, output);
			}
		} catch (CoreException e) {
			// The failure is logged rather than thrown, despite the throws clause.
			PhantomPlugin.log(e, true);
		}

	}

	/**
	 * Returns the output files registered for the specified meta type in all
	 * the workspace projects.
	 * 
	 * @param metaType
	 *            the meta type
	 * @return the output files of the meta type
	 */
	public List<IFile> getOutputFiles(EClass metaType) {

		List<IFile> outputs = new ArrayList<IFile>();
		// A null meta type yields an empty list without touching any project.
		if (metaType != null) {
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (IProject iProject : projects) {
				try {
					if (iProject.isAccessible() && iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
						MetatypesOutputsPhantom phantom = getPhantom(iProject);
						if (phantom != null) {
							// This is an ArrayList, so a file returned by several projects appears
							// once per project.
							outputs.addAll(phantom.getOutputFiles(iProject, metaType));
						}
					}
				} catch (CoreException e) {
					PhantomPlugin.log(e, true);
				}
			}

		}
		return outputs;
	}

	/**
	 * Writes the phantomBuffers to the different phantoms.
	 */
	public synchronized void writePhantomBuffers() {
		// Failures are logged per buffer and the map is cleared regardless.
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
	private synchronized MetatypesOutputsPhantom asPhantom(IFile file, boolean create) {
		MetatypesOutputsPhantom phantom = null;
		// The cache is read only while the file exists; a missing file gives null unless create is
		// set.
		if (file != null && file.exists()) {
			Object object = project2phantom.get(file);
			if (object instanceof MetatypesOutputsPhantom) {
				phantom = (MetatypesOutputsPhantom) object;
			}
			if (phantom == null) {
				phantom = (MetatypesOutputsPhantom) PhantomProviderUtil.readPhantom(file);
				project2phantom.put(file, phantom);
			}
		} else {
			if (create) {
				// This empty phantom is not cached until it is saved and read back.
				phantom = new MetatypesOutputsPhantom();
			}
		}
		return phantom;
	}

	/**
	 * Returns the phantom corresponding to the specified project.
	 * 
	 * @param project
	 *            the project where the phantom is
	 * @return the specified project's MetaTypes2Outputs phantom
	 */
	private MetatypesOutputsPhantom getPhantom(IProject project) {
		return asPhantom(getPhantomFile(project), false);
	}

	private IFile getPhantomFile(IProject project) {
		IPath path = new Path(PHANTOM_METATYPE2OUTPUTS_FILE);
		IFile phantomFile = project.getFile(path);
		return phantomFile;
	}

	private final class PhantomBuffer {
		private final MetatypesOutputsPhantom phantom;
		private final IProject project;
		private long timestamp;

		public PhantomBuffer(IProject project, MetatypesOutputsPhantom phantom, long timestamp) {
			this.project = project;
			this.phantom = phantom;
			this.timestamp = timestamp;
		}

		public void add(Set<String> metaTypes, IFile outputFile) {
			phantom.add(metaTypes, outputFile);
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void savePhantom(IProgressMonitor monitor) {
			IPath savePath = new Path(PHANTOM_METATYPE2OUTPUTS_FILE);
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
