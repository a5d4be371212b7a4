package fr.brarivan.traceability.ui.internal.views.relatedfiles;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityEcoreUtil;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;
import fr.brarivan.traceability.phantom.connector.data.LocationCacheMap;
import fr.brarivan.traceability.phantom.connector.generation.AbstractGenerationPhantom;
import fr.brarivan.traceability.phantom.connector.parsing.AbstractParsingPhantom;
import fr.brarivan.traceability.phantom.connector.transformation.AbstractTransformationPhantom;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityGeneratorPhantomProvider;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityInputPhantomProvider;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.GeneratorsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.InputsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.LaunchingPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.ManualPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.MetatypesOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.phantom.resources.PhantomResources;
import fr.brarivan.traceability.ui.AbstractResourceLocatorExtension;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.extension.TraceabilityRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * This class contains all the eclipse resources that are related to a specific one.
 * 
 * 
 */
public class RelatedResourcesLocator {

	/** A set of all checked resources. */
	private Set<IResource> checkedResources = new HashSet<IResource>();

	/** The searches under way, by file and URI. */
	private Set<String> searchesUnderWay = new HashSet<String>();

	/**
	 * This {@link Map} contains a set of all found resource linked to a specified one. This set
	 * containing {@link Region} object if regions were contained in the corresponding tracer
	 * instances.
	 */
	private Map<IResource, Set<Object>> resource2Selections;

	/** Platform URI map. */
	private Map<String, Set<Object>> platformURI2Selections;

	/** Include generator option. */
	private boolean includeGenerators;

	/**
	 * The default constructor.
	 * 
	 * @param includeGenerators
	 *            whether the generator resources are searched as well.
	 */
	public RelatedResourcesLocator(boolean includeGenerators) {
		// Both result maps start empty. includeGenerators decides whether template and generator
		// files are resolved from the regions found.
		this.resource2Selections = new HashMap<IResource, Set<Object>>();
		this.platformURI2Selections = new HashMap<String, Set<Object>>();
		this.includeGenerators = includeGenerators;
	}

	/**
	 * Clears the computed results.
	 */
	public void clear() {
		// This empties all four collections, so any set returned earlier by getSelections no
		// longer belongs to the results.
		checkedResources.clear();
		searchesUnderWay.clear();
		resource2Selections.clear();
		platformURI2Selections.clear();
	}

	/**
	 * Locates the files related to the given EObject's eClass.
	 * 
	 * @param anEObject
	 *            an instance of EObject.
	 * @param resource
	 *            the selected resource.
	 * @param baseURI
	 *            the base uri used to identify selected object.
	 * @param handleMultipleSelection
	 *            activates result handling for multiple selections.
	 */
	public void findRelatedResources(EObject anEObject, IFile resource, String baseURI,
			boolean handleMultipleSelection) {
		/* Clear active selection set. */
		if (checkedResources.isEmpty()) {
			// With handleMultipleSelection set, earlier results are kept and new ones are added to
			// them. Otherwise each search starts from empty results.
			if (!handleMultipleSelection) {
				resource2Selections.clear();
				platformURI2Selections.clear();
			}
		}
		/* Search. */
		doFindRelatedResources(resource, baseURI);
		// For an EClass, generated output files whose generation phantom lists the class's
		// qualified name are also recorded with that metatype's regions.
		if (anEObject instanceof EClass) {
			List<IFile> outputFiles = MetatypesOutputsPhantomProvider.getDefault().getOutputFiles(
					(EClass)anEObject);
			for (IFile iFile : outputFiles) {
				// Only files known as generated are looked at.
				if (LaunchingPhantomProvider.getDefault().isGenerated(iFile)) {
					AbstractTraceabilityPhantom traceabilityPhantom = TraceabilityPhantomProvider.getDefault()
							.getPhantom(iFile);
					if (traceabilityPhantom instanceof AbstractGenerationPhantom) {
						AbstractGenerationPhantom generationPhantom = (AbstractGenerationPhantom)traceabilityPhantom;
						if (generationPhantom.getMetatypes().contains(
								TraceabilityEcoreUtil.getQualifiedName((EClass)anEObject))) {
							Collection<Region> positions = generationPhantom
									.getRegionsForEClassName(TraceabilityEcoreUtil
											.getQualifiedName((EClass)anEObject));
							addResourceSelection(iFile, positions);
						}

					}
				}
			}
		}
		/* Search with additional plug-ins. */
		for (AbstractResourceLocatorExtension locator : TraceabilityRegistry.getRegisteredLocators()) {
			/* Update results */
			locator.findRelatedResources(anEObject, this);
		}
		// checkedResources is emptied at the end so the next public call again starts from the
		// reset branch above.
		checkedResources.clear();
	}

	/**
	 * Initializes the process of locating additional files.
	 * 
	 * @param resource
	 *            the selected file.
	 * @param baseURI
	 *            the base URI of the selected file.
	 */
	public void findRelatedResources(IFile resource, String baseURI) {
		/* Clear selection set. */
		if (checkedResources.isEmpty()) {
			// Earlier results are dropped at the start of every search.
			resource2Selections.clear();
			platformURI2Selections.clear();
		}
		/* Search related resources. */
		doFindRelatedResources(resource, baseURI);
		checkedResources.clear();
	}

	/**
	 * This method search all resources that are related to a specified one.
	 * 
	 * @param resource
	 *            the specified resource.
	 */
	public void findRelatedResources(IFile resource) {
		/* Clear selection set. */
		if (checkedResources.isEmpty()) {
			resource2Selections.clear();
			platformURI2Selections.clear();
		}
		/* Search related resources. */
		doFindRelatedResources(resource, resource.getFullPath().toString());
		checkedResources.clear();
	}

	/**
	 * This method search all resources that are related to a specified one.
	 * 
	 * @param platformPluginUri
	 *            the specified uri.
	 */
	public void findRelatedResources(String platformPluginUri) {
		/* Clear selection set. */
		if (checkedResources.isEmpty()) {
			resource2Selections.clear();
			platformURI2Selections.clear();
		}
		// Only a region URI starts a search. Any other string leaves the results cleared and
		// empty.
		if (platformPluginUri.contains("::R::")) {
			// The substring starts at the marker itself, so uri keeps the leading "::R::" and the
			// region after it.
			String uri = platformPluginUri.substring(platformPluginUri
					.indexOf("::R::"));
			String fileURI = TraceabilityURIUtil.getPathFromURI(platformPluginUri);
			IProject[] iProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			/*
			 * Search for all tracefiles contained in the currently loaded projects.
			 */
			for (IProject iProject : iProjects) {
				try {
					// isAccessible is tested first, so hasNature is only called on accessible
					// projects. A CoreException is logged and the loop goes on with the next
					// project.
					if (iProject.isAccessible()
							&& iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
						String encodedfileURI = PathRegistryPhantomProvider.getDefault().encode(
								iProject, fileURI);
						/*
						 * Search for related files from input.
						 */
						findRelatedFilesFromInput(iProject, encodedfileURI, uri);
						/*
						 * Search for related files from generator.
						 */
						findRelatedFilesFromGenerator(iProject, encodedfileURI, uri);
						/*
						 * Search for related files from manual.
						 */
						findRelatedFilesFromManual(iProject, encodedfileURI, uri);
					}
				} catch (CoreException e) {
					TraceabilityUIPlugin.log(e, true);
				}
			}
		}
		// This runs whether or not the marker was present.
		checkedResources.clear();
	}

	/**
	 * Returns the computed results stored in a new {@link Map} linking the found resources and
	 * platform URIs to instances of {@link Set} of {@link Object}.
	 * 
	 * @return a {@link Map} of the results.
	 */
	public Map<Object, Set<Object>> getResults() {
		Map<Object, Set<Object>> results = new HashMap<Object, Set<Object>>();
		// The returned map is new, but its values are the same Set instances held here, so
		// changing them changes this locator's results. IResource keys and String keys come from
		// separate maps.
		results.putAll(resource2Selections);
		results.putAll(platformURI2Selections);
		return results;
	}

	/**
	 * Returns the results selecting for the given eclipse resource.
	 * 
	 * @param resource
	 *            the given resource.
	 * @return the results.
	 */
	public Set<Object> getSelections(IResource resource) {
		Set<Object> selection = resource2Selections.get(resource);
		if (selection != null) {
			return selection;
		}
		// When nothing is recorded, a new empty set is returned and is not stored, so adding to it
		// records nothing. A recorded set is returned live.
		return new LinkedHashSet<Object>();
	}

	/**
	 * Returns the results selecting for the given platform URI.
	 * 
	 * @param resourceURI
	 *            the given resource URI.
	 * @return the results.
	 */
	public Set<Object> getSelections(String resourceURI) {
		Set<Object> selection = platformURI2Selections.get(resourceURI);
		if (selection != null) {
			return selection;
		}
		return new LinkedHashSet<Object>();
	}

	/**
	 * Returns all the URIs for the resources contained in an object plug-in.
	 * 
	 * @return a {@link Set} containing all the URIs.
	 */
	public Set<String> getAllPlatformURIs() {
		final Set<String> keySet = platformURI2Selections.keySet();
		// This is a read-only view, not a copy. It reflects later additions and becomes empty
		// after clear().
		return Collections.unmodifiableSet(keySet);
	}

