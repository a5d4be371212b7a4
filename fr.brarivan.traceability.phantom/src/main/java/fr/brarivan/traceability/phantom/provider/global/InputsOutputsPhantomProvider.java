/*
 * Records which input files lead to which output files, with one phantom per project stored under
 * the phantom root, and answers queries in both directions. Changes from add are held in per-file
 * buffers until writePhantomBuffers writes them and empties the buffer map; reads go through
 * getPhantom, which loads and caches the phantom file and yields null when it does not exist yet.
 * Output paths are stored encoded: the absolute location is first encoded by TraceabilityURIUtil,
 * then by the project's path registry.
 */
package fr.brarivan.traceability.phantom.provider.global;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.internal.data.CacheMap;
import fr.brarivan.traceability.phantom.internal.global.InputsOutputsPhantom;
import fr.brarivan.traceability.phantom.provider.PhantomProviderUtil;
import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/*
 * Hide the structure of persistence of the implementation.
 */
public final class InputsOutputsPhantomProvider {

	private final class PhantomBuffer {

		private final InputsOutputsPhantom phantom;

		private final IProject project;

		/**
		 * Disk modification time of the phantom file when this buffer was loaded or last saved;
		 * add replaces the buffer when the file on disk shows a different time.
		 */
		private long timestamp;

		public PhantomBuffer(final IProject project, final InputsOutputsPhantom phantom,
				long timestamp) {
			this.project = project;
			this.phantom = phantom;
			this.timestamp = timestamp;
		}

		public long getTimestamp() {
			return this.timestamp;
		}

		public void add(final Collection<String> inputFiles, final String outputPath) {
			this.phantom.add(inputFiles, outputPath);
		}

		public void savePhantom(final IProgressMonitor monitor) {
			// Write the phantom into its file in the project
			IPath savePath = new Path(PHANTOM_INPUTS2OUTPUTS_FILE);
			try {
				if (this.project.isAccessible()
						&& this.project
								.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					IFile file = ResourcesUtil.createFile(this.project, savePath, this.phantom,
							monitor);
					this.timestamp = file.getLocation().toFile().lastModified();
				}
			} catch (CoreException e) {
				PhantomPlugin.log(e, true);
			}
		}
	}

	private static final InputsOutputsPhantomProvider INSTANCE = new InputsOutputsPhantomProvider();

	private static final String PHANTOM_INPUTS2OUTPUTS_FILE = PhantomResources.getRootName()
			+ "/.inputsOutputs";

	private Map<IFile, PhantomBuffer> phantomBuffers;

	/**
	 * Keyed by the phantom IFile, not the project; edits buffered on a phantom taken from this
	 * cache also show in later reads.
	 */
	private CacheMap project2Phantom;

	// HIDE THE CONSTRUCTOR
	private InputsOutputsPhantomProvider() {
		this.phantomBuffers = new HashMap<IFile, InputsOutputsPhantomProvider.PhantomBuffer>();
		this.project2Phantom = new CacheMap();
	}

	public static InputsOutputsPhantomProvider getDefault() {
		return INSTANCE;
	}

	/**
	 * Does nothing for a closed project or one without the traceability nature; CoreExceptions
	 * raised inside are logged, not rethrown.
	 */
	public synchronized void add(final Collection<String> inputFiles, final IFile outputFile,
			final IProgressMonitor monitor) throws CoreException {
		IProject project = outputFile.getProject();
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				/*
				 * First we check if the buffer contains already the phantom with the right time
				 * stamp. Otherwise we read from IFile and purge the buffer. Then we apply the
				 * modification in memory.
				 */

				// Get file from project
				final IFile phantomFile = getPhantomFile(project);
				File ioFile = phantomFile.getLocation().toFile();

				PhantomBuffer phantomBuffer = this.phantomBuffers.get(phantomFile);

				// A missing file reports lastModified 0, so the buffer of a project without a
				// phantom file matches until the file is first written; any other change of the
				// file on disk forces a new buffer.
				if (phantomBuffer == null || phantomBuffer.getTimestamp() != ioFile.lastModified()) {
					// With create=true a missing file yields an empty phantom that is not cached,
					// so getPhantom returns null for the project until the buffer is saved.
					InputsOutputsPhantom phantom = asPhantom(phantomFile, true);
					phantomBuffer = new PhantomBuffer(project, phantom, ioFile.lastModified());
					this.phantomBuffers.put(phantomFile, phantomBuffer);
				}
				// Only the output path is encoded here; inputFiles are passed to the phantom as
				// given.
				String encoded = TraceabilityURIUtil.encodeAbsolutePath(outputFile.getLocation()
						.toString());
				encoded = PathRegistryPhantomProvider.getDefault().encode(outputFile.getProject(),
						encoded);
				phantomBuffer.add(inputFiles, encoded);
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
	}

