/*
 * Keeps, per input file of a project, a phantom that pairs generator elements with output
 * locations, and answers queries about it. Calls to add change only in-memory buffers, one per
 * phantom file. writePhantomBuffers saves every buffer and then empties the map. Queries go
 * through asPhantom, which takes the phantom from file2phantom or reads and caches it. Input paths
 * arrive as codes from PathRegistryPhantomProvider and are decoded to a project-relative path
 * naming a .traceability file under PHANTOM_GENERATOR_FOLDER.
 */
package fr.brarivan.traceability.phantom.provider.atomic;

import com.google.common.collect.Multimap;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.TraceabilityPhantomService;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.internal.atomic.TraceabilityGeneratorPhantom;
import fr.brarivan.traceability.phantom.internal.data.CacheMap;
import fr.brarivan.traceability.phantom.provider.PhantomProviderUtil;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

public final class TraceabilityGeneratorPhantomProvider {

	private static final TraceabilityGeneratorPhantomProvider INSTANCE = new TraceabilityGeneratorPhantomProvider();

	private CacheMap file2phantom;

	/**
	 * Keyed by the phantom IFile, so inputs that map to the same file share one buffer across add
	 * calls until writePhantomBuffers runs.
	 */
	private Map<IFile, PhantomBuffer> phantomBuffers;

	private TraceabilityGeneratorPhantomProvider() {
		file2phantom = new CacheMap(false);
		phantomBuffers = new HashMap<IFile, PhantomBuffer>();
	}

	/**
	 * return the class singleton.
	 * 
	 * @return the phantom provider.
	 */
	public static TraceabilityGeneratorPhantomProvider getDefault() {
		return INSTANCE;
	}

	/**
	 * Each key of generatorElements is an encoded input path, and its values are the generator
	 * elements to link to outputFile. An input is skipped when the project is inaccessible or
	 * lacks the traceability nature, and a CoreException for one input is logged while the others
	 * go on.
	 */
	public synchronized void add(Multimap<String, String> generatorElements,
			IFile outputFile, IProgressMonitor monitor) throws CoreException {
		IProject project = outputFile.getProject();
		String outputLocation = outputFile.getLocation().toString();
		outputLocation = TraceabilityURIUtil
				.encodeAbsolutePath(outputLocation);
		// The output becomes an encoded absolute path and then a registry code; readers must undo
		// both steps to recover the location.
		outputLocation = PathRegistryPhantomProvider.getDefault().encode(
				project, outputLocation);
		for (String input : generatorElements.keySet()) {
			String inputFilePath = PathRegistryPhantomProvider.getDefault()
					.decode(project, input);
			inputFilePath = TraceabilityURIUtil
					.decodeRelativePathFromAbsolutePath(inputFilePath);
			inputFilePath = URI.createURI(inputFilePath).path();

			try {
				if (project.isAccessible()
						&& project
								.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					IFile traceabilityFile = getPhantomFile(project,
							inputFilePath);
					// A buffer is made once per phantom file. It starts from the cached or stored
					// phantom when the file exists and from an empty one otherwise, so entries
					// already saved survive the next write.
					PhantomBuffer buffer = phantomBuffers.get(traceabilityFile);
					if (buffer == null) {
						TraceabilityGeneratorPhantom phantom = asPhantom(
								traceabilityFile, true);
						buffer = new PhantomBuffer(new Path(inputFilePath),
								project, phantom);
						phantomBuffers.put(traceabilityFile, buffer);
					}
					for (String generatorElement : generatorElements.get(input)) {
						buffer.add(generatorElement, outputLocation);
					}
				}
			} catch (CoreException e) {
				PhantomPlugin.log(e, true);
			}
		}
	}

	public Collection<String> getOutputs(IProject project, String generator,
			String elementURI) {
		String inputFilePath = PathRegistryPhantomProvider.getDefault().decode(
				project, generator);
		inputFilePath = TraceabilityURIUtil
				.decodeRelativePathFromAbsolutePath(inputFilePath);
		// The encoded input is decoded as in add. When no phantom file exists yet, for example
		// before the first write for this input, the result is an empty list.
		TraceabilityGeneratorPhantom phantom = getPhantom(getPhantomFile(
				project, URI.createURI(inputFilePath).path()));

		return phantom != null ? phantom.getOutputs(elementURI)
				: new ArrayList<String>();
	}