	/**
	 * Adds a platform plug-in resource to the selections recorded.
	 * 
	 * @param platformURI
	 *            the platform path to a specific object in a plug-in.
	 * @param selections
	 *            the selections in that object.
	 */
	private void addPluginResourceSelection(String platformURI, Object... selections) {
		Set<Object> currentSelections = platformURI2Selections.get(platformURI);
		if (currentSelections == null) {
			/*
			 * First time that the file is met : positions don't matter.
			 */
			currentSelections = new LinkedHashSet<Object>();
			// The key is created even with no selections, so a file met without positions is still
			// listed.
			platformURI2Selections.put(platformURI, currentSelections);
		}
		for (Object selection : selections) {
			currentSelections.add(selection);
		}
	}

	/**
	 * Adds a resource selection into the selection data structure.
	 * 
	 * @param target
	 *            the resource for which the user is interested.
	 * @param positions
	 *            a {@link Collection} of {@link Region} that needs to be added.
	 */
	private void addResourceSelection(IResource target, Collection<Region> positions) {
		Set<Object> selections = resource2Selections.get(target);
		if (selections == null) {
			/*
			 * First time that the file is met : positions don't matter.
			 */
			selections = new LinkedHashSet<Object>();
			// Regions are added in insertion order. Duplicates are dropped by the LinkedHashSet.
			resource2Selections.put(target, selections);
		}
		for (Region region : positions) {
			selections.add(region);
		}
	}

	/**
	 * Adds a resource selection into the selection data structure.
	 * 
	 * @param target
	 *            the resource for which the user is interested.
	 * @param uriFragments
	 *            the URIs of the selection that needs to be added.
	 */
	private void addResourceSelection(IResource target, String... uriFragments) {
		Set<Object> selections = resource2Selections.get(target);
		if (selections == null) {
			/*
			 * First time that the file is met : positions don't matter.
			 */
			selections = new LinkedHashSet<Object>();
			// Fragments are stored as strings alongside any Region objects already recorded for
			// the same file.
			resource2Selections.put(target, selections);
		}
		for (String uriFragment : uriFragments) {
			selections.add(uriFragment);
		}
	}

