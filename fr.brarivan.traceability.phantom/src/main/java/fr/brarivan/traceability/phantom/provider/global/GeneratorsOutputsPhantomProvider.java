/*
 * Records which generator files produced which output files, with one phantom per project stored
 * in a single file under the phantom root, and answers queries on that mapping. add applies
 * changes to an in-memory buffer per phantom file, and writePhantomBuffers later writes every
 * buffer and empties the buffer map, so changes reach disk only when that method runs. Reads go
 * through getPhantom, which loads the phantom file once into a cache and returns null when the
 * project has no phantom file yet. add, writePhantomBuffers and asPhantom synchronize on the
 * single instance.
 */
package fr.brarivan.traceability.phantom.provider.global;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.internal.data.CacheMap;
import fr.brarivan.traceability.phantom.internal.global.GeneratorsOutputsPhantom;
import fr.brarivan.traceability.phantom.provider.PhantomProviderUtil;
import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
public final class GeneratorsOutputsPhantomProvider {

	/**
	 * Pending changes to one project's phantom, plus the disk modification time at which the
	 * phantom was loaded or last saved; add compares that time with the file on disk to decide
	 * whether the buffer is still current.
	 */
	private final class PhantomBuffer {

		private final GeneratorsOutputsPhantom phantom;

		private long timestamp;

		private final IProject project;

		public PhantomBuffer(final IProject project, final GeneratorsOutputsPhantom phantom,
				long timestamp) {
			this.project = project;
			this.phantom = phantom;
			this.timestamp = timestamp;
		}

		public void add(final Collection<String> generatorFilePaths, final IFile outputFile) {
			this.phantom.add(generatorFilePaths, outputFile);
		}

		public long getTimestamp() {
			return this.timestamp;
		}