	public Collection<String> getInputs(IProject project, String outputPath) {
		String decoded = PathRegistryPhantomProvider.getDefault().decode(project, outputPath);
		decoded = TraceabilityURIUtil.decodeRelativePathFromAbsolutePath(decoded);

		final InputsOutputsPhantom phantom = getPhantom(project);
		if (phantom != null) {
			// Returns an empty list, not null, when no phantom file exists.
			return phantom.getInputs(outputPath);
		}
		return Collections.emptyList();
	}

	public Collection<String> getOutputs(IProject project, String inputPath) {
		String decoded = PathRegistryPhantomProvider.getDefault().decode(project, inputPath);
		decoded = TraceabilityURIUtil.decodeRelativePathFromAbsolutePath(decoded);

		final InputsOutputsPhantom phantom = getPhantom(project);
		if (phantom != null) {
			return phantom.getOutputs(inputPath);
		}
		return Collections.emptyList();
	}

	public boolean isInput(final String filePath) {
		boolean result = false;
		// All projects are checked with no early exit; a project whose nature check throws is
		// logged and counts as false.
		for (IProject iProject : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			try {
				if (iProject.isAccessible()
						&& iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					String encodedFilePath = PathRegistryPhantomProvider.getDefault().encode(
							iProject, filePath);
					result |= isInput(iProject, encodedFilePath);
				}
			} catch (CoreException e) {
				PhantomPlugin.log(e, true);
			}
		}
		return result;
	}

	/**
	 * True when the project's phantom reports hasOutput for the path; a closed project, a missing
	 * nature, no phantom file or a failing check all give false.
	 */
	public boolean isInput(final IProject project, final String filePath) {
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				final InputsOutputsPhantom phantom = getPhantom(project);
				if (phantom != null && phantom.hasOutput(filePath)) {
					return true;
				}
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		return false;
	}

	/**
	 * Same checks as isInput, asking the phantom's hasInput instead.
	 */
	public boolean isOutput(final IProject project, final String filePath) {
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				final InputsOutputsPhantom phantom = getPhantom(project);
				if (phantom != null && phantom.hasInput(filePath)) {
					return true;
				}
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		return false;
	}

	/**
	 * Passes the IFile itself to hasInput, so no path encoding happens here; a null file gives
	 * false.
	 */
	public boolean isOutput(final IFile file) {
		try {
			if (file != null
					&& file.getProject().isAccessible()
					&& file.getProject().hasNature(
							"fr.brarivan.traceability.TraceabilityNature")) {
				final InputsOutputsPhantom phantom = getPhantom(file.getProject());
				if (phantom != null && phantom.hasInput(file)) {
					return true;
				}
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		return false;
	}

	/**
	 * Each buffered phantom is written whether changed or not, then the map is emptied so the next
	 * add starts again from the file's timestamp.
	 */
	public synchronized void writePhantomBuffers() {
		for (PhantomBuffer phantomBuffer : this.phantomBuffers.values()) {
			phantomBuffer.savePhantom(new NullProgressMonitor());
		}
		this.phantomBuffers.clear();
	}

	/*
	 * We create the structure in memory in order to make change and persist them.
	 */
	private synchronized InputsOutputsPhantom asPhantom(final IFile file, final boolean create) {
		InputsOutputsPhantom phantom = null;
		if (file != null && file.exists()) {
			// A missing or differently typed cache entry counts as a miss, and the file is read
			// and cached.
			Object object = this.project2Phantom.get(file);
			if (object instanceof InputsOutputsPhantom) {
				phantom = (InputsOutputsPhantom) object;
			}
			if (phantom == null) {
				phantom = (InputsOutputsPhantom) PhantomProviderUtil.readPhantom(file);
				this.project2Phantom.put(file, phantom);
			}
		} else if (create) {
			phantom = new InputsOutputsPhantom();
		}
		return phantom;
	}

	private InputsOutputsPhantom getPhantom(final IProject project) {
		return asPhantom(getPhantomFile(project), false);
	}

	private IFile getPhantomFile(final IProject project) {
		final IPath path = new Path(PHANTOM_INPUTS2OUTPUTS_FILE);

		return project.getFile(path);
	}

}