	/**
	 * Launches a search for related resources. If the {@link IFile} is specified and not yet
	 * checked, the method treats the file location, otherwise it treats the path contained in the
	 * given uri.
	 * 
	 * @param target
	 *            the wanted eclipse resource.
	 * @param uri
	 *            the string uri which path might be used for the search.
	 */
	private void doFindRelatedResources(IFile target, String uri) {
		// A trace whose outputs lead back to a search still under way would recurse without end,
		// so that search is not started again.
		String search = target + " " + uri;
		if (!searchesUnderWay.add(search)) {
			return;
		}
		String fileURI = "";
		// A null target, or one already in checkedResources, is searched by the path inside uri
		// rather than by a workspace location. The first assignment of fileURI is overwritten two
		// lines below.
		if ((target == null) || (checkedResources.contains(target))) {
			fileURI = uri;
			// platform URI case: no link or resource related these tracefiles,
			// we simply look for any related resource.
			String resourceURI = TraceabilityURIUtil.getModelPathFromFullURI(uri);
			resourceURI = TraceabilityURIUtil.getPathFromURI(resourceURI);
			fileURI = TraceabilityURIUtil.encodeAbsolutePath(resourceURI);
			addPluginResourceSelection(resourceURI);
		} else {
			/* Eclipse resources case */
			fileURI = target.getLocation().toString();
			// Workspace files are searched by their filesystem location, encoded the same way as
			// platform paths.
			fileURI = TraceabilityURIUtil.encodeAbsolutePath(fileURI);
			addResourceSelection(target);
		}

		/*
		 * Search for all tracefiles contained instance contained in the currently loaded projects.
		 */
		IProject[] iProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject iProject : iProjects) {
			try {
				if (iProject.isAccessible() && iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					String encodedfileURI = PathRegistryPhantomProvider.getDefault().encode(
							iProject, fileURI);
					/*
					 * Search for related files from input.
					 */
					findRelatedFilesFromInput(iProject, encodedfileURI, uri);
					/*
					 * Search for related files from generator.
					 */
					findRelatedFilesFromGenerator(iProject, encodedfileURI, uri);

					/*
					 * Search for related files from outputs if the file is an eclipse one.
					 */
					if (target != null) {
						// Searching from the output side needs an IFile, so it only runs for
						// workspace files.
						findRelatedFilesFromOutput(iProject, encodedfileURI, uri, target);
					}

					/*
					 * Search for related files from manual.
					 */
					findRelatedFilesFromManual(iProject, encodedfileURI, uri);
				}
			} catch (CoreException e) {
				TraceabilityUIPlugin.log(e, true);
			}
		}
		searchesUnderWay.remove(search);
	}

	/**
	 * using the given output, and its descendants, find the generator files.
	 * 
	 * @param project
	 *            the current iProject where the search is done.
	 * @param output
	 *            the outfile that where checked for relationship.
	 */
	private void propagateOutputRelatedFiles(IProject project, String output) {
		// As in doFindRelatedResources, an output leading back to one still under way ends here.
		if (!searchesUnderWay.add(output)) {
			return;
		}
		String resourcePath = "";
		// We could have a platform URI here
		if (output.contains("::U::")) {
			resourcePath = TraceabilityURIUtil.getModelPathFromFullURI(output);
		} else if (output.contains("::R::")) {
			resourcePath = TraceabilityURIUtil.getPathFromURI(output);
		}
		String decodedResourcePath = PathRegistryPhantomProvider.getDefault().decode(project,
				resourcePath);
		decodedResourcePath = TraceabilityURIUtil.decodeAbsolutePath(decodedResourcePath);

		boolean isInput = false;
		IProject[] iProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		// Every accessible traceability project is checked, and isInput is recomputed for each
		// one.
		for (IProject iProject : iProjects) {
			try {
				if (iProject.isAccessible() && iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					String encodedFilePath = PathRegistryPhantomProvider.getDefault().encode(
							iProject, resourcePath);
					isInput = InputsOutputsPhantomProvider.getDefault().isInput(iProject,
							encodedFilePath);

					if (isInput) {
						/*
						 * Find its outputs from this input and find all outputs from it.
						 */
						Collection<String> outputFiles = TraceabilityInputPhantomProvider
								.getDefault().getOutputs(iProject, resourcePath, output);

						for (String outputFile : outputFiles) {
							String decode = PathRegistryPhantomProvider.getDefault().decode(
									iProject, outputFile);
							decode = TraceabilityURIUtil.decodeAbsolutePath(decode);
							IPath path = new Path(decode);
							IFile outputIFile = LocationCacheMap.getDefault().get(path);

							AbstractTraceabilityPhantom outputPhantom = TraceabilityPhantomProvider
									.getDefault().getPhantom(outputIFile);
							/*
							 * If the source file is a model.
							 */
							if (outputPhantom instanceof AbstractParsingPhantom) {
								AbstractParsingPhantom parsingPhantom = (AbstractParsingPhantom)outputPhantom;
								String eObjectURIFragment = parsingPhantom
										.getEObjectURIFragmentForRegion(output);
								String fragmentFromFullURI = TraceabilityURIUtil
										.getFragmentFromFullURI(eObjectURIFragment);
								String modelPathFromFullURI = TraceabilityURIUtil
										.getModelPathFromFullURI(eObjectURIFragment);
								modelPathFromFullURI = PathRegistryPhantomProvider.getDefault()
										.decode(iProject, modelPathFromFullURI);
								modelPathFromFullURI = TraceabilityURIUtil
										.decodeAbsolutePath(modelPathFromFullURI);

								/*
								 * update the results
								 */
								IPath outputPath = new Path(modelPathFromFullURI);
								IFile iFile = LocationCacheMap.getDefault().get(outputPath);
								// An inaccessible or unknown file is recorded by its decoded path
								// with the fragment.
								if (iFile != null && iFile.isAccessible()) {
									addResourceSelection(iFile, fragmentFromFullURI);
								} else {
									addPluginResourceSelection(modelPathFromFullURI,
											fragmentFromFullURI);
								}
								// Following the parsed element's own outputs continues the chain
								// down to the final generated content.
								propagateOutputRelatedFiles(iProject, eObjectURIFragment);

							} // If the source file is a transformation.
							else if (outputPhantom instanceof AbstractTransformationPhantom) {
								AbstractTransformationPhantom transformation = (AbstractTransformationPhantom)outputPhantom;


							} else if (outputPhantom instanceof AbstractGenerationPhantom) {
								AbstractGenerationPhantom generation = (AbstractGenerationPhantom)outputPhantom;

							}
						}
					}
				}
			} catch (CoreException e) {
				TraceabilityUIPlugin.log(e, true);
			}
		}
		searchesUnderWay.remove(output);
	}

	/**
	 * This method allows to find the files that may contain outputs from the source file using the
	 * input phantoms (MA Traces).
	 * 
	 * @param project
	 *            the specified project.
	 * @param fileURI
	 *            the source file URI.
	 * @param elementURI
	 *            the element URI used for regions.
	 */
	private void findRelatedFilesFromInput(IProject project, String fileURI, String elementURI) {
		String uri = elementURI;
		// Only the element part is kept: the fragment for a "::U::" URI, or the text after the
		// marker for a "::R::" URI. A URI with neither marker is used unchanged.
		if (uri.contains("::U::")) {
			uri = TraceabilityURIUtil.getFragmentFromFullURI(uri);
		} else if (uri.contains("::R::")) {
			int index = uri.indexOf("::R::");
			uri = uri.substring(index + "::R::".length());
		}
		/*
		 * Find its outputs from this input and the element URI.
		 */
		Set<String> outputs = new LinkedHashSet<String>();
		Collection<String> inputs = TraceabilityInputPhantomProvider.getDefault().getAllInputs(
				project, fileURI);
		Region fileRegion = TraceabilityURIUtil.getPositionFromURI(elementURI);
		/*
		 * Region tracefiles: compute the wanted uri for the input phantom.
		 */
		Region bestRegion = null;
		if (fileRegion != null && fileRegion.b() != -1 && fileRegion.e() != -1) {
			for (String input : inputs) {
				String inputURI = input;
				if (inputURI.contains("::R::")) {
					Region inputRegion = TraceabilityURIUtil.getPositionFromURI(inputURI);
					if (inputRegion.b() <= fileRegion.b() && inputRegion.e() >= fileRegion.e()
							&& inputRegion.isNarrowerThan(bestRegion)) {
						bestRegion = inputRegion;
						// The selected region is widened to an input region that fully encloses
						// it. For example, a selection 12,18 inside input region 10,40 gives
						// "<fileURI>::R::10,40". When several regions enclose it, the tightest one
						// wins.
						uri = fileURI + "::R::" + inputRegion.b() + ","
								+ inputRegion.e();
					}
				}
			}
		}

		// outputs is a LinkedHashSet, so an output reported by several providers is handled only
		// once, in first-seen order.
		outputs.addAll(TraceabilityInputPhantomProvider.getDefault().getOutputs(project, fileURI,
				uri));

		/*
		 * Reinforce with model tracefiles analysis if the other tracefile types were insufficient.
		 */
		if (outputs.size() == 0) {
			// The file-level inputs/outputs provider is only asked when the element-level search
			// found nothing. Manual links below are always added.
			outputs
					.addAll(InputsOutputsPhantomProvider.getDefault().getOutputs(project, fileURI));
		}

		// try to see if one among the manually linked resources is linked to
		// this
		// one
		outputs.addAll(ManualPhantomProvider.getDefault().getResourceOutputMappingFromInput(
				project, fileURI));

		for (String output : outputs) {
			String decoded = PathRegistryPhantomProvider.getDefault().decode(project, output);
			decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);

			/*
			 * Match the resources to the outputs if they are found.
			 */
			IFile outputFile = LocationCacheMap.getDefault().get(new Path(decoded));
			// An output that does not resolve to an accessible workspace file is recorded by its
			// decoded path with no selections.
			if (outputFile != null && outputFile.isAccessible()) {
				/*
				 * Finds the phantom of the output file.
				 */
				AbstractTraceabilityPhantom outputPhantom = TraceabilityPhantomProvider.getDefault()
						.getPhantom(outputFile);
				// An output phantom is used only if it lists fileURI among its inputs. Otherwise
				// the manual links for this output are searched instead.
				if (outputPhantom != null && outputPhantom.getInputs().contains(fileURI)) {
					if (outputPhantom instanceof AbstractGenerationPhantom) {
						/*
						 * The generation phantom is used to track the outputs.
						 */
						findRelatedFilesFromInput(project, outputFile,
								(AbstractGenerationPhantom)outputPhantom, decoded, fileURI, elementURI);

					} else if (outputPhantom instanceof AbstractParsingPhantom) {
						/*
						 * Else the model tracefile is used to track the outputs.
						 */
						findRelatedFilesFromInput(project, outputFile,
								(AbstractParsingPhantom)outputPhantom, decoded, fileURI, elementURI);

					} else if (outputPhantom instanceof AbstractTransformationPhantom) {

						findRelatedFilesFromInput(project, outputFile,
								(AbstractTransformationPhantom)outputPhantom, decoded, fileURI,
								elementURI);
					}
				} else {
					/*
					 * There was no phantom matching the selected input file. We try to search in
					 * manual.
					 */
					findRelatedFilesFromManualInput(project, output, fileURI,
							elementURI.contains("::U::") ? fileURI + "::U::" + uri : uri, outputFile,
							decoded);
				}
			} else {
				/*
				 * Else the output is probably issued from another plugin or a jar.
				 */
				addPluginResourceSelection(decoded);
			}
		}
	}

	/**
	 * This method searchs for related output files from a manual phantom in order to complete the
	 * phantoms tracability.
	 * 
	 * @param project
	 * @param output
	 * @param fileURI
	 * @param uri
	 * @param outputFile
	 * @param decoded
	 */
	private void findRelatedFilesFromManualInput(IProject project, String output, String fileURI,
			String uri, IFile outputFile, String decoded) {

		/*
		 * Match all the output elements manually linked to the specified input element.
		 */
		Collection<String> elementOutputMappingFromInput = ManualPhantomProvider.getDefault()
				.getElementOutputMappingFromInput(project, output, uri.contains("::R::")
						|| uri.contains("::U::") ? uri : fileURI + "::R::" + uri);
		for (String outputElement : elementOutputMappingFromInput) {
			if (outputElement.contains("::R::")) {
				/*
				 * Starts by searching the output file in order to match the related region output.
				 */
				String pathFromURI = TraceabilityURIUtil.getPathFromURI(outputElement);
				Region positionFromURI = TraceabilityURIUtil.getPositionFromURI(outputElement);
				String decode = PathRegistryPhantomProvider.getDefault().decode(
						outputFile.getProject(), pathFromURI);
				decode = TraceabilityURIUtil.decodeAbsolutePath(decode);
				IFile iFile = LocationCacheMap.getDefault().get(new Path(decode));
				if (iFile != null && iFile.isAccessible() && positionFromURI != null) {
					ArrayList<Region> regions = new ArrayList<Region>();
					regions.add(positionFromURI);
					addResourceSelection(iFile, regions);
				} else if (positionFromURI != null) {
					addPluginResourceSelection(decode, positionFromURI);
				} else {
					addPluginResourceSelection(decode);
				}
			} else if (outputElement.contains("::U::")) {
				/*
				 * Starts by searching the output file in order to match the related eObject output.
				 */
				String modelPathFromFullURI = TraceabilityURIUtil
						.getModelPathFromFullURI(outputElement);
				String fragmentFromFullURI = TraceabilityURIUtil.getFragmentFromFullURI(outputElement);
				String decode = PathRegistryPhantomProvider.getDefault().decode(
						outputFile.getProject(), modelPathFromFullURI);
				decode = TraceabilityURIUtil.decodeAbsolutePath(decode);
				IFile iFile = LocationCacheMap.getDefault().get(new Path(decode));
				if (iFile != null && iFile.isAccessible() && fragmentFromFullURI != null) {
					addResourceSelection(iFile, fragmentFromFullURI);
				} else if (fragmentFromFullURI != null) {

					addPluginResourceSelection(decode, fragmentFromFullURI);
				} else {
					addPluginResourceSelection(decode);
				}
			} else {
				/*
				 * Handles a resource file linked to an input element.
				 */
				addPluginResourceSelection(outputElement);
			}
		}
		// With no element-level manual mapping, the output file is still recorded, without
		// positions.
		if (elementOutputMappingFromInput.isEmpty()) {
			/*
			 * Add the output file directly because there weren't any selected region.
			 */
			addResourceSelection(outputFile);
		}
		/*
		 * Search for all resources manually mapped to the generators of this output.
		 */
		Collection<String> generatorMappingFromOutput = ManualPhantomProvider.getDefault()
				.getResourceGeneratorMappingFromOutput(project, output);
		for (String generatorMapping : generatorMappingFromOutput) {
			String decode = PathRegistryPhantomProvider.getDefault().decode(project,
					generatorMapping);
			decode = TraceabilityURIUtil.decodeAbsolutePath(decode);
			IFile generator = LocationCacheMap.getDefault().get(new Path(decode));
			if (generator != null && generator.isAccessible()) {
				addResourceSelection(generator);
			} else {
				addPluginResourceSelection(decode);
			}
		}
	}

	/**
	 * This method allows to find the files that may contain outputs from the source file using the
	 * transformation phantoms (Tracemodel)
	 * 
	 * @param project
	 *            the specified project.
	 * @param outputFile
	 *            the related IFile.
	 * @param outputPhantom
	 *            the transformation phantom.
	 * @param decoded
	 *            the decoded path.
	 * @param fileURI
	 *            fileURI.
	 * @param elementURI
	 *            the URI of the element.
	 */
	private void findRelatedFilesFromInput(IProject project, IFile outputFile,
			AbstractTransformationPhantom outputPhantom, String decoded, String fileURI,
			String elementURI) {

		String uri = elementURI;
		String fragmentFromFullURI = TraceabilityURIUtil.getFragmentFromFullURI(uri);
		// The transformation phantom is queried with the element fragment placed after this input
		// file's URI and "::U::".
		Collection<String> outputEObjectURIFragments = outputPhantom.getOutputEObjectURIFragmentsFromInput(fileURI
				+ "::U::" + fragmentFromFullURI);
		/*
		 * Update the selections with the output file.
		 */
		addResourceSelection(outputFile, outputEObjectURIFragments
				.toArray(new String[outputEObjectURIFragments.size()]));
		/*
		 * Find the outputs associated to the selected element.
		 */
		for (String outputEObjectURIFragment : outputEObjectURIFragments) {

			Collection<String> generatorEObjectURIFragments = outputPhantom
					.getGeneratorEObjectURIFragments(outputEObjectURIFragment);
			for (String generatorEObjectURIFragment : generatorEObjectURIFragments) {
				String path = TraceabilityURIUtil.getPathFromURI(generatorEObjectURIFragment);
				Region positionFromURI = TraceabilityURIUtil
						.getPositionFromURI(generatorEObjectURIFragment);
				path = PathRegistryPhantomProvider.getDefault().decode(outputFile.getProject(), path);
				path = TraceabilityURIUtil.decodeAbsolutePath(path);
				/*
				 * Add the generator position to the resource related to the output and its own
				 * eObject output.
				 */
				IFile iFile = LocationCacheMap.getDefault().get(new Path(path));
				if (iFile != null && iFile.isAccessible()) {
					ArrayList<Region> regionList = new ArrayList<Region>();
					regionList.add(positionFromURI);
					addResourceSelection(iFile, regionList);
				} else {
					addPluginResourceSelection(path, positionFromURI);
				}
			}
			propagateOutputRelatedFiles(outputFile.getProject(), outputEObjectURIFragment);
		}
		/*
		 * Search for its generator files if there were no outputs.
		 */
		if (outputEObjectURIFragments.size() == 0) {
			String encodedPath = outputFile.getLocation().toString();
			encodedPath = TraceabilityURIUtil.encodeAbsolutePath(encodedPath);
			encodedPath = PathRegistryPhantomProvider.getDefault().encode(
					outputFile.getProject(), encodedPath);
			Collection<String> generators = GeneratorsOutputsPhantomProvider.getDefault()
					.getGenerators(project, encodedPath);
			for (String generator : generators) {
				String path = PathRegistryPhantomProvider.getDefault().decode(
						outputFile.getProject(), generator);
				path = TraceabilityURIUtil.decodeAbsolutePath(path);
				IFile iFile = LocationCacheMap.getDefault().get(new Path(path));
				if (iFile != null && iFile.isAccessible()) {
					addResourceSelection(iFile);
				} else {
					addPluginResourceSelection(path);
				}
			}
		}

		/*
		 * Search for one of these outputs in the input phantoms.
		 */
		String encode = outputFile.getLocation().toString();
		encode = TraceabilityURIUtil.encodeAbsolutePath(encode);
		// When the output file is itself an input, each matched output fragment is searched again.
		// The workspace branch of doFindRelatedResources is taken, since outputFile is non-null.
		if (InputsOutputsPhantomProvider.getDefault().isInput(encode)) {
			/*
			 * Find the outputs of the outputs.
			 */
			for (String outputFragment : outputEObjectURIFragments) {
				doFindRelatedResources(outputFile, outputFragment);
			}
		}

	}

	/**
	 * This method allows to find the files that may contain outputs from the source file using the
	 * tracemodel phantoms (Parsing)
	 * 
	 * @param project
	 *            the specified project.
	 * @param outputFile
	 *            the related IFile.
	 * @param outputPhantom
	 *            the model traceability phantom.
	 * @param decoded
	 *            the decoded path.
	 * @param fileURI
	 *            fileURI.
	 * @param elementURI
	 *            the URI of the element.
	 */
	private void findRelatedFilesFromInput(IProject project, IFile outputFile,
			AbstractParsingPhantom outputPhantom, String decoded, String fileURI, String elementURI) {
		String uri = elementURI;
		Region fileRegion = TraceabilityURIUtil.getPositionFromURI(elementURI);
		/*
		 * Find a region of this file containing the input element.
		 */
		Collection<String> allRegions = outputPhantom.getAllRegions();
		Region bestRegion = null;
		for (String region : allRegions) {
			Region reg = TraceabilityURIUtil.getPositionFromURI(region);
			String pathFromURI = TraceabilityURIUtil.getPathFromURI(region);
			// A phantom region is used only if it encloses the selected region and belongs to
			// fileURI. The tightest such region wins.
			if (fileRegion != null && reg.b() <= fileRegion.b() && reg.e() >= fileRegion.e() && fileURI.equals(pathFromURI)
					&& reg.isNarrowerThan(bestRegion)) {
				bestRegion = reg;
				uri = fileURI + "::R::" + reg.b() + "," + reg.e();
			}
		}
		/*
		 * matches the region to the eObject output.
		 */
		String encodedURI = outputPhantom.getEObjectURIFragmentForRegion(uri);

		// No output element for the region: the whole output file, its generators and its inputs
		// are recorded, with no positions.
		if (encodedURI == null) {

			addResourceSelection(outputFile);

			/*
			 * If no output eObject was found in the parsing phantom, check for outputs files in the
			 * generators.
			 */
			Set<String> generators = outputPhantom.getGenerators();
			for (String generator : generators) {
				String decodedGen = PathRegistryPhantomProvider.getDefault().decode(project,
						generator);
				decodedGen = TraceabilityURIUtil.decodeAbsolutePath(decodedGen);
				IFile iFile = LocationCacheMap.getDefault().get(new Path(decodedGen));
				if (iFile != null && iFile.isAccessible()) {
					addResourceSelection(iFile);
				} else {
					addPluginResourceSelection(decodedGen);
				}
			}
			/*
			 * Then add the inputs of the parsing phantom.
			 */
			Set<String> inputs = outputPhantom.getInputs();
			for (String input : inputs) {
				String decodedIn = PathRegistryPhantomProvider.getDefault().decode(project, input);
				decodedIn = TraceabilityURIUtil.decodeAbsolutePath(decodedIn);
				IFile iFile = LocationCacheMap.getDefault().get(new Path(decodedIn));
				if (iFile != null && iFile.isAccessible()) {
					addResourceSelection(iFile);
				} else {
					addPluginResourceSelection(decodedIn);
				}
			}

			String newUri = outputFile.getLocation().toString();
			newUri = TraceabilityURIUtil.encodeAbsolutePath(newUri);
			// The output file is searched further only when it is itself registered as an input in
			// this project.
			if (InputsOutputsPhantomProvider.getDefault().isInput(project, newUri)) {
				doFindRelatedResources(outputFile, newUri);
			}

			// After the whole-file fallback, the element-specific steps below are skipped because
			// they all need a non-null encodedURI.
			return;
		}

		/*
		 * add the results to the selections data structure.
		 */
		addResourceSelection(outputFile, encodedURI);

		// search for related file for the outputfile.
		// ********************************************************************************
		propagateOutputRelatedFiles(outputFile.getProject(), encodedURI);

		/*
		 * Searching for generators and generator instances where the output was used to generate
		 * some text content.
		 */
		// ********************************************************************************
		if (includeGenerators) {
			Set<String> templateURIs = new LinkedHashSet<String>();
			String templateURI = outputPhantom
					.getGeneratorEObjectURIFragmentForEObjectURIFragment(encodedURI);
			// Empty or null template URIs are ignored.
			if (templateURI != null && templateURI.length() > 0) {
				templateURIs.add(templateURI);
			}
			/*
			 * find the generator file linked to the selections templateURI.
			 */
			for (String template : templateURIs) {
				findT2MGeneratorResourceForURI(template, outputFile, project);
			}
		}

		// search in the generator phantom if the outputfiles are model
		// files from other generators.
		// ********************************************************************************
		String newUri = outputFile.getLocation().toString();
		newUri = TraceabilityURIUtil.encodeAbsolutePath(newUri);
		if (InputsOutputsPhantomProvider.getDefault().isInput(project, newUri)) {
			// Appending the fragment after "::U::" limits the recursive search to this element,
			// not the whole output file.
			newUri = newUri + "::U::" + encodedURI;
			doFindRelatedResources(outputFile, newUri);
		}

	}

	/**
	 * This method allows to find the files that may contain outputs from the source file using the
	 * generators phantoms (M2T)
	 * 
	 * @param project
	 *            the specified project.
	 * @param outputFile
	 *            the related IFile.
	 * @param outputPhantom
	 *            the generator phantom.
	 * @param decoded
	 *            the decoded path.
	 * @param fileURI
	 *            fileURI.
	 * @param elementURI
	 *            the URI of the element.
	 */
	private void findRelatedFilesFromInput(IProject project, IFile outputFile,
			AbstractGenerationPhantom outputPhantom, String decoded, String fileURI, String elementURI) {

		String uri = elementURI;

		/*
		 * Compute the model path of the selected element.
		 */

		uri = TraceabilityURIUtil.getModelPathFromFullURI(uri);
		uri = TraceabilityURIUtil.decodeAbsolutePath(uri);

		IFile iFile = LocationCacheMap.getDefault().get(new Path(uri));
		if (iFile != null && iFile.isAccessible()) {
			/*
			 * Finds every resources with same name as the model.
			 */
			findLinkedResourcesWithSameName(iFile);
		}
		/*
		 * Else the generation phantom is used to track the outputs.
		 */
		Collection<Region> regions = outputPhantom.getRegionsForEObjectURIFragment(elementURI);

		// Nothing from this phantom is recorded when the element has no generated regions. The
		// same-name search above still runs.
		if (regions.size() > 0) {

			addResourceSelection(outputFile, regions);

			if (includeGenerators && regions.size() > 0) {

				// A LinkedHashSet keeps each template URI once, so a template shared by several
				// regions is resolved only once.
				Set<String> templateURIs = new LinkedHashSet<String>();

				for (Region r : regions) {
					/*
					 * First pass: using the regions, find all output eObject fragments associated
					 * with the selected region among the inputs.
					 */
					String eObjectURIFragment = outputFile.getLocation().toString();
					eObjectURIFragment = TraceabilityURIUtil.encodeAbsolutePath(eObjectURIFragment);
					// Each region is turned into a region URI on the output file. For example,
					// region 120,180 gives "<encoded location>::R::120,180".
					eObjectURIFragment = eObjectURIFragment + "::R::" + r.b() + ","
							+ r.e();
					/*
					 * find related files to outputs to com down to final text content.
					 */
					propagateOutputRelatedFiles(outputFile.getProject(), eObjectURIFragment);
					/*
					 * Search for template fragment using one of the templateURI.
					 */
					String templateURI = outputPhantom.getGeneratorEObjectURIFragmentAt(r);
					if (templateURI != null && templateURI.length() > 0) {
						templateURIs.add(templateURI);
					}
				}

				/*
				 * find the generator file linked to the selections templateURI.
				 */
				for (String templateURI : templateURIs) {
					findM2TGeneratorResourceForURI(templateURI, outputFile);
				}
			}
		}

	}

	/**
	 * This method allows to find the files that may contain outputs from the source file using the
	 * generator and model phantoms.
	 * 
	 * @param project
	 *            the specified project.
	 * @param fileURI
	 *            the source file URI.
	 * @param elementURI
	 *            the element URI used for regions.
	 */
	private void findRelatedFilesFromGenerator(IProject project, String fileURI, String elementURI) {
		/*
		 * Find its outputs from this input and the element URI.
		 */
		Set<String> outputs = new LinkedHashSet<String>();

		String encodedElementURI = elementURI;
		if (encodedElementURI.contains("::R::")) {

			Region fileRegion = TraceabilityURIUtil.getPositionFromURI(encodedElementURI);
			/*
			 * Find a region of the outputs containing the input element.
			 */
			Collection<String> allOutputs = TraceabilityGeneratorPhantomProvider.getDefault()
					.getAllOutputs(project, fileURI);
			Region bestRegion = null;
			for (String output : allOutputs) {
				Region region = TraceabilityURIUtil.getPositionFromURI(output);
				// Only output regions that are known (not null, not NOT_FOUND) and fully enclose
				// the selected region replace the element URI. The tightest match wins.
				if (region != null && !region.equals(Region.NOT_FOUND) && region.b() <= fileRegion.b()
						&& region.e() >= fileRegion.e()
						&& region.isNarrowerThan(bestRegion)) {
					bestRegion = region;
					encodedElementURI = fileURI + "::R::" + region.b() + ","
							+ region.e();
				}
			}
		} else if (encodedElementURI.contains("::U::")) {
			// The "::U::" fragment suffix is kept and placed after fileURI. For example,
			// "x::U::frag" becomes "<fileURI>::U::frag", so the lookup uses this project's encoded
			// path.
			encodedElementURI = fileURI
					+ encodedElementURI.substring(encodedElementURI
							.indexOf("::U::"));

		}
		// Element-level outputs from generator phantoms come first. File-level outputs are used
		// only if none are found.
		outputs.addAll(TraceabilityGeneratorPhantomProvider.getDefault().getOutputs(project, fileURI,
				encodedElementURI));
		/*
		 * Reinforce with generator tracefiles analysis if the other tracefile types were
		 * insufficient.
		 */
		if (outputs.size() == 0) {
			// This file-level list is used only when no element-level output matched.
			outputs.addAll(GeneratorsOutputsPhantomProvider.getDefault().getOutputs(project,
					fileURI));
		}

		// try to see if one among the manually linked resources is linked to
		// this one
		outputs.addAll(ManualPhantomProvider.getDefault().getResourceOutputMappingFromGenerator(
				project, fileURI));

		for (String output : outputs) {
			// finds the other phantom if possible
			// ********************************************************************************
			String decoded = PathRegistryPhantomProvider.getDefault().decode(project, output);
			decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);

			IFile outputFile = LocationCacheMap.getDefault().get(new Path(decoded));
			if (outputFile != null && outputFile.isAccessible()) {

				AbstractTraceabilityPhantom outputPhantom = TraceabilityPhantomProvider.getDefault()
						.getPhantom(outputFile);
				// An output phantom is used only if it lists fileURI among its generators.
				// Otherwise the output file is recorded without positions.
				if (outputPhantom != null
						&& outputPhantom.getGenerators().contains(fileURI)) {
					if (outputPhantom instanceof AbstractGenerationPhantom) {

						findRelatedFilesFromGenerator(project, outputFile,
								(AbstractGenerationPhantom)outputPhantom, decoded, fileURI, elementURI);
					} else if (outputPhantom instanceof AbstractParsingPhantom) {

						findRelatedFilesFromGenerator(project, outputFile,
								(AbstractParsingPhantom)outputPhantom, decoded, fileURI, elementURI);
					} else if (outputPhantom instanceof AbstractTransformationPhantom) {

						findRelatedFilesFromGenerator(project, outputFile,
								(AbstractTransformationPhantom)outputPhantom, decoded, fileURI,
								elementURI);
					}
				} // Fallback on the output file itself.
				else {
					// The output file is recorded without positions when its phantom does not name
					// fileURI as a generator.
					addResourceSelection(outputFile);
				}
			} else {
				addPluginResourceSelection(decoded);
			}

			// finds the inputs manually linked to this output
			// ********************************************************************************
			Set<String> inputs = new LinkedHashSet<String>();

			/*
			 * add manually linked inputs
			 */
			inputs
					.addAll(ManualPhantomProvider.getDefault().getResourceInputMappingFromOutput(
							project, output));
			for (String input : inputs) {
				// Manual inputs are decoded with this project's path registry before being
				// resolved.
				String decodedInput = PathRegistryPhantomProvider.getDefault().decode(project, input);
				decodedInput = TraceabilityURIUtil.decodeAbsolutePath(decodedInput);
				URI modelURI = URI.createURI(decodedInput);
				// Platform URIs are recorded as plain strings. Only other paths are looked up as
				// workspace files.
				if (modelURI.isPlatform()) {
					addPluginResourceSelection(decodedInput);
				} else {
					IPath iPath = new Path(decodedInput);
					IFile inputFile = LocationCacheMap.getDefault().get(iPath);

					if (inputFile != null && inputFile.isAccessible()) {
						addResourceSelection(inputFile);
						/*
						 * Finds every resources with same name in the selection.
						 */
						findLinkedResourcesWithSameName(inputFile);
					} else {
						addPluginResourceSelection(decodedInput);
					}
				}

			}
		}
	}

	/**
	 * This method allows to find the files that may contain outputs from the source file using the
	 * transformation phantoms.
	 * 
	 * @param outputFile
	 *            the output file that was found contained as output in the specified input element.
	 * @param decoded
	 *            the decoded path.
	 * @param fileURI
	 *            fileURI.
	 * @param elementURI
	 *            the URI of the element.
	 */
	private void findRelatedFilesFromGenerator(IProject iProject, IFile outputFile,
			AbstractTransformationPhantom outputPhantom, String decoded, String fileURI,
			String elementURI) {

		/*
		 * Update the selections with the output file.
		 */
		addResourceSelection(outputFile);

		/*
		 * Find the inputs used to build the selected output.
		 */
		Set<String> inputs = outputPhantom.getInputs();
		// Each input of the transformation is recorded, along with files in the same folder that
		// share its base name.
		for (String input : inputs) {
			String decodedInputPath = PathRegistryPhantomProvider.getDefault().decode(iProject,
					input);
			decodedInputPath = TraceabilityURIUtil.decodeAbsolutePath(decodedInputPath);
			URI modelURI = URI.createURI(decodedInputPath);
			if (modelURI.isPlatform()) {
				addPluginResourceSelection(decodedInputPath);
			} else {
				IPath iPath = new Path(decodedInputPath);
				IFile model = LocationCacheMap.getDefault().get(iPath);

				if (model != null && model.isAccessible()) {
					addResourceSelection(model);
					findLinkedResourcesWithSameName(model);
				} else {
					addPluginResourceSelection(decodedInputPath);
				}
			}
		}

	}

	/**
	 * This method allows to find the files that may contain outputs from the source file using the
	 * parsing phantoms.
	 * 
	 * @param outputFile
	 *            the output file that was found contained as output in the specified input element.
	 * @param decoded
	 *            the decoded path.
	 * @param fileURI
	 *            fileURI.
	 * @param elementURI
	 *            the URI of the element.
	 */
	private void findRelatedFilesFromGenerator(IProject iProject, IFile outputFile,
			AbstractParsingPhantom outputPhantom, String decoded, String fileURI, String elementURI) {
		/*
		 * Update the selections with the output file.
		 */
		addResourceSelection(outputFile);

		/*
		 * Find the input model used to build the selected output.
		 */
		Set<String> inputs = outputPhantom.getInputs();
		for (String input : inputs) {
			String decodedInputPath = PathRegistryPhantomProvider.getDefault().decode(iProject,
					input);
			decodedInputPath = TraceabilityURIUtil.decodeAbsolutePath(decodedInputPath);
			URI modelURI = URI.createURI(decodedInputPath);
			if (modelURI.isPlatform()) {
				addPluginResourceSelection(decodedInputPath);
			} else {
				IPath iPath = new Path(decodedInputPath);
				IFile model = LocationCacheMap.getDefault().get(iPath);

				if (model != null && model.isAccessible()) {
					addResourceSelection(model);
					findLinkedResourcesWithSameName(model);
				} else {
					addPluginResourceSelection(decodedInputPath);
				}
			}
		}
	}

	/**
	 * This method allows to find the files that may contain outputs from the source file using the
	 * generator phantoms.
	 * 
	 * @param outputFile
	 *            the output file that was found contained as output in the specified input element.
	 * @param decoded
	 *            the decoded path.
	 * @param fileURI
	 *            fileURI.
	 * @param elementURI
	 *            the URI of the element.
	 */
	private void findRelatedFilesFromGenerator(IProject iProject, IFile outputFile,
			AbstractGenerationPhantom outputPhantom, String decoded, String fileURI, String elementURI) {
		/*
		 * Find the regions of the current file linked to the selected output file.
		 */
		Collection<Region> regionsForTemplateURIFragment = outputPhantom
				.getRegionsForTemplateURIFragment(elementURI);

		/*
		 * Update the selections with the regions and outputs.
		 */
		addResourceSelection(outputFile, regionsForTemplateURIFragment);

		/*
		 * Find the inputs used to build the selected output.
		 */
		Set<String> models = outputPhantom.getInputs();
		// The generation phantom's input models are recorded with their same-name siblings,
		// without positions.
		for (String modelPath : models) {

			String decodedModelPath = PathRegistryPhantomProvider.getDefault().decode(iProject,
					modelPath);
			decodedModelPath = TraceabilityURIUtil.decodeAbsolutePath(decodedModelPath);
			URI modelURI = URI.createURI(decodedModelPath);
			if (modelURI.isPlatform()) {
				addPluginResourceSelection(decodedModelPath);
			} else {
				IPath iPath = new Path(decodedModelPath);
				IFile model = LocationCacheMap.getDefault().get(iPath);

				if (model != null && model.isAccessible()) {
					addResourceSelection(model);
					findLinkedResourcesWithSameName(model);
				} else {
					addPluginResourceSelection(decodedModelPath);
				}
			}
		}
	}

	/**
	 * This method allows to find the files related to the given output file using the manual
	 * phantoms and the phantom of the output file.
	 * 
	 * @param project
	 *            the specified project.
	 * @param fileURI
	 *            the source file URI.
	 * @param elementURI
	 *            the element URI used for regions.
	 * @param outputFile
	 *            the file where the research is done.
	 */
	private void findRelatedFilesFromOutput(IProject project, String fileURI, String elementURI,
			IFile outputFile) {
		// Outputs are only followed in the project that owns the selected file.
		if (outputFile.getProject().equals(project)) {

			findRelatedFilesFromOutputManual(project, fileURI, elementURI);

			/*
			 * The URI of the wanted element in the output file.
			 */
			String outputEObjectURIFragment = fileURI;
			/*
			 * Computes the URI to find in the outputs.
			 */
			if (elementURI.contains("::U::")) {
				// The element part of elementURI, from the marker onward, is placed after the
				// encoded fileURI so it can be matched in the output phantoms.
				outputEObjectURIFragment = outputEObjectURIFragment
						+ elementURI.substring(elementURI.indexOf("::U::"));
			} else if (elementURI.contains("::R::")) {
				outputEObjectURIFragment = outputEObjectURIFragment
						+ elementURI.substring(elementURI.indexOf("::R::"));
			}
			AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider.getDefault().getPhantom(
					outputFile);
			/*
			 * Finds the outputs of the ecore resource in the outputs of the transformation that
			 * created this ecore resource. is an output itself.
			 */
			findRelatedFilesFromOutputM2M(phantom, outputEObjectURIFragment, outputFile);
			// updates the outputElement if the selected was an input in a
			// transformation
			// ********************************************************************************
			findRelatedFilesFromOutputT2M(phantom, outputEObjectURIFragment, outputFile);
			// propagates the tracability to the final outputs if the selected
			// element was a generator
			// ********************************************************************************
			findRelatedFilesFromOutputM2T(phantom, outputEObjectURIFragment, outputFile);
		}
	}

	/**
	 * This method searchs for the inputs and generators manually linked to the given output in
	 * order to complete the phantoms tracability.
	 * 
	 * @param project
	 *            the specified project.
	 * @param fileURI
	 *            the output file URI.
	 * @param elementURI
	 *            the element URI.
	 */
	private void findRelatedFilesFromOutputManual(IProject project, String fileURI, String elementURI) {

		// try to see if one among the manually linked resources is linked to
		// this one
		Set<String> inputs = new LinkedHashSet<String>();
		Set<String> generators = new LinkedHashSet<String>();

		/*
		 * Find the manually linked inputs of this output.
		 */
		inputs.addAll(ManualPhantomProvider.getDefault().getResourceInputMappingFromOutput(project,
				fileURI));
		/*
		 * Find the manually linked generators of this output.
		 */
		generators.addAll(ManualPhantomProvider.getDefault().getResourceGeneratorMappingFromOutput(
				project, fileURI));
		/*
		 * Computes all the manually linked inputs of this output.
		 */
		for (String input : inputs) {
			String decodedFileURI = PathRegistryPhantomProvider.getDefault().decode(project, fileURI);
			// The first occurrence of decodedFileURI is replaced by fileURI, both taken literally.
			String encodedFileURI = elementURI.replaceFirst(Pattern.quote(decodedFileURI),
					Matcher.quoteReplacement(fileURI));
			/*
			 * Find the output related to this input.
			 */
			Collection<String> outputMappingFromInput = ManualPhantomProvider.getDefault()
					.getElementInputMappingFromOutput(project, input, encodedFileURI);

			String decoded = PathRegistryPhantomProvider.getDefault().decode(project, input);
			decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);
			URI modelURI = URI.createURI(decoded);
			if (modelURI.isPlatform()) {
				addPluginResourceSelection(decoded);
			} else {
				IPath iPath = new Path(decoded);
				IFile decodedIFile = LocationCacheMap.getDefault().get(iPath);
				if (decodedIFile != null && decodedIFile.isAccessible()) {
					/*
					 * Use decoded iFile to populate the results.
					 */
					Collection<String> selections = new ArrayList<String>();
					/*
					 * Extract elements from the complete uris.
					 */
					for (String mapping : outputMappingFromInput) {
						// Region mappings are stored as the Region's string form and fragment
						// mappings as the fragment. Mappings with neither marker are dropped.
						if (mapping.contains("::R::")) {
							selections.add(TraceabilityURIUtil.getPositionFromURI(mapping).toString());
						} else if (mapping.contains("::U::")) {
							selections.add(TraceabilityURIUtil.getFragmentFromFullURI(mapping));
						}
					}

					addResourceSelection(decodedIFile, selections.toArray(new String[selections
							.size()]));

					/*
					 * Finds every resources with same name in the selection.
					 */
					findLinkedResourcesWithSameName(decodedIFile);

				} else {
					/*
					 * Use decoded path to populate the results : the decodedIFile is located an
					 * external jar.
					 */
					Collection<String> selections = new ArrayList<String>();

					/*
					 * Extract elements from the complete uris.
					 */
					for (String mapping : outputMappingFromInput) {
						if (mapping.contains("::R::")) {
							selections.add(TraceabilityURIUtil.getPositionFromURI(mapping).toString());
						} else if (mapping.contains("::U::")) {
							selections.add(TraceabilityURIUtil.getFragmentFromFullURI(mapping));
						}
					}

					// The selections are passed as Object[] so the varargs hold one entry per
					// mapping.
					addPluginResourceSelection(decoded, selections.toArray(new Object[selections
							.size()]));
				}
			}
		}
		// The generator side mirrors the input side above, using the generator mappings.
		for (String generator : generators) {
			String decodedFileURI = PathRegistryPhantomProvider.getDefault().decode(project, fileURI);
			String encodedFileURI = elementURI.replaceFirst(Pattern.quote(decodedFileURI),
					Matcher.quoteReplacement(fileURI));
			/*
			 * Find the generator related to this input.
			 */
			Collection<String> outputMappingFromGenerator = ManualPhantomProvider.getDefault()
					.getElementGeneratorMappingFromOutput(project, generator, encodedFileURI);

			String decoded = PathRegistryPhantomProvider.getDefault().decode(project, generator);
			decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);
			URI modelURI = URI.createURI(decoded);
			if (modelURI.isPlatform()) {
				addPluginResourceSelection(decoded);
			} else {
				IPath iPath = new Path(decoded);
				IFile decodedIFile = LocationCacheMap.getDefault().get(iPath);
				if (decodedIFile != null && decodedIFile.isAccessible()) {
					/*
					 * Use decoded iFile to populate the results.
					 */
					Collection<String> selections = new ArrayList<String>();
					/*
					 * Extract elements from the complete uris.
					 */
					for (String mapping : outputMappingFromGenerator) {
						if (mapping.contains("::R::")) {
							selections.add(TraceabilityURIUtil.getPositionFromURI(mapping).toString());
						} else if (mapping.contains("::U::")) {
							selections.add(TraceabilityURIUtil.getFragmentFromFullURI(mapping));
						}
					}

					addResourceSelection(decodedIFile, selections.toArray(new String[selections
							.size()]));

					/*
					 * Finds every resources with same name in the selection.
					 */
					findLinkedResourcesWithSameName(decodedIFile);
				} else {
					/*
					 * Use decoded path to populate the results : the decodedIFile is located an
					 * external jar.
					 */
					Collection<String> selections = new ArrayList<String>();
					/*
					 * Extract elements from the complete uris.
					 */
					for (String mapping : outputMappingFromGenerator) {
						if (mapping.contains("::R::")) {
							selections.add(TraceabilityURIUtil.getPositionFromURI(mapping).toString());
						} else if (mapping.contains("::U::")) {
							selections.add(TraceabilityURIUtil.getFragmentFromFullURI(mapping));
						}
					}
					addPluginResourceSelection(decoded, selections.toArray(new Object[selections
							.size()]));
				}
			}
		}
	}

	/**
	 * This method updates the results with all the generated text outputs. It is done by following
	 * a list of generated outputs.
	 * 
	 * @param phantom
	 *            the model to model phantom containing the generation phantom.
	 * @param outputEObjectURIFragment
	 *            the outputURI for which outputs should be computed.
	 * @param outputFile
	 *            the related IFile.
	 */
	private void findRelatedFilesFromOutputM2T(AbstractTraceabilityPhantom phantom,
			String outputEObjectURIFragment, IFile outputFile) {
		/*
		 * Check if the outputs are used as inputs to an M2T generation.
		 */
		if (phantom instanceof AbstractGenerationPhantom
				&& outputEObjectURIFragment.contains("::R::")) {

			AbstractGenerationPhantom generationPhantom = (AbstractGenerationPhantom)phantom;
			// The region of the output element selects both the model element and the template
			// element that produced it.
			Region region = TraceabilityURIUtil.getPositionFromURI(outputEObjectURIFragment);
			String eObjectURIFragmentAt = generationPhantom.getEObjectURIFragmentAt(region);

			// An empty string here means no model element at this region, and this step is
			// skipped.
			if (!"".equals(eObjectURIFragmentAt)) {
				String modelPathFromFullURI = TraceabilityURIUtil
						.getModelPathFromFullURI(eObjectURIFragmentAt);
				modelPathFromFullURI = TraceabilityURIUtil.decodeAbsolutePath(modelPathFromFullURI);
				String fragmentFromFullURI = TraceabilityURIUtil
						.getFragmentFromFullURI(eObjectURIFragmentAt);
				IPath path = new Path(modelPathFromFullURI);
				IFile iFile = LocationCacheMap.getDefault().get(path);
				if (iFile != null && iFile.isAccessible()) {
					addResourceSelection(iFile, fragmentFromFullURI);
					/*
					 * Finds every resources with same name in the selection.
					 */
					findLinkedResourcesWithSameName(iFile);
				} else {
					addPluginResourceSelection(modelPathFromFullURI, fragmentFromFullURI);
				}
				// A model element that is itself an output is searched again from its own file.
				if (InputsOutputsPhantomProvider.getDefault().isOutput(iFile)) {
					doFindRelatedResources(iFile, fragmentFromFullURI);
				}

			}
			String generatorEObjectURI = generationPhantom
					.getGeneratorEObjectURIFragmentAt(region);

			// An empty string means no template element at this region, and this step is skipped.
			if (!"".equals(generatorEObjectURI)) {
				String pathFromURI = TraceabilityURIUtil.getPathFromURI(generatorEObjectURI);
				pathFromURI = TraceabilityURIUtil.decodeAbsolutePath(pathFromURI);
				Region generatorRegion = TraceabilityURIUtil.getPositionFromURI(generatorEObjectURI);
				IPath path = new Path(pathFromURI);
				IFile iFile = LocationCacheMap.getDefault().get(path);
				if (iFile != null && iFile.isAccessible()) {
					List<Region> positions = new ArrayList<Region>();
					positions.add(generatorRegion);
					addResourceSelection(iFile, positions);
				} else {
					addPluginResourceSelection(pathFromURI, generatorRegion);
				}
			}
			propagateOutputRelatedFiles(outputFile.getProject(), outputEObjectURIFragment);
		}
	}

	/**
	 * This method updates the results with all the model outputs. It is done by following a list of
	 * found input element in generators examples.
	 * 
	 * @param phantom
	 *            the model to model phantom containing the generation phantom.
	 * @param outputEObjectURIFragment
	 *            the outputURI for which outputs should be computed.
	 * @param outputFile
	 *            the related IFile.
	 */
	private void findRelatedFilesFromOutputT2M(AbstractTraceabilityPhantom phantom,
			String outputEObjectURIFragment, IFile outputFile) {
		/*
		 * Check if the outputs are used as inputs to a model phantom generation.
		 */
		if (phantom instanceof AbstractParsingPhantom) {
			AbstractParsingPhantom parsingPhantom = (AbstractParsingPhantom)phantom;
			String generatorEObjectURIFragment = parsingPhantom
					.getGeneratorEObjectURIFragmentForEObjectURIFragment(
					TraceabilityURIUtil.getFragmentFromFullURI(outputEObjectURIFragment));

			// A null generator fragment skips the generator lookup. The region lookup below still
			// runs.
			if (generatorEObjectURIFragment != null) {
				Collection<String> selections = new ArrayList<String>();
				/*
				 * Extract elements from the complete uris.
				 */
				if (generatorEObjectURIFragment.contains("::U::")) {
					selections.add(TraceabilityURIUtil.getFragmentFromFullURI(generatorEObjectURIFragment));
				}

				String generator = TraceabilityURIUtil
						.getModelPathFromFullURI(generatorEObjectURIFragment);

				String decoded = PathRegistryPhantomProvider.getDefault().decode(
						outputFile.getProject(), generator);
				decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);
				IPath iPath = new Path(decoded);
				IFile decodedIFile = LocationCacheMap.getDefault().get(iPath);
				if (decodedIFile != null && decodedIFile.isAccessible()) {
					// selections is empty unless the generator URI has a "::U::" part. In that
					// case the file is recorded without positions.
					addResourceSelection(decodedIFile, selections.toArray(new String[selections
							.size()]));

				} else {
					/*
					 * Use decoded path to populate the results : the decodedIFile is located an
					 * external jar.
					 */
					addPluginResourceSelection(decoded, selections.toArray(new Object[selections
							.size()]));
				}
				/*
				 * Find outputs of the generator as well.
				 */
				propagateOutputRelatedFiles(outputFile.getProject(), outputEObjectURIFragment);

			}
			Collection<String> regionFragmentForEObjectURIFragment = parsingPhantom
					.getRegionFragmentForEObjectURIFragment(outputEObjectURIFragment);
			/*
			 * Add the regions matching the output element.
			 */
			if (regionFragmentForEObjectURIFragment.size() > 0) {
				for (String regionFragment : regionFragmentForEObjectURIFragment) {
					Region positionFromURI = TraceabilityURIUtil.getPositionFromURI(regionFragment);
					String pathFromURI = TraceabilityURIUtil.getPathFromURI(regionFragment);
					String decode = PathRegistryPhantomProvider.getDefault().decode(
							outputFile.getProject(), pathFromURI);
					decode = TraceabilityURIUtil.decodeAbsolutePath(decode);
					IPath location = new Path(decode);
					IFile iFile = LocationCacheMap.getDefault().get(location);
					if (iFile != null && iFile.isAccessible()) {
						List<Region> regions = new ArrayList<Region>();
						regions.add(positionFromURI);
						addResourceSelection(iFile, regions);
					} else {
						addPluginResourceSelection(decode, positionFromURI);
					}
				}
			}
		}
	}

	/**
	 * This method updates the results with all the model outputs. It is done by following a list of
	 * found input element in transformation example and keeping only the smallest matched eObject.
	 * 
	 * @param phantom
	 *            the model to model phantom containing the generation phantom.
	 * @param outputEObjectURIFragment
	 *            the outputURI for which outputs should be computed.
	 * @param outputFile
	 *            the related IFile.
	 */
	private void findRelatedFilesFromOutputM2M(AbstractTraceabilityPhantom phantom,
			String outputEObjectURIFragment, IFile outputFile) {
		/*
		 * Check it the output is used as inputs to a model to model transformation. Find all
		 * corresponding outputs.
		 */
		if (phantom instanceof AbstractTransformationPhantom) {

			AbstractTransformationPhantom transformationPhantom = (AbstractTransformationPhantom)phantom;

			Collection<String> generatorEObjectURIFragments = transformationPhantom
					.getGeneratorEObjectURIFragments(TraceabilityURIUtil
							.getFragmentFromFullURI(outputEObjectURIFragment));

			// Each generator element becomes a file entry, with a Region only when its URI holds
			// one.
			for (String generatorEObject : generatorEObjectURIFragments) {
				/*
				 * Find the file containing this URI Fragment
				 */
				String generator = TraceabilityURIUtil.getPathFromURI(generatorEObject);
				String decoded = PathRegistryPhantomProvider.getDefault().decode(
						outputFile.getProject(), generator);
				decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);
				IPath iPath = new Path(decoded);
				IFile decodedIFile = LocationCacheMap.getDefault().get(iPath);
				if (decodedIFile != null && decodedIFile.isAccessible()) {
					Collection<Region> selections = new ArrayList<Region>();
					/*
					 * A real region has been found for this URI
					 */
					if (generatorEObject.contains("::R::")) {
						selections.add(TraceabilityURIUtil.getPositionFromURI(generatorEObject));
					}
					/*
					 * Use decoded iFile to populate the results.
					 */
					addResourceSelection(decodedIFile, selections);


				} else {
					Collection<Region> selections = new ArrayList<Region>();
					/*
					 * A real region has been found for this URI
					 */
					if (generatorEObject.contains("::R::")) {
						selections.add(TraceabilityURIUtil.getPositionFromURI(generatorEObject));
					}
					/*
					 * Use decoded path to populate the results : the decodedIFile is located an
					 * external jar.
					 */
					addPluginResourceSelection(decoded, selections.toArray(new Object[selections
							.size()]));
				}
			}
			propagateOutputRelatedFiles(outputFile.getProject(), outputEObjectURIFragment);
		}
	}

	/**
	 * Computes all selected elements that are in the URI mapping to the wanted output.
	 * 
	 * @param encodedInput
	 *            the selected input uri.
	 * @param inputFile
	 *            the selected input file.
	 * @param encodedOutput
	 *            the selected ouput uri.
	 * @param outputFile
	 *            the selected output file.
	 * @param iProject
	 *            the current iProject where we do the search.
	 * @param selections
	 *            the collection of selections to complete.
	 * @return the collection of elements that were selected in the input.
	 */
	private Collection<String> computesURIMappingFromInput(String encodedInput, IFile inputFile,
			String encodedOutput, IFile outputFile, IProject iProject, Collection<String> selections) {
		/*
		 * Find all inputs contained in the URI mapping phantom.
		 */
		Collection<String> allInputs = TraceabilityInputPhantomProvider.getDefault().getAllInputs(
				iProject, encodedInput);

		/*
		 * Find all outputs for every input element.
		 */
		for (String inputID : allInputs) {
			Collection<String> outputs = TraceabilityInputPhantomProvider.getDefault().getOutputs(
					iProject, encodedInput, inputID);

			for (String outputPath : outputs) {
				/*
				 * If the searched model was found in the outputs, find which element were selected
				 * in the input.
				 */
				if (outputPath.equals(encodedOutput)) {
					// Fragment, region or plain entries are added to the caller's collection,
					// which is also the value returned.
					if (inputID.contains("::U::")) {
						/*
						 * add the fragment to the selections.
						 */
						selections.add(TraceabilityURIUtil.getFragmentFromFullURI(inputID));
					} else if (inputID.contains("::R::")) {
						Region positionFromURI = TraceabilityURIUtil.getPositionFromURI(inputID);
						/*
						 * add the position to the selections.
						 */
						selections.add((positionFromURI).toString());
					} else {
						selections.add(inputID);
					}
				}
			}
		}
		return selections;
	}

	/**
	 * Finds all the resources linked manually to the originally selected resource.
	 * 
	 * @param project
	 *            the current iProject where we do the search.
	 * @param fileURI
	 *            the URI of the target resource.
	 * @param elementURI
	 *            the element URI.
	 */
	private void findRelatedFilesFromManual(IProject project, String fileURI, String elementURI) {
		// try to see if one among the manually linked resources is linked to
		// this
		// one
		// ********************************************************************************

		/*
		 * Find all links stated in the specified iProject from this resource.
		 */
		Collection<String> linked = ManualPhantomProvider.getDefault().getLinksFrom(project,
				fileURI);

		// Manual links are recorded as whole files, without positions.
		for (String link : linked) {
			String decoded = PathRegistryPhantomProvider.getDefault().decode(project, link);
			decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);
			URI modelURI = URI.createURI(decoded);
			if (modelURI.isPlatform()) {
				addPluginResourceSelection(decoded);
			} else {
				IPath iPath = new Path(decoded);
				IFile decodedIFile = LocationCacheMap.getDefault().get(iPath);

				if (decodedIFile != null && decodedIFile.isAccessible()) {
					/*
					 * Selects all the resources related to this. Resource is fully selected.
					 */
					addResourceSelection(decodedIFile);
				} else {
					addPluginResourceSelection(decoded);
				}
			}
		}

	}

	/***
	 * Compare the member resources of the parent folder of the given model with the name of this
	 * one.
	 * 
	 * @param modelFile
	 *            the given model.
	 */
	private void findLinkedResourcesWithSameName(IFile modelFile) {

		// A null model has no siblings to compare, so there is nothing to do.
		if (modelFile == null) {
			return;
		}

		int fileExtensionLength = 0;
		if (modelFile.getFileExtension() != null) {
			fileExtensionLength = modelFile.getFileExtension().length() + 1;
		}
		// The base name is the file name without its last extension and dot. For example,
		// "model.ecore" has extension "ecore" (5 + 1 = 6), and 11 - 6 leaves "model". A name with
		// no extension is kept whole.
		String name = modelFile.getName().substring(0,
				modelFile.getName().length() - fileExtensionLength);
		try {
			IContainer parent = modelFile.getParent();
			// Only direct members of the parent are compared. Subfolders are not searched.
			for (IResource iResource : parent.members()) {
				if (iResource instanceof IFile) {
					IFile iFile = (IFile)iResource;
					int nameLength = iFile.getName().length();
					fileExtensionLength = 0;
					if (iFile.getFileExtension() != null) {
						fileExtensionLength = iFile.getFileExtension().length() + 1;
					}

					String iFileName = iFile.getName().substring(0, nameLength - fileExtensionLength);

					if (iFileName.equals(name) && !iFile.equals(modelFile)) {
						Set<Object> modelSelections = resource2Selections.get(modelFile);
						// A copy of the model's selections is stored so later additions to one
						// file's set do not show up in the other. Any selections already recorded
						// for the sibling are replaced, not merged.
						resource2Selections.put(iFile, modelSelections != null
								? new LinkedHashSet<Object>(modelSelections) : new LinkedHashSet<Object>());
					}
				}
			}
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
	}

	/**
	 * Adds the template or java resource for the given template uri.
	 * 
	 * @param uri
	 *            the template uri.
	 * @param outputFile
	 *            the selected output file.
	 */
	private void findM2TGeneratorResourceForURI(String uri, IFile outputFile) {
		// No positions can be added without a script file.
		File script = TraceabilityURIUtil.getFileFromURI(uri);
		if (script == null) {
			return;
		}
		IPath iPath = new Path(script.getAbsolutePath());
		IFile file = LocationCacheMap.getDefault().get(iPath);

		// No copy is made when the generator is already an accessible workspace file, or when the
		// project has no phantom root folder.
		if ((file != null && file.isAccessible())
				|| !outputFile.getProject().getFolder(new Path(PhantomResources.getRootName())).exists()) {
			// generator file is already in the project or the phantom root folder
			// does not exist.
		} else {
			/*
			 * Create the generator resource file in the hidden root directory.
			 */
			String content = ResourcesUtil.getFileContent(script);

			try {
				// When the generator is outside the workspace and the phantom root folder exists,
				// its content is copied under the generator folder, at a path made by appending
				// the script's absolute path. The copy is then marked read-only.
				file = ResourcesUtil.createFile(outputFile.getProject(), new Path(
						PhantomResources.getGeneratorFolder()).append(script.getAbsolutePath()),
						content.toString(), new NullProgressMonitor());
				ResourceAttributes attr = file.getResourceAttributes();
				attr.setReadOnly(true);
				file.setResourceAttributes(attr);

			} catch (CoreException e) {
				TraceabilityUIPlugin.log(e, true);
			}
		}

		if (file == null || !file.isAccessible()) {
			// unable to find generator resource file.
		} else {
			// The generator file is recorded only when the template URI carries a position.
			Region pos = TraceabilityURIUtil.getPositionFromURI(uri);
			/*
			 * add the results to the selections.
			 */
			if (pos != null) {
				List<Region> regions = new ArrayList<Region>();
				regions.add(pos);
				addResourceSelection(file, regions);
			}
		}
	}

	/**
	 * Adds the resource source for the given generator model file.
	 * 
	 * @param templateURI
	 *            the template uri.
	 * @param outputFile
	 *            the selected output file.
	 * @param outputLocation
	 *            the project used to decode the template path.
	 */
	private void findT2MGeneratorResourceForURI(String templateURI, IFile outputFile,
			IProject outputLocation) {
		// The template path is decoded with outputLocation's path registry, not with outputFile's
		// project.
		String path = TraceabilityURIUtil.getModelPathFromFullURI(templateURI);
		String decode = PathRegistryPhantomProvider.getDefault().decode(outputLocation, path);
		decode = TraceabilityURIUtil.decodeAbsolutePath(decode);
		IFile iFile = LocationCacheMap.getDefault().get(new Path(decode));
		if (iFile != null && iFile.isAccessible()) {
			String uriFragment = TraceabilityURIUtil.getFragmentFromFullURI(templateURI);
			// Without a fragment the workspace file is not recorded. A path outside the workspace
			// is still recorded, without a fragment.
			if (uriFragment != null) {
				addResourceSelection(iFile, uriFragment);
			}
		} else {
			String uriFragment = TraceabilityURIUtil.getFragmentFromFullURI(templateURI);
			if (uriFragment != null) {
				addPluginResourceSelection(decode, uriFragment);
			} else {
				addPluginResourceSelection(decode);
			}
		}
	}
}
