/*
 * Keeps a project's manually declared traceability links on disk and answers queries against them.
 * Resource-level links (input, output and generator mappings, plus plain links between resources)
 * live in one registry file per project, cached in a weak map. Element-level links live in one
 * file per input, output or generator resource, cached in a separate map. Every add method loads
 * or creates the relevant object, records the mapping, rewrites the file, and then asks the path
 * registry provider to flush its buffers. Query methods read the same files, with the create flag
 * turning a missing file into an empty object.
 */
package fr.brarivan.traceability.phantom.provider.global;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.internal.atomic.TraceabilityGeneratorManualPhantom;
import fr.brarivan.traceability.phantom.internal.atomic.TraceabilityInputManualPhantom;
import fr.brarivan.traceability.phantom.internal.atomic.TraceabilityOutputManualPhantom;
import fr.brarivan.traceability.phantom.internal.data.CacheMap;
import fr.brarivan.traceability.phantom.internal.global.ManualRegistryPhantom;
import fr.brarivan.traceability.phantom.provider.PhantomProviderUtil;
import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Process-wide singleton reached through getDefault, with a private constructor, so every caller
 * shares the same two caches.
 */
public final class ManualPhantomProvider {

	/**
	 * Project-relative path of the single registry file that holds resource-level mappings and
	 * links.
	 */
	private static final String PHANTOM_MANUAL_REGISTRY_FILE = PhantomResources.getRootName()
			+ "/.manualRegistry"; //$NON-NLS-N$

	/**
	 * Parent of the three folders that mirror resource paths; each mirrored file gets a
	 * "traceability" extension appended by the get*PhantomFile helpers.
	 */
	private static final String PHANTOM_MANUAL_FOLDER = PhantomResources.getRootName() + "/manual"; //$NON-NLS-N$

	private static final String PHANTOM_MANUAL_FOLDER_INPUT = PHANTOM_MANUAL_FOLDER + "/input"; //$NON-NLS-N$

	private static final String PHANTOM_MANUAL_FOLDER_OUTPUT = PHANTOM_MANUAL_FOLDER + "/output"; //$NON-NLS-N$

	private static final String PHANTOM_MANUAL_FOLDER_GENERATOR = PHANTOM_MANUAL_FOLDER + "/generator"; //$NON-NLS-N$

	private static final ManualPhantomProvider INSTANCE = new ManualPhantomProvider();

	/**
	 * Registry objects keyed by their registry file. Because it is a WeakHashMap, an entry can
	 * vanish once nothing else holds the key, and the next lookup then reads the file again.
	 */
	private Map<IFile, ManualRegistryPhantom> project2Phantom;

	/**
	 * Element-level phantoms for the input, output and generator files, keyed by IFile and shared
	 * by the three synchronized as*Phantom methods.
	 */
	private CacheMap file2phantom;

	private ManualPhantomProvider() {
		project2Phantom = new WeakHashMap<IFile, ManualRegistryPhantom>();
		file2phantom = new CacheMap();
	}

	public static ManualPhantomProvider getDefault() {
		return INSTANCE;
	}