	public Collection<String> getAllGenerators(IProject project,
			String outputFilePath) {
		String inputFilePath = PathRegistryPhantomProvider.getDefault().decode(
				project, outputFilePath);
		inputFilePath = TraceabilityURIUtil
				.decodeRelativePathFromAbsolutePath(inputFilePath);
		TraceabilityGeneratorPhantom phantom = getPhantom(getPhantomFile(
				project, URI.createURI(inputFilePath).path()));

		return phantom != null ? phantom.getAllGenerators()
				: new ArrayList<String>();
	}

	public Collection<String> getAllOutputs(IProject project, String input) {
		String inputFilePath = PathRegistryPhantomProvider.getDefault().decode(
				project, input);
		inputFilePath = TraceabilityURIUtil
				.decodeRelativePathFromAbsolutePath(inputFilePath);
		TraceabilityGeneratorPhantom phantom = getPhantom(getPhantomFile(
				project, URI.createURI(inputFilePath).path()));

		return phantom != null ? phantom.getAllOutputs()
				: new ArrayList<String>();
	}

	/**
	 * Each buffer gets its own NullProgressMonitor. The map is cleared even after a save that only
	 * logged an error, so later add calls build new buffers from the cache or the file.
	 */
	public synchronized void writePhantomBuffers() {
		for (PhantomBuffer buffer : phantomBuffers.values()) {
			buffer.savePhantom(new NullProgressMonitor());
		}
		phantomBuffers.clear();
	}

	private synchronized TraceabilityGeneratorPhantom asPhantom(IFile phantom,
			boolean createNew) {
		TraceabilityGeneratorPhantom result = null;
		// The three cases are: an existing file returns the cached phantom, or is read and cached;
		// a missing file with createNew returns a new empty phantom that is not cached; any other
		// case returns null.
		if (phantom != null && phantom.exists()) {
			result = (TraceabilityGeneratorPhantom) file2phantom.get(phantom);
			if (result == null) {
				result = (TraceabilityGeneratorPhantom) PhantomProviderUtil
						.readPhantom(phantom);
				file2phantom.put(phantom, result);
			}
		} else if (createNew) {
			result = new TraceabilityGeneratorPhantom();
		}
		return result;
	}

	private TraceabilityGeneratorPhantom getPhantom(IFile phantomFile) {
		return asPhantom(phantomFile, false);
	}

	/**
	 * return the phantom file associated to a project and a inputMethodFilePath
	 * value.
	 * 
	 * @param project
	 *            the project.
	 * @param inputMethodFilePath
	 *            the file path.
	 * @return the file.
	 */
	private IFile getPhantomFile(IProject project, String inputMethodFilePath) {
		// For input path src/a/B.java this gives
		// PHANTOM_GENERATOR_FOLDER/src/a/B.java.traceability, because addFileExtension appends
		// after the existing extension. savePhantom must build the same path.
		IPath path = new Path(
				TraceabilityPhantomService.PHANTOM_GENERATOR_FOLDER)
				.append(inputMethodFilePath).addFileExtension(
						"traceability");
		return project.getFile(path);
	}

	private final class PhantomBuffer {
		private final IPath path;
		private final TraceabilityGeneratorPhantom phantom;
		private final IProject project;

		/**
		 * Creates a new buffer.
		 * 
		 * @param path
		 *            the path of the buffer.
		 * @param project
		 *            the project in which the buffer is stored.
		 * @param phantom
		 *            the buffered phantom.
		 */
		public PhantomBuffer(IPath path, IProject project,
				TraceabilityGeneratorPhantom phantom) {
			this.path = path;
			this.project = project;
			this.phantom = phantom;
		}

		public void add(String generatorElement, String output) {
			phantom.add(generatorElement, output);
		}

		/**
		 * @param monitor
		 *            the progress monitor
		 */
		public void savePhantom(IProgressMonitor monitor) {
			IPath traceabilityPath = new Path(
					TraceabilityPhantomService.PHANTOM_GENERATOR_FOLDER + "/"
							+ path + "."
							+ "traceability");

			try {
				// The project is checked again at write time. The whole phantom is written, not
				// just the pairs added since the buffer was made.
				if (project.isAccessible()
						&& project
								.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					ResourcesUtil.createFile(project, traceabilityPath,
							phantom, monitor);
				}
			} catch (CoreException e) {
				PhantomPlugin.log(e, true);
			}
		}
	}

}