		public void savePhantom(IProgressMonitor monitor) {
			// Write the phantom into its file in the project
			final IPath savePath = new Path(PHANTOM_GENERATORS2OUTPUTS_FILE);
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

	private static final GeneratorsOutputsPhantomProvider INSTANCE = new GeneratorsOutputsPhantomProvider();

	/**
	 * The same relative path is used in every project, so phantom files are told apart only by
	 * their project.
	 */
	private static final String PHANTOM_GENERATORS2OUTPUTS_FILE = PhantomResources.getRootName()
			+ "/.generatorsOutputs";

	/**
	 * Keyed by the phantom IFile; edits buffered on a phantom taken from this cache also show in
	 * later reads.
	 */
	private CacheMap project2Phantom;

	/**
	 * Buffers with changes not yet written; emptied by writePhantomBuffers.
	 */
	private Map<IFile, PhantomBuffer> phantomBuffers;

	// HIDE THE CONSTRUCTOR
	private GeneratorsOutputsPhantomProvider() {
		this.phantomBuffers = new HashMap<IFile, GeneratorsOutputsPhantomProvider.PhantomBuffer>();
		this.project2Phantom = new CacheMap();
	}

	public static GeneratorsOutputsPhantomProvider getDefault() {
		return INSTANCE;
	}

	/**
	 * Does nothing for a closed project or one without the traceability nature; a CoreException
	 * raised inside is logged, not rethrown.
	 */
	public synchronized void add(final Collection<String> generatorFilePaths,
			final IFile outputFile, final IProgressMonitor monitor) throws CoreException {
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
				IFile phantomFile = getPhantomFile(project);
				File ioFile = phantomFile.getLocation().toFile();

				PhantomBuffer phantomBuffer = this.phantomBuffers.get(phantomFile);
				// A missing file reports lastModified 0, so a buffer for a project without a
				// phantom file stays current until the first save. When the time differs, the
				// buffer is replaced by one built from asPhantom, which returns the cached phantom
				// if still held, else rereads the file.
				if (phantomBuffer == null || phantomBuffer.getTimestamp() != ioFile.lastModified()) {
					// With create=true a missing file yields a fresh empty phantom; it is not
					// cached, so getPhantom keeps returning null for the project until the buffer
					// is saved.
					GeneratorsOutputsPhantom phantom = asPhantom(phantomFile, true);
					phantomBuffer = new PhantomBuffer(project, phantom, ioFile.lastModified());

					this.phantomBuffers.put(phantomFile, phantomBuffer);
				}
				phantomBuffer.add(generatorFilePaths, outputFile);
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
	}

	/**
	 * Searches every accessible traceability project, encoding the output's absolute location
	 * again for each project because encode takes the project. Results from all projects are
	 * appended, duplicates included; a project whose check throws is logged and skipped.
	 */
	public List<String> getGeneratorFiles(final IFile output) {
		final List<String> generators = new ArrayList<String>();
		for (IProject iProject : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			try {
				if (iProject != null && iProject.isAccessible()
						&& iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					final GeneratorsOutputsPhantom phantom = getPhantom(iProject);
					if (phantom != null) {
						String outputFilePath = TraceabilityURIUtil.encodeAbsolutePath(output
								.getLocation().toString());
						outputFilePath = PathRegistryPhantomProvider.getDefault().encode(iProject,
								outputFilePath);
						generators.addAll(phantom.getGeneratorFiles(outputFilePath));
					}
				}
			} catch (CoreException e) {
				PhantomPlugin.log(e, true);
			}
		}
		return generators;
	}

	public Collection<String> getGenerators(IProject project, String outputPath) {
		String decoded = PathRegistryPhantomProvider.getDefault().decode(project, outputPath);
		decoded = TraceabilityURIUtil.decodeRelativePathFromAbsolutePath(decoded);
		
		// Returns an empty list, not null, when the project has no phantom file.
		final GeneratorsOutputsPhantom phantom = getPhantom(project);
		if (phantom != null) {
			return phantom.getGenerators(outputPath);
		}
		return Collections.emptyList();
	}

	public Collection<String> getGenerators(IProject project) {
		final GeneratorsOutputsPhantom phantom = getPhantom(project);
		if (phantom != null) {
			return phantom.getGenerators();
		}
		return Collections.emptyList();
	}

	public Collection<String> getOutputs(final IProject project, String generatorPath) {
		String decoded = PathRegistryPhantomProvider.getDefault().decode(project, generatorPath);
		decoded = TraceabilityURIUtil.decodeRelativePathFromAbsolutePath(decoded);

		final GeneratorsOutputsPhantom phantom = getPhantom(project);
		if (phantom != null) {
			return phantom.getOutputs(generatorPath);
		}
		return Collections.emptyList();
	}

	public boolean isGenerator(final String filePath) {
		boolean result = false;
		// Every project is checked even after a match; the result is true if any project's check
		// is true.
		for (IProject iProject : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			try {
	            if (iProject != null && iProject.isAccessible()
	            		&& iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
	            	String encodedFilePath = PathRegistryPhantomProvider.getDefault().encode(iProject, filePath);
	            	result |= isGenerator(iProject, encodedFilePath);
	            }
	        } catch (CoreException e) {
	        	PhantomPlugin.log(e, true);
	        }
		}
        return result;
	}
	
	/**
	 * True when the project's phantom reports hasOutput for the path, false when there is no
	 * phantom file; unlike the overload above, there is no accessibility or nature check here.
	 */
	public boolean isGenerator(final IProject project, final String filePath) {
		final GeneratorsOutputsPhantom phantom = getPhantom(project);
		if (phantom != null && phantom.hasOutput(filePath)) {
			return true;
		}
		return false;
	}

	/**
	 * True when the project's phantom reports hasGenerator for the path.
	 */
	public boolean isOutput(final IProject project, final String filePath) {
		final GeneratorsOutputsPhantom phantom = getPhantom(project);
		if (phantom != null && phantom.hasGenerator(filePath)) {
			return true;
		}
		return false;
	}

	/**
	 * Every buffer is saved whether changed or not; clearing the map means the next add builds a
	 * new buffer and compares timestamps afresh.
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
	private synchronized GeneratorsOutputsPhantom asPhantom(final IFile file, final boolean create) {
		GeneratorsOutputsPhantom phantom = null;
		if (file != null && file.exists()) {
			// The instanceof check treats a missing entry, or one of another type, as a cache
			// miss, and the file is read again.
			Object object = this.project2Phantom.get(file);
			if (object instanceof GeneratorsOutputsPhantom) {
				phantom = (GeneratorsOutputsPhantom) object;
			}
			if (phantom == null) {
				phantom = (GeneratorsOutputsPhantom) PhantomProviderUtil.readPhantom(file);
				this.project2Phantom.put(file, phantom);
			}
		} else if (create) {
			phantom = new GeneratorsOutputsPhantom();
		}
		return phantom;
	}

	private GeneratorsOutputsPhantom getPhantom(final IProject project) {
		return asPhantom(getPhantomFile(project), false);
	}

	private IFile getPhantomFile(final IProject project) {
		final IPath path = new Path(PHANTOM_GENERATORS2OUTPUTS_FILE);

		return project.getFile(path);
	}
}