	/**
	 * Records that a generator resource produced an output resource in the project registry and
	 * persists the whole registry. Nothing is recorded or saved unless the project is open and has
	 * the traceability nature.
	 */
	public void addResourceGeneratorResourceOutputMapping(final IProject project,
			final String generator, final String output) {
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) //$NON-NLS-N$
			{
				IFile phantomFile = getPhantomFile(project);

				// The cached registry is fetched first so that an existing registry is reused
				// rather than read from disk again on every call.
				ManualRegistryPhantom manualRegistryPhantom = project2Phantom.get(phantomFile);

				// If the registry file is accessible, a cache miss is filled from disk. If it is
				// not accessible, asPhantom is asked to create one, which yields a fresh empty
				// registry when the file does not exist, and that registry replaces any cached
				// entry.
				if (phantomFile.isAccessible()) {
					if (manualRegistryPhantom == null) {
						manualRegistryPhantom = asPhantom(phantomFile, false);
						project2Phantom.put(phantomFile, manualRegistryPhantom);
					}
				} else {
					manualRegistryPhantom = asPhantom(phantomFile, true);
					project2Phantom.put(phantomFile, manualRegistryPhantom);
				}

				manualRegistryPhantom.addGeneratorOutputMapping(generator, output);

				// The entire registry object is written back to its project-relative path on each
				// addition, so the file always reflects the in-memory registry after this call.
				savePhantom(project, phantomFile.getProjectRelativePath(), manualRegistryPhantom,
						new NullProgressMonitor());
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);

		}

		// Runs outside the try block, so the buffers are flushed even when the nature check fails
		// or a CoreException has been logged.
		PathRegistryPhantomProvider.getDefault().writePhantomBuffers();
	}

	/**
	 * Same load-or-create, add, save and flush sequence as the generator variant, recording an
	 * input-to-output resource mapping instead.
	 */
	public void addResourceInputResourceOutputMapping(final IProject project, final String input,
			final String output) {
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) //$NON-NLS-N$
			{

				IFile phantomFile = getPhantomFile(project);

				ManualRegistryPhantom manualRegistryPhantom = project2Phantom.get(phantomFile);

				if (phantomFile.isAccessible()) {
					if (manualRegistryPhantom == null) {
						manualRegistryPhantom = asPhantom(phantomFile, false);
						project2Phantom.put(phantomFile, manualRegistryPhantom);
					}
				} else {
					manualRegistryPhantom = asPhantom(phantomFile, true);
					project2Phantom.put(phantomFile, manualRegistryPhantom);
				}

				manualRegistryPhantom.addInputOutputMapping(input, output);

				savePhantom(project, phantomFile.getProjectRelativePath(), manualRegistryPhantom,
						new NullProgressMonitor());
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		PathRegistryPhantomProvider.getDefault().writePhantomBuffers();
	}

	/**
	 * Same sequence again, recording that the resource is linked to another resource, which
	 * getLinksFrom and getResourcesLinkedTo later read back.
	 */
	public void addLink(final IProject project, final String resource, final String linked) {
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) //$NON-NLS-N$
			{

				IFile phantomFile = getPhantomFile(project);

				ManualRegistryPhantom manualRegistryPhantom = project2Phantom.get(phantomFile);

				if (phantomFile.isAccessible()) {
					if (manualRegistryPhantom == null) {
						manualRegistryPhantom = asPhantom(phantomFile, false);
						project2Phantom.put(phantomFile, manualRegistryPhantom);
					}
				} else {
					manualRegistryPhantom = asPhantom(phantomFile, true);
					project2Phantom.put(phantomFile, manualRegistryPhantom);
				}

				manualRegistryPhantom.addLinked(resource, linked);

				savePhantom(project, phantomFile.getProjectRelativePath(), manualRegistryPhantom,
						new NullProgressMonitor());
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		PathRegistryPhantomProvider.getDefault().writePhantomBuffers();
	}

	/**
	 * Records both halves of a generation: generator to output, then input to output. Each half
	 * saves the registry and flushes the buffers on its own, so the file is written twice.
	 */
	public void addResourceMapping(final IProject project, final String input, final String output,
			final String generator) {
		addResourceGeneratorResourceOutputMapping(project, generator, output);
		addResourceInputResourceOutputMapping(project, input, output);
	}

	/**
	 * Read-only lookup with create set to false, so it returns null when the project has no
	 * registry file yet. The query methods below turn that null into false or an empty list.
	 */
	private ManualRegistryPhantom getPhantom(final IProject project) {
		return asPhantom(getPhantomFile(project), false);
	}

	/**
	 * Returns the cached registry for an existing file, reading and caching it on a miss. For a
	 * missing file it returns a new, uncached registry when create is true and null otherwise.
	 */
	private ManualRegistryPhantom asPhantom(final IFile file, final boolean create) {
		ManualRegistryPhantom phantom = null;

		if (file != null && file.exists()) {

			// The instanceof test also filters out a null entry, so a cache miss simply leaves
			// phantom null and triggers the read below.
			Object object = project2Phantom.get(file);

			if (object instanceof ManualRegistryPhantom) {
				phantom = (ManualRegistryPhantom) object;
			}

			if (phantom == null) {
				phantom = (ManualRegistryPhantom) PhantomProviderUtil.readPhantom(file);
				project2Phantom.put(file, phantom);
			}

		} else {
			// A newly created registry is not cached here; the add methods put it into
			// project2Phantom themselves.
			if (create) {
				phantom = new ManualRegistryPhantom();
			}
		}
		return phantom;
	}

	/**
	 * Every call builds a fresh handle for the same project-relative registry path, so equal
	 * handles map to the same cache key.
	 */
	private IFile getPhantomFile(final IProject project) {
		IPath path = new Path(PHANTOM_MANUAL_REGISTRY_FILE);
		return project.getFile(path);
	}

	/**
	 * Creates or overwrites the file with the serialized registry. Failures are logged rather than
	 * thrown, so callers continue to the buffer flush either way.
	 */
	private void savePhantom(final IProject project, final IPath path,
			final ManualRegistryPhantom manualRegistryPhantom, final IProgressMonitor monitor) {
		try {
			ResourcesUtil.createFile(project, path, manualRegistryPhantom, monitor);
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
	}

	/**
	 * Test if the given <code>input</code> is a manual input of the project.
	 * 
	 * @param project
	 *            the project to search
	 * @param input
	 *            the input to test
	 * @return <code>true</code> if <code>input</code> is a manual input, <code>false</code>
	 *         otherwise
	 */
	public boolean isInput(final IProject project, final String input) {
		ManualRegistryPhantom phantom = getPhantom(project);

		if (phantom != null) {
			return phantom.isInput(input);
		}

		return false;
	}

	/**
	 * Reports false when the project has no registry file, and otherwise defers to the registry's
	 * own output check.
	 */
	public boolean isOutput(final IProject project, final String output) {
		ManualRegistryPhantom phantom = getPhantom(project);

		if (phantom != null) {
			return phantom.isOutput(output);
		}

		return false;
	}

	public boolean isGenerator(final IProject project, final String generator) {
		ManualRegistryPhantom phantom = getPhantom(project);

		if (phantom != null) {
			return phantom.isGenerator(generator);
		}

		return false;
	}

	/**
	 * Like isInput, this checks a registry already on disk and never creates one.
	 */
	public boolean hasLinks(final IProject project, final String resource) {
		ManualRegistryPhantom phantom = getPhantom(project);

		if (phantom != null) {
			return phantom.hasLinks(resource);
		}

		return false;
	}

	/**
	 * Records an element-to-element link in both directions: in the input file's phantom (input to
	 * output) and in the output file's phantom (output to input).
	 */
	public void addElementInputElementOutputMapping(final IProject project,
			final String inputFile, final String inputElement, final String outputFile,
			final String outputElement) {
		// The decoded paths only choose which phantom files to use. The stored keys further down
		// use the raw file strings concatenated with the element IDs.
		String decodedInput = inputFile;
		decodedInput = PathRegistryPhantomProvider.getDefault().decode(project, decodedInput);

		String decodedOutput = outputFile;
		decodedOutput = PathRegistryPhantomProvider.getDefault().decode(project, decodedOutput);

		TraceabilityInputManualPhantom inputPhantom = getInputPhantom(project, decodedInput);
		TraceabilityOutputManualPhantom outputPhantom = getOutputPhantom(project, decodedOutput);

		// A missing phantom file gives a fresh empty phantom. It is not put into file2phantom, so
		// a later lookup reads it back from the file written below.
		if (inputPhantom == null) {
			inputPhantom = asInputPhantom(getInputPhantomFile(project, decodedInput), true);
		}
		if (outputPhantom == null) {
			outputPhantom = asOutputPhantom(getOutputPhantomFile(project, decodedOutput), true);
		}

		// Keys are plain string concatenations. For example, file "a.uml" with element "#x1" is
		// stored as "a.uml#x1", and the query methods match against exactly these strings.
		inputPhantom.addInputOutputMapping(inputFile + inputElement, outputFile + outputElement);
		outputPhantom.addOutputInputMapping(outputFile + outputElement, inputFile + inputElement);

		// Mappings are always added in memory first, but they are persisted only for an open
		// project with the traceability nature; otherwise the new links exist only in uncached
		// objects and are lost.
		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) //$NON-NLS-N$
			{
				ResourcesUtil.createFile(project, getInputPhantomFile(project, decodedInput)
						.getProjectRelativePath(), inputPhantom, new NullProgressMonitor());
				ResourcesUtil.createFile(project, getOutputPhantomFile(project, decodedOutput)
						.getProjectRelativePath(), outputPhantom, new NullProgressMonitor());
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		// Flushed unconditionally after the write attempt, mirroring the resource-level add
		// methods.
		PathRegistryPhantomProvider.getDefault().writePhantomBuffers();
	}

	/**
	 * Mirror of the input variant for generator elements: the generator phantom gets generator to
	 * output, and the output phantom gets output to generator.
	 */
	public void addElementGeneratorElementOutputMapping(final IProject project,
			final String generatorFile, final String generatorElement, final String outputFile,
			final String outputElement) {
		String decodedGenerator = generatorFile;
		decodedGenerator = PathRegistryPhantomProvider.getDefault().decode(project, decodedGenerator);

		String decodedOutput = outputFile;
		decodedOutput = PathRegistryPhantomProvider.getDefault().decode(project, decodedOutput);

		TraceabilityGeneratorManualPhantom generatorPhantom = getGeneratorPhantom(project,
				decodedGenerator);
		TraceabilityOutputManualPhantom outputPhantom = getOutputPhantom(project, decodedOutput);

		if (generatorPhantom == null) {
			generatorPhantom = asGeneratorPhantom(getGeneratorPhantomFile(project, decodedGenerator),
					true);
		}
		if (outputPhantom == null) {
			outputPhantom = asOutputPhantom(getOutputPhantomFile(project, decodedOutput), true);
		}

		// Keys again use the undecoded file strings joined to the element IDs, so lookups must
		// pass the same undecoded form.
		generatorPhantom.addGeneratorOutputMapping(generatorFile + generatorElement, outputFile
				+ outputElement);
		outputPhantom.addOutputGeneratorMapping(outputFile + outputElement, generatorFile
				+ generatorElement);

		try {
			if (project.isAccessible()
					&& project.hasNature("fr.brarivan.traceability.TraceabilityNature")) //$NON-NLS-N$
			{
				ResourcesUtil.createFile(project, getGeneratorPhantomFile(project, decodedGenerator)
						.getProjectRelativePath(), generatorPhantom, new NullProgressMonitor());
				ResourcesUtil.createFile(project, getOutputPhantomFile(project, decodedOutput)
						.getProjectRelativePath(), outputPhantom, new NullProgressMonitor());
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		PathRegistryPhantomProvider.getDefault().writePhantomBuffers();
	}

	/**
	 * Collects the output elements mapped from an input element, reading only the output
	 * resource's phantom, which holds output-to-input links.
	 */
	public Collection<String> getElementOutputMappingFromInput(final IProject project,
			final String output, final String input) {
		String decodedOutput = PathRegistryPhantomProvider.getDefault().decode(project, output);
		TraceabilityOutputManualPhantom outputPhantom = getOutputPhantom(project, decodedOutput);

		Set<String> inputIDs = new LinkedHashSet<String>();

		// Querying a file with no phantom yields an empty phantom, so the method returns an empty
		// set instead of failing.
		if (outputPhantom == null) {
			outputPhantom = asOutputPhantom(getOutputPhantomFile(project, decodedOutput), true);
		}

		Collection<String> inputElementIDs = outputPhantom.getAllInputElementID();

		// Three matching modes. A "::R::" URI selects stored IDs whose region encloses the query
		// region. Any other string without "::U::" acts as a prefix, so a bare file path selects
		// every element in that file. A "::U::" URI is used as an exact ID.
		if (input.contains("::R::")) {
			Region region = TraceabilityURIUtil.getPositionFromURI(input);
			for (String inputElementID : inputElementIDs) {
				Region positionFromURI = TraceabilityURIUtil.getPositionFromURI(inputElementID);
				if (positionFromURI != null) {
					// Containment test: a query region with b=10 and e=20 matches a stored region
					// 5..30 but not 12..18, and a region equal to the query also matches.
					if (region.b() >= positionFromURI.b() && region.e() <= positionFromURI.e()) {
						inputIDs.add(inputElementID);
					}
				}
			}
		} else if (!input.contains("::U::")) {
			for (String inputElementID : inputElementIDs) {
				if (inputElementID.startsWith(input)) {
					inputIDs.add(inputElementID);
				}
			}
		} else {
			// A "::U::" ID is taken as is, even if the phantom never stored it; the lookup below
			// then decides what it maps to.
			inputIDs.add(input);
		}

		// LinkedHashSet keeps the first-seen order and drops outputs reached through more than one
		// matched input ID.
		Set<String> outputs = new LinkedHashSet<String>();
		for (String inputID : inputIDs) {
			outputs.addAll(outputPhantom.getOutputElementMappingFromInput(inputID));
		}

		return outputs;
	}

	/**
	 * Same three-mode matching as the input variant, applied to the generator IDs held in the
	 * output resource's phantom.
	 */
	public Collection<String> getElementOutputMappingFromGenerator(final IProject project,
			final String output, final String generator) {
		String decodedOutput = PathRegistryPhantomProvider.getDefault().decode(project, output);
		TraceabilityOutputManualPhantom outputPhantom = getOutputPhantom(project, decodedOutput);

		Set<String> generatorIDs = new LinkedHashSet<String>();

		if (outputPhantom == null) {
			outputPhantom = asOutputPhantom(getOutputPhantomFile(project, decodedOutput), true);
		}

		Collection<String> generatorElementIDs = outputPhantom.getAllGeneratorElementID();

		if (generator.contains("::R::")) {
			Region region = TraceabilityURIUtil.getPositionFromURI(generator);
			for (String generatorElementID : generatorElementIDs) {
				Region positionFromURI = TraceabilityURIUtil.getPositionFromURI(generatorElementID);
				if (positionFromURI != null) {
					if (region.b() >= positionFromURI.b() && region.e() <= positionFromURI.e()) {
						generatorIDs.add(generatorElementID);
					}
				}
			}
		} else if (!generator.contains("::U::")) {
			for (String generatorElementID : generatorElementIDs) {
				if (generatorElementID.startsWith(generator)) {
					generatorIDs.add(generatorElementID);
				}
			}
		} else {
			generatorIDs.add(generator);
		}

		Set<String> outputs = new LinkedHashSet<String>();
		for (String generatorID : generatorIDs) {
			outputs.addAll(outputPhantom.getOutputElementMappingFromGenerator(generatorID));
		}

		return outputs;
	}

	/**
	 * Reverse direction: takes the input resource's phantom, matches output IDs by region, prefix
	 * or exact ID, and gathers the input elements mapped to them.
	 */
	public Collection<String> getElementInputMappingFromOutput(final IProject project,
			final String input, final String output) {
		String decode = PathRegistryPhantomProvider.getDefault().decode(project, input);
		TraceabilityInputManualPhantom inputPhantom = getInputPhantom(project, decode);

		Set<String> outputIDs = new LinkedHashSet<String>();

		if (inputPhantom == null) {
			inputPhantom = asInputPhantom(getInputPhantomFile(project, decode), true);
		}

		Collection<String> allOutputElementID = inputPhantom.getAllOutputElementID();

		if (output.contains("::R::")) {
			Region region = TraceabilityURIUtil.getPositionFromURI(output);
			for (String outputElementID : allOutputElementID) {
				Region positionFromURI = TraceabilityURIUtil.getPositionFromURI(outputElementID);
				if (positionFromURI != null) {
					if (region.b() >= positionFromURI.b() && region.e() <= positionFromURI.e()) {
						outputIDs.add(outputElementID);
					}
				}
			}
		} else if (!output.contains("::U::")) {
			for (String outputElementID : allOutputElementID) {
				if (outputElementID.startsWith(output)) {
					outputIDs.add(outputElementID);
				}
			}
		} else {
			outputIDs.add(output);
		}

		Set<String> inputs = new LinkedHashSet<String>();
		for (String outputID : outputIDs) {
			inputs.addAll(inputPhantom.getInputElementMapping(outputID));
		}

		return inputs;
	}

	/**
	 * Same reverse lookup over the generator resource's phantom, returning the generator elements
	 * linked to the matched output IDs.
	 */
	public Collection<String> getElementGeneratorMappingFromOutput(final IProject project,
			final String generator, final String output) {
		String decode = PathRegistryPhantomProvider.getDefault().decode(project, generator);
		TraceabilityGeneratorManualPhantom generatorPhantom = getGeneratorPhantom(project, decode);

		Set<String> outputIDs = new LinkedHashSet<String>();

		if (generatorPhantom == null) {
			generatorPhantom = asGeneratorPhantom(getGeneratorPhantomFile(project, decode), true);
		}

		Collection<String> allOutputElementID = generatorPhantom.getAllOutputElementID();

		if (output.contains("::R::")) {
			Region region = TraceabilityURIUtil.getPositionFromURI(output);
			for (String outputElementID : allOutputElementID) {
				Region positionFromURI = TraceabilityURIUtil.getPositionFromURI(outputElementID);
				if (positionFromURI != null) {
					if (region.b() >= positionFromURI.b() && region.e() <= positionFromURI.e()) {
						outputIDs.add(outputElementID);
					}
				}
			}
		} else if (!output.contains("::U::")) {
			for (String outputElementID : allOutputElementID) {
				if (outputElementID.startsWith(output)) {
					outputIDs.add(outputElementID);
				}
			}
		} else {
			outputIDs.add(output);
		}

		Set<String> generators = new LinkedHashSet<String>();
		for (String outputID : outputIDs) {
			generators.addAll(generatorPhantom.getGeneratorElementMapping(outputID));
		}

		return generators;
	}

	/**
	 * Resource-level query against the project registry; a project without a registry file gives
	 * an empty list.
	 */
	public Collection<String> getResourceOutputMappingFromInput(final IProject project,
			final String input) {
		ManualRegistryPhantom phantom = getPhantom(project);

		if (phantom != null) {
			return phantom.getOutputFromInput(input);
		}
		return Collections.emptyList();
	}

	/**
	 * Same null-to-empty pattern as above, reading input resources for an output.
	 */
	public Collection<String> getResourceInputMappingFromOutput(final IProject project,
			final String output) {
		ManualRegistryPhantom phantom = getPhantom(project);

		if (phantom != null) {
			return phantom.getInputFromOutput(output);
		}
		return Collections.emptyList();
	}

	public Collection<String> getResourceGeneratorMappingFromOutput(final IProject project,
			final String output) {
		ManualRegistryPhantom phantom = getPhantom(project);

		if (phantom != null) {
			return phantom.getGeneratorFromOutput(output);
		}
		return Collections.emptyList();
	}

	public Collection<String> getResourceOutputMappingFromGenerator(final IProject project,
			final String generator) {
		ManualRegistryPhantom phantom = getPhantom(project);

		if (phantom != null) {
			return phantom.getOutputFromGenerator(generator);
		}
		return Collections.emptyList();
	}

	/**
	 * Returns the resources that declared a link to the given one, the reverse of getLinksFrom;
	 * both read links added by addLink.
	 */
	public Collection<String> getResourcesLinkedTo(final IProject project, final String linked) {
		ManualRegistryPhantom phantom = getPhantom(project);

		if (phantom != null) {
			return phantom.getResourcesLinkedTo(linked);
		}
		return Collections.emptyList();
	}

	public Collection<String> getLinksFrom(final IProject project, final String resource) {
		ManualRegistryPhantom phantom = getPhantom(project);

		if (phantom != null) {
			return phantom.getLinksFrom(resource);
		}
		return Collections.emptyList();
	}

	/**
	 * Lists every input element ID recorded for the resource; create is true, so a resource
	 * without a phantom file gives an empty result.
	 */
	public Collection<String> getAllElementInputsMapping(final IProject project, final String input) {
		String decode = PathRegistryPhantomProvider.getDefault().decode(project, input);
		TraceabilityInputManualPhantom inputPhantom = asInputPhantom(getInputPhantomFile(project,
				decode), true);

		return inputPhantom.getAllInputElementID();
	}

	public Collection<String> getAllElementOutputsMapping(final IProject project,
			final String output) {
		String decode = PathRegistryPhantomProvider.getDefault().decode(project, output);
		TraceabilityOutputManualPhantom outputPhantom = asOutputPhantom(getOutputPhantomFile(project,
				decode), true);

		return outputPhantom.getAllOutputElementID();
	}

	public Collection<String> getAllElementGeneratorsMapping(final IProject project,
			final String generator) {
		String decode = PathRegistryPhantomProvider.getDefault().decode(project, generator);
		TraceabilityGeneratorManualPhantom generatorPhantom = asGeneratorPhantom(
				getGeneratorPhantomFile(project, decode), true);

		return generatorPhantom.getAllGeneratorElementID();
	}

	/**
	 * Unlike the methods above, this one takes a full element URI and derives the phantom file
	 * from it: the path part is stripped out of a region or model URI, decoded, and used to locate
	 * the output phantom.
	 */
	public Collection<String> getGeneratorElementMappingFromOutput(final IProject project,
			final String output) {
		String path = output;
		String outputElementID = output;

		if (path.contains("::R::")) {
			path = TraceabilityURIUtil.getPathFromURI(path);
		} else {
			if (path.contains("::U::")) {
				path = TraceabilityURIUtil.getModelPathFromFullURI(path);
			}
		}

		path = PathRegistryPhantomProvider.getDefault().decode(project, path);
		TraceabilityOutputManualPhantom outputPhantom = asOutputPhantom(getOutputPhantomFile(project,
				path), true);

		// For region URIs, the stored output ID whose region encloses the query region replaces
		// the raw URI. Later matches overwrite earlier ones, so with nested regions the last
		// enclosing ID in iteration order wins.
		if (output.contains("::R::")) {
			Region fromURI = TraceabilityURIUtil.getPositionFromURI(output);
			Collection<String> allOutputElementID = outputPhantom.getAllOutputElementID();
			for (String outputID : allOutputElementID) {
				Region positionFromURI = TraceabilityURIUtil.getPositionFromURI(outputID);
				if (fromURI != null && positionFromURI != null) {
					if (fromURI.b() >= positionFromURI.b() && fromURI.e() <= positionFromURI.e()) {
						outputElementID = outputID;
					}
				}
			}
		}

		// When no stored region encloses the query, or the URI has no region, the original string
		// is used as the key.
		return outputPhantom.getGeneratorElementMapping(outputElementID);
	}

	/**
	 * Same path extraction and region resolution as the generator variant, returning the input
	 * elements mapped to the resolved output ID.
	 */
	public Collection<String> getInputElementMappingFromOutput(final IProject project,
			final String output) {
		String path = output;
		String outputElementID = output;

		if (path.contains("::R::")) {
			path = TraceabilityURIUtil.getPathFromURI(path);
		} else {
			if (path.contains("::U::")) {
				path = TraceabilityURIUtil.getModelPathFromFullURI(path);
			}
		}

		path = PathRegistryPhantomProvider.getDefault().decode(project, path);
		TraceabilityOutputManualPhantom outputPhantom = asOutputPhantom(getOutputPhantomFile(project,
				path), true);

		if (output.contains("::R::")) {
			Region fromURI = TraceabilityURIUtil.getPositionFromURI(output);
			Collection<String> allOutputElementID = outputPhantom.getAllOutputElementID();
			for (String outputID : allOutputElementID) {
				Region positionFromURI = TraceabilityURIUtil.getPositionFromURI(outputID);
				if (fromURI != null && positionFromURI != null) {
					if (fromURI.b() >= positionFromURI.b() && fromURI.e() <= positionFromURI.e()) {
						outputElementID = outputID;
					}
				}
			}
		}

		return outputPhantom.getInputElementMapping(outputElementID);
	}

	/**
	 * Returns null, rather than an empty phantom, when the input's phantom file does not exist;
	 * callers test for null before creating one.
	 */
	private TraceabilityInputManualPhantom getInputPhantom(final IProject project,
			final String input) {
		return asInputPhantom(getInputPhantomFile(project, input), false);
	}

	/**
	 * Synchronized so that two threads missing the cache at once do not both read and store the
	 * same file. The cast assumes the file under the input folder holds an input phantom.
	 */
	private synchronized TraceabilityInputManualPhantom asInputPhantom(final IFile file,
			final boolean create) {
		TraceabilityInputManualPhantom phantom = null;

		if (file != null && file.exists()) {
			phantom = (TraceabilityInputManualPhantom) file2phantom.get(file);

			if (phantom == null) {
				phantom = (TraceabilityInputManualPhantom) PhantomProviderUtil.readPhantom(file);
				file2phantom.put(file, phantom);
			}

		} else {
			// Only the create path returns a fresh object for a missing file; with create false
			// the result stays null.
			if (create) {
				phantom = new TraceabilityInputManualPhantom();
			}
		}
		return phantom;
	}

	/**
	 * Maps a resource path to its mirrored phantom file under the manual input folder.
	 */
	private IFile getInputPhantomFile(final IProject project, final String input) {
		String newInput = input;

		// Location markers are normalized before the path is built. For example,
		// "INSTALL_LOCATION/x/a.mtl" becomes "plugin/x/a.mtl", which ends up as
		// manual/input/plugin/x/a.mtl.traceability under the phantom root.
		if (newInput.startsWith("WORKSPACE_LOCATION")) {
			newInput = newInput.substring("WORKSPACE_LOCATION".length());
		}
		if (newInput.startsWith("INSTALL_LOCATION")) {
			newInput = "plugin" + newInput.substring("INSTALL_LOCATION".length());
		}

		// Because the extension is appended rather than replaced, "a.mtl" keeps its own extension
		// and becomes "a.mtl.traceability".
		IPath path = new Path(PHANTOM_MANUAL_FOLDER_INPUT).append(newInput).addFileExtension(
				"traceability");
		return project.getFile(path);
	}

	private TraceabilityGeneratorManualPhantom getGeneratorPhantom(final IProject project,
			final String generator) {
		return asGeneratorPhantom(getGeneratorPhantomFile(project, generator), false);
	}

	private synchronized TraceabilityGeneratorManualPhantom asGeneratorPhantom(final IFile file,
			final boolean create) {
		TraceabilityGeneratorManualPhantom phantom = null;

		if (file != null && file.exists()) {
			phantom = (TraceabilityGeneratorManualPhantom) file2phantom.get(file);

			if (phantom == null) {
				phantom = (TraceabilityGeneratorManualPhantom) PhantomProviderUtil
						.readPhantom(file);
				file2phantom.put(file, phantom);
			}

		} else {
			if (create) {
				phantom = new TraceabilityGeneratorManualPhantom();
			}
		}
		return phantom;
	}

	/**
	 * Generator counterpart of getInputPhantomFile, using the same prefix rules under the
	 * generator folder.
	 */
	private IFile getGeneratorPhantomFile(final IProject project, final String generator) {
		String newGenerator = generator;

		if (newGenerator.startsWith("WORKSPACE_LOCATION")) {
			newGenerator = newGenerator.substring("WORKSPACE_LOCATION".length());
		}
		if (newGenerator.startsWith("INSTALL_LOCATION")) {
			newGenerator = "plugin" + newGenerator.substring("INSTALL_LOCATION".length());
		}

		IPath path = new Path(PHANTOM_MANUAL_FOLDER_GENERATOR).append(newGenerator).addFileExtension(
				"traceability");
		return project.getFile(path);
	}

	private TraceabilityOutputManualPhantom getOutputPhantom(final IProject project,
			final String output) {
		return asOutputPhantom(getOutputPhantomFile(project, output), false);
	}

	/**
	 * Output counterpart of asInputPhantom; it shares file2phantom and the object's lock with the
	 * input and generator readers.
	 */
	private synchronized TraceabilityOutputManualPhantom asOutputPhantom(final IFile file,
			final boolean create) {
		TraceabilityOutputManualPhantom phantom = null;

		if (file != null && file.exists()) {

			phantom = (TraceabilityOutputManualPhantom) file2phantom.get(file);

			if (phantom == null) {
				phantom = (TraceabilityOutputManualPhantom) PhantomProviderUtil.readPhantom(file);
				file2phantom.put(file, phantom);
			}

		} else {
			if (create) {
				phantom = new TraceabilityOutputManualPhantom();
			}
		}
		return phantom;
	}

	/**
	 * Output counterpart of the file-path helpers. Its results are shared by the write methods and
	 * every element query that reads the output side.
	 */
	private IFile getOutputPhantomFile(final IProject project, final String output) {
		String newOutput = output;

		if (newOutput.startsWith("WORKSPACE_LOCATION")) {
			newOutput = newOutput.substring("WORKSPACE_LOCATION".length());
		}
		if (newOutput.startsWith("INSTALL_LOCATION")) {
			newOutput = "plugin" + newOutput.substring("INSTALL_LOCATION".length());
		}

		IPath path = new Path(PHANTOM_MANUAL_FOLDER_OUTPUT).append(newOutput).addFileExtension(
				"traceability");
		return project.getFile(path);
	}

}
