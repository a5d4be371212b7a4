package fr.brarivan.traceability.ui.internal.views.generatedfiles;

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
import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Content provider for the generated files view.
 */
public class GeneratedFilesContentProvider extends WorkbenchContentProvider {
    /** Set of resources we're displaying. */ 
    private Set<IResource> validResources = new LinkedHashSet<IResource>();
    /** The state of our Viewer, used to compare with the new input to avoid spurious refresh. */
	private Object inputElement;

    /**
     * The resources to actually display, and if the list is empty, a message
     * based on the input.
     *  
     * @see IStructuredContentProvider#getElements(Object)
     */
    public Object[] getElements(Object element) {
        Set<Object> elements = new LinkedHashSet<Object>();
        // Only projects are returned as roots; deeper levels come from getChildren. This relies on
        // addToValidResources storing every ancestor up to the project.
        if (!validResources.isEmpty()) {
            for (IResource resource : validResources) {
                if (resource instanceof IProject) {
                    elements.add(resource);
                }
            }
        } else {
            // With nothing to show, the message depends on the kind of input. A model element,
            // list or file means the lookup found nothing. Anything else gets the disabled message
            // unless the element is the literal "activate_key". This last check looks at the
            // element argument, not inputElement.
            if ((inputElement instanceof EObject) || (inputElement instanceof List<?>) || (inputElement instanceof IFile)) {
                elements.add(TraceabilityUIMessages.getString("Content.NoGeneratedFiles"));
            } else if (!"activate_key".equals(element)) {
	            elements.add(TraceabilityUIMessages.getString("Content.TraceabilityDisabled"));
            } else {
            	elements.add(TraceabilityUIMessages.getString("GeneratedFilesView.ActivationMessage"));
            }
        }
        return elements.toArray();
    }
    
    /**
     * Returns the children of the element passed by the parameters.
     * 
     * @see ITreeContentProvider#getChildren(Object)
     */
    public Object[] getChildren(Object element) {
        Set<Object> actualChildren = new LinkedHashSet<Object>();
        // The superclass lists the real workspace members. Only those recorded in validResources
        // are kept, which hides files that are not outputs and folders that hold none.
        Object[] children = super.getChildren(element);
        for (Object child : children) {
            if (validResources.contains(child)) {
                actualChildren.add(child);
            }
        }
        return actualChildren.toArray();
    }
    
    /**
     * Called when the viewer's input has changed, to compute new generated files to display.
     * 
     * @see IContentProvider#inputChanged(Viewer, Object, Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    	// Inputs are compared by identity. Setting the same object again does nothing, while an
    	// equal but distinct object recomputes everything. An empty list is ignored entirely, so
    	// the previous results stay displayed.
    	if (newInput == inputElement || (newInput instanceof List<?> && ((List<?>) newInput).size() == 0)) {
    		return;
    	}
        if (inputElement == null) {
            // The superclass is told about an input only once, and always with the workspace root.
            // This roots the viewer tree at the workspace and registers the workspace resource
            // listener. Later inputs only change the filter held in validResources.
            super.inputChanged(viewer, oldInput, ResourcesPlugin.getWorkspace().getRoot());
        }
        inputElement = newInput;
        // Every handler below only adds to this set. It must be emptied before any of them runs,
        // otherwise results from the previous input would remain.
        validResources.clear();
        // This is not an else-if. An EClass is also an EObject, so an EClass held in a resource
        // goes through both the EObject and the EClass handling, and the results are merged.
        // Objects without a resource are skipped here, unlike in handleListInput.
        if (inputElement instanceof EObject && ((EObject) inputElement).eResource() != null) {
            handleEObjectInput();
        }
        if (inputElement instanceof EClass) {
            handleEClassInput();
        }
        if (inputElement instanceof IFile) {
            handleIFileInput();
        } else if (inputElement instanceof List<?>) {
            handleListInput();
        } else if (inputElement instanceof String) {
        	handleStringInput();
        }
    }
    
    /**
     * Process the changes for the given resource delta's associated parent node.
     * 
     * @see ContentProvider#processDelta(IResourceDelta)
     */
    protected void processDelta(IResourceDelta delta) {
        // Only leaf deltas are inspected. The whole delta is passed to the superclass if any leaf
        // is a resource already displayed. Changes touching only resources outside validResources,
        // including newly created files, cause no refresh.
        List<IResourceDelta> affected = computeAllAffected(delta);
        boolean shouldProcess = false;
        for (Iterator<IResourceDelta> it = affected.iterator(); it.hasNext();) {
            IResourceDelta affectedDelta = it.next();
            IResource resource = affectedDelta.getResource();
            shouldProcess = shouldProcess || validResources.contains(resource);
        }
        if (shouldProcess) {
            super.processDelta(delta);
        }
    }
    
    /**
     * Returns an exhaustive list of all the resource deltas that are affected by the change.
     * 
     * @param delta
     *            The original delta whose children we're looking for.
     * @return A list of the deltas that marked changes.
     */
    private List<IResourceDelta> computeAllAffected(IResourceDelta delta) {
        List<IResourceDelta> affected = new ArrayList<IResourceDelta>();
        // A delta with no affected children is a leaf and stands for itself. Otherwise only its
        // leaves are collected, so intermediate folder deltas never appear in the result.
        if (delta.getAffectedChildren().length == 0) {
            affected.add(delta);
        } else {
            for (IResourceDelta childDelta : delta.getAffectedChildren()) {
                affected.addAll(computeAllAffected(childDelta));
            }
        }
        return affected;
    }
    
    /**
     * Handles <code>inputElement</code> if it is an {@link EObject}.
     */
    private void handleEObjectInput() {
        // The resource URI is decoded and the "platform:/resource" prefix replaced by the literal
        // "WORKSPACE_LOCATION"; other URI forms are kept whole. For example,
        // "platform:/resource/p/m.xmi" becomes "WORKSPACE_LOCATION/p/m.xmi", which has 3 segments.
        String resourcePath = URI.decode(((EObject) inputElement).eResource().getURI().toString());
        if (resourcePath.startsWith("platform:/resource")) {
            resourcePath = "WORKSPACE_LOCATION" + resourcePath.substring(("platform:/resource").length());
        }
        IPath modelPath = new Path(resourcePath);
        // At least two segments are required, so a one-segment path never reaches the lookups.
        if (modelPath.segmentCount() > 1) {
            handleInputChanged((EObject) inputElement, modelPath);
        }
    }

    /**
     * Handles <code>inputElement</code> if it is an {@link EClass}.
     */
    private void handleEClassInput() {
        List<IFile> outputFiles = MetatypesOutputsPhantomProvider.getDefault().getOutputFiles(
                (EClass) inputElement);
        for (IFile outputFile : outputFiles) {
            if (LaunchingPhantomProvider.getDefault().isGenerated(outputFile)
                    && isValidOutputFile((EClass) inputElement, outputFile)) {
                addToValidResources(outputFile);
            }
        }
    }

    /**
     * Handles <code>inputElement</code> if it is an {@link IFile}.
     */
    private void handleIFileInput() {
        IFile file = (IFile)inputElement;
        boolean isOutput = InputsOutputsPhantomProvider.getDefault().isOutput(file);
        // Paths are encoded in a fixed order: absolute location, then encodeAbsolutePath, then the
        // per-project registry encoding. Decoding undoes these in reverse order, registry first.
        String encodedPath = file.getLocation().toString();
        encodedPath = TraceabilityURIUtil.encodeAbsolutePath(encodedPath);
        encodedPath = PathRegistryPhantomProvider.getDefault().encode(file.getProject(), encodedPath);
        // The file is shown itself when either the inputs-outputs provider or the manual registry
        // lists it as an output of its own project.
        isOutput = isOutput || ManualPhantomProvider.getDefault().isOutput(file.getProject(), encodedPath);
        if (isOutput) {
            addToValidResources(file);
        }
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        // The file is also treated as a generator, and every accessible project with the
        // traceability nature is searched for outputs recorded for it. A CoreException is logged
        // and the loop moves on to the next project.
        for (IProject iProject : projects) {
            try {
                if ((iProject).isAccessible() && (iProject).hasNature("fr.brarivan.traceability.TraceabilityNature")) {
                    String generatorEncodedPath = file.getLocation().toString();
                    generatorEncodedPath = TraceabilityURIUtil.encodeAbsolutePath(generatorEncodedPath);
                    generatorEncodedPath = PathRegistryPhantomProvider.getDefault().encode(iProject, generatorEncodedPath);
                    Set<String> outputs = new LinkedHashSet<String>();
                    outputs.addAll(GeneratorsOutputsPhantomProvider.getDefault().getOutputs(iProject, generatorEncodedPath));
                    outputs.addAll(ManualPhantomProvider.getDefault().getResourceOutputMappingFromGenerator(iProject, generatorEncodedPath));
                    for (String encodedOutputPath : outputs) {
                        String decodedPath = PathRegistryPhantomProvider.getDefault().decode(iProject, encodedOutputPath);
                        decodedPath = TraceabilityURIUtil.decodeAbsolutePath(decodedPath);
                        IPath path = new Path(decodedPath);
                        // Outputs are resolved through the location cache by absolute path.
                        // Entries with no cached file, or an inaccessible one, are skipped
                        // silently.
                        IFile iFile = LocationCacheMap.getDefault().get(path);
                        if (iFile != null && iFile.isAccessible()) {
                            addToValidResources(iFile);
                        }
                    }
                }
            } catch (CoreException e) {
                TraceabilityUIPlugin.log(e, true);
            }
        }
    }

    /**
     * Handles <code>inputElement</code> if it is a {@link List} of {@link EObject}s or {@link EClass}es.
     */
    private void handleListInput() {
        if (inputElement instanceof List<?>) {
            List<?> list = (List<?>) inputElement;
            for (Object object : list) {
                if (object instanceof EObject && ((EObject) object).eResource() != null) {
                    EObject eObject = (EObject) object;
                    String resourcePath = URI.decode(eObject.eResource().getURI().toString());
                    if (resourcePath.startsWith("platform:/resource")) {
                        // Unlike handleEObjectInput, the prefix is replaced by the literal
                        // "WORKSPACE_LOCATION" instead of being removed. So
                        // "platform:/resource/p/m.xmi" becomes "WORKSPACE_LOCATION/p/m.xmi", with
                        // 3 segments.
                        resourcePath = "WORKSPACE_LOCATION" + resourcePath.substring(("platform:/resource").length());
                    }
                    IPath modelPath = new Path(resourcePath);
                    if (modelPath.segmentCount() > 1) {
                        handleInputChanged(eObject, modelPath);
                    }
                } else if (object instanceof EObject) {
                	// This is called once per resource-less object in the list. Repeats add
                	// nothing new because validResources is a set.
                	handleEObjectWithoutResources();
                }
                // An EClass also passes the EObject branch above, so both lookups run for it.
                if (object instanceof EClass) {
                    EClass eClass = (EClass) object;
                    List<IFile> outputFiles = MetatypesOutputsPhantomProvider.getDefault().getOutputFiles(eClass);
                    for (IFile outputFile : outputFiles) {
                        if (LaunchingPhantomProvider.getDefault().isGenerated(outputFile) && isValidOutputFile(eClass, outputFile)) {
                        	addToValidResources(outputFile);
                        }
                        // A file registered as an output in the manual registry is added even when
                        // the launching or phantom checks above rejected it.
                        String encodedPath = outputFile.getLocation().toString();
                        encodedPath = TraceabilityURIUtil.encodeAbsolutePath(encodedPath);
                        encodedPath = PathRegistryPhantomProvider.getDefault().encode(outputFile.getProject(), encodedPath);
                        boolean output = ManualPhantomProvider.getDefault().isOutput(outputFile.getProject(), encodedPath);
                        if (output) {
                            addToValidResources(outputFile);
                        }
                    }
                }
            }
            return;
        }
    }

	/**
	 * Handle the case where no resource is found for an eobject. In this case, we can try to get
	 * the outputs of the active editor in the workbench
	 */
	private void handleEObjectWithoutResources() {
		IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (IWorkbenchWindow workbenchWindow : workbenchWindows) {
			// Only editors opened on a workspace file are used. Their file is treated as a
			// generator whose outputs are shown.
			IEditorPart activeEditor = workbenchWindow.getActivePage() == null ? null : workbenchWindow.getActivePage().getActiveEditor();
			if (activeEditor != null) {
				IEditorInput editorInput = activeEditor.getEditorInput();
				if (editorInput instanceof FileEditorInput) {
					FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
					IFile file = fileEditorInput.getFile();
					IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
					for (IProject iProject : projects) {
						try {
							if ((iProject).isAccessible() && (iProject).hasNature("fr.brarivan.traceability.TraceabilityNature")) {
								String generatorEncodedPath = file.getLocation().toString();
			                    generatorEncodedPath = TraceabilityURIUtil.encodeAbsolutePath(generatorEncodedPath);
			                    generatorEncodedPath = PathRegistryPhantomProvider.getDefault().encode(iProject, generatorEncodedPath);
			                    Set<String> outputs = new LinkedHashSet<String>();
			                    outputs.addAll(GeneratorsOutputsPhantomProvider.getDefault().getOutputs(iProject, generatorEncodedPath));
			                    outputs.addAll(ManualPhantomProvider.getDefault().getResourceOutputMappingFromGenerator(iProject, generatorEncodedPath));
			                    handleOutputForEObjectWithoutResources(iProject, outputs);
							}
						} catch(CoreException e) {
							TraceabilityUIPlugin.log(e, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Decodes the given encoded output paths and adds the accessible matching files.
	 */
	private void handleOutputForEObjectWithoutResources(IProject iProject, Set<String> outputs) {
		for (String encodedOutputPath : outputs) {
		    String decodedPath = PathRegistryPhantomProvider.getDefault().decode(iProject, encodedOutputPath);
		    decodedPath = TraceabilityURIUtil.decodeAbsolutePath(decodedPath);
		    IPath path = new Path(decodedPath);
		    IFile iFile = LocationCacheMap.getDefault().get(path);
		    if (iFile != null && iFile.isAccessible()) {
		        addToValidResources(iFile);
		    }
		}
	}

	/**
     * Handles <code>inputElement</code> if it is a {@link String}.
     */
    private void handleStringInput() {
        // "::U::" is tested first, so a string containing both markers is handled as a model
        // element URI. Empty strings and strings with neither marker add nothing.
        if (inputElement instanceof String && !"".equals(inputElement) && ((String) inputElement).contains("::U::")) {
            String inputPath = TraceabilityURIUtil.getModelPathFromFullURI((String) inputElement);
            String uri = TraceabilityURIUtil.getFragmentFromFullURI((String)inputElement);
            // Strings that are not valid path syntax end the lookup with an empty result.
            if (!Path.EMPTY.isValidPath(inputPath)) {
                return;
            }
            IPath path = new Path(TraceabilityURIUtil.decodeAbsolutePath(inputPath));
            if (path.segmentCount() > 1) {
                IFile inputFile = LocationCacheMap.getDefault().get(path);
                // The location cache is tried first, and ResourcesUtil.findFile only as a
                // fallback.
                if (inputFile == null) {
                    inputFile = ResourcesUtil.findFile(path);
                }
                if (inputFile != null && inputFile.isAccessible()) {
				    // Only the marker and fragment are passed as the uri, not the full input
				    // string.
				    handleStringInput(inputPath, "::U::" + uri);
                }
            }
        } else if (inputElement instanceof String && !"".equals(inputElement) && ((String) inputElement).contains("::R::")) {
        	String inputPath = TraceabilityURIUtil.getPathFromURI((String) inputElement);
        	Region region = TraceabilityURIUtil.getPositionFromURI((String) inputElement);
        	if (!Path.EMPTY.isValidPath(inputPath)) {
        		return;
        	}
	    	IPath path = new Path(TraceabilityURIUtil.decodeAbsolutePath(inputPath));
	    	if (path.segmentCount() > 1) {
	    		IFile inputFile = LocationCacheMap.getDefault().get(path);
	    		if (inputFile == null) {
	    			inputFile = ResourcesUtil.findFile(path);
	    		}
	    		// When the template is not an accessible workspace file, it is looked up among
	    		// generators living in plugins instead, and the usual handling below is skipped.
	    		if (inputFile == null || !inputFile.isAccessible()) {
	    			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
	    			for (IProject iProject : projects) {
	    				handleStringInputForPluginURI(iProject, path, inputPath, region);
	    			}
	    			return;
	    		}
	    		// The region is rebuilt into the same "::R::" suffix form that handleStringInput
	    		// expects.
	    		handleStringInput(inputPath, "::R::" + region.b() + "," + region.e());
	        }
        }
    }
    
    /**
     * Adds the generated outputs of the generators of <code>iProject</code> matching <code>path</code>,
     * either directly or as a plugin URI.
     */
    private void handleStringInputForPluginURI(IProject iProject, IPath path, String inputPath, Region region) {
    	try {
			if ((iProject).isAccessible() && (iProject).hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				Set<String> outputs = new LinkedHashSet<String>();
				Collection<String> generators = GeneratorsOutputsPhantomProvider.getDefault().getGenerators(iProject);
				for (String generator : generators) {
					String generatorPath = generator;
					generatorPath = PathRegistryPhantomProvider.getDefault().decode(iProject, generator);
				    generatorPath = TraceabilityURIUtil.decodeAbsolutePath(generatorPath);
					// A plugin generator matches when the path after "platform:/plugin/" starts
					// with the segments of path; any other generator must equal path exactly.
					// Outputs are looked up with the still-encoded generator string.
					if (URI.createURI(generatorPath).isPlatformPlugin()) {
			    		String pluginPath = generatorPath.substring(("platform:/plugin/").length());
			    		if (path.isPrefixOf(new Path(pluginPath))) {
							outputs.addAll(GeneratorsOutputsPhantomProvider.getDefault().getOutputs(iProject, generator));
			    		}
			    	} else if (new Path(generatorPath).equals(path)) {
			    		outputs.addAll(GeneratorsOutputsPhantomProvider.getDefault().getOutputs(iProject, generator));
		    		}
				}
				for (String output : outputs) {
					String decoded = PathRegistryPhantomProvider.getDefault().decode(iProject, output);
					decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);
					IFile outputFile = LocationCacheMap.getDefault().get(new Path(decoded));
					// Besides existing and being accessible, each output must be recorded as
					// generated, and its phantom must map this template region to it.
					if (outputFile != null && outputFile.isAccessible() && LaunchingPhantomProvider.getDefault().isGenerated(outputFile)
		    				&& isValidOutputFile(inputPath, outputFile, region)) {
		    			addToValidResources(outputFile);
					} 
				}
			}
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
	}

	/**
	 * Adds the outputs of <code>inputPath</code> in every traceability project, narrowing the
	 * lookup to the enclosing input region when <code>uri</code> holds a position.
	 */
	private void handleStringInput(String inputPath, String uri) {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject iProject : projects) {
		    try {
		        if ((iProject).isAccessible() && (iProject).hasNature("fr.brarivan.traceability.TraceabilityNature")) {
		            // inputPath is already in encodeAbsolutePath form, as the decodeAbsolutePath
		            // calls below show, so only the registry encoding is applied.
		            String encodedPath = inputPath;
		            encodedPath = PathRegistryPhantomProvider.getDefault().encode(iProject, encodedPath);
		            Set<String> outputs = new LinkedHashSet<String>();
		            String encodedURI = uri;
		            Collection<String> inputs = TraceabilityInputPhantomProvider.getDefault().getAllInputs(iProject, encodedPath);
		            // encodedURI starts as the bare suffix: "::U::" plus fragment, or "::R::" plus
		            // region. For a region with neither bound at -1, it is replaced by the full
		            // URI of an input region enclosing it. If several enclose it, the tightest one
		            // wins: with inputs 0,100 and 10,30 around 12,20, the key becomes
		            // encodedPath + "::R::10,30". If none encloses it, the bare suffix is kept.
		            Region fileRegion = TraceabilityURIUtil.getPositionFromURI(encodedURI);
		            Region bestRegion = null;
		            if (fileRegion != null && fileRegion.b() != -1 && fileRegion.e() != -1) {
		            	for (String input : inputs) {
		    				String inputURI = input;
		    				Region inputRegion = TraceabilityURIUtil.getPositionFromURI(inputURI);
		    				if (inputRegion != null && inputRegion.b() <= fileRegion.b() && inputRegion.e() >= fileRegion.e()
		    						&& inputRegion.isNarrowerThan(bestRegion)) {
		    					bestRegion = inputRegion;
		    					encodedURI = encodedPath + "::R::" + inputRegion.b() + "," + inputRegion.e();
		    				}
		            	}
		            }
		            // Outputs from all registries are merged; the set drops duplicates reported by
		            // several of them.
		            outputs.addAll(TraceabilityInputPhantomProvider.getDefault().getOutputs(iProject, encodedPath, encodedURI));
		            outputs.addAll(InputsOutputsPhantomProvider.getDefault().getOutputs(iProject, encodedPath));
		            outputs.addAll(GeneratorsOutputsPhantomProvider.getDefault().getOutputs(iProject, encodedPath));
		            outputs.addAll(ManualPhantomProvider.getDefault().getResourceOutputMappingFromGenerator(iProject, encodedPath));
		            outputs.addAll(ManualPhantomProvider.getDefault().getResourceOutputMappingFromInput(iProject, encodedPath));
		            // If encodedPath is a resource of type OUTPUT, then add it.
		            if (ManualPhantomProvider.getDefault().isOutput(iProject, encodedPath)) {
		                outputs.add(encodedPath);
		            }
		            for (String output : outputs) {
		                String decodedPath = PathRegistryPhantomProvider.getDefault().decode(iProject, output);
		                decodedPath = TraceabilityURIUtil.decodeAbsolutePath(decodedPath);
		                IPath path = new Path(decodedPath);
		                IFile iFile = LocationCacheMap.getDefault().get(path);
		                if (iFile != null && iFile.isAccessible()) {
		                    addToValidResources(iFile);
		                }
		            }
		            // The input itself is shown when it is recorded as an output, checked both
		            // through the project registry and through its workspace file.
		            if (InputsOutputsPhantomProvider.getDefault().isOutput(iProject, encodedPath)) {
		            	String decoded = TraceabilityURIUtil.decodeAbsolutePath(inputPath);
		                IFile iFile = LocationCacheMap.getDefault().get(new Path(decoded));
		                if (iFile != null && iFile.isAccessible()) {
		                    addToValidResources(iFile);
		                }
		            }
		            IFile file = LocationCacheMap.getDefault().get(new Path(TraceabilityURIUtil.decodeAbsolutePath(inputPath)));
		            if (file != null && InputsOutputsPhantomProvider.getDefault().isOutput(file)) {
		                addToValidResources(file);
		            }
		        }
		    } catch (CoreException e) {
		        TraceabilityUIPlugin.log(e, true);
		    }
		}
	}

    /**
     * Adds <code>outputFile</code> to <code>validResources</code> as well as its parent folders.
     * 
     * @param outputFile The output file to add to the list.
     */
    private void addToValidResources(IFile outputFile) {
        validResources.add(outputFile);
        IContainer parent = outputFile.getParent();
        // This walks up to and including the project, never the workspace root. getElements then
        // finds the project, and getChildren can reach the file level by level. Adding the same
        // file twice is harmless.
        while (parent != null) {
            validResources.add(parent);
            if (parent instanceof IProject) {
                parent = null;
            } else {
                parent = parent.getParent();
            }
        }
    }

    /**
     * Handles the update of the view when <code>newInput</code> has changed.
     * 
     * @param newInput
     *            The {@link EObject} for which we should update the view once
     *            its state changed.
     * @param modelPath
     *            The {@link IPath} of the resource containing <code>newInput</code>.
     */
    private void handleInputChanged(EObject newInput, IPath modelPath) {
        // All three lookups run and their results are merged; each only adds to validResources.
        handleInputChangedM2T(newInput, modelPath.toString());
        handleInputChangedT2M(newInput, modelPath.toString());
        handleInputChangedM2M(newInput, modelPath.toString());
    }

    /**
     * Adds to <code>validResources</code> the generated file corresponding to <code>newInput</code> coming from a TraceabilityInputPhantom.
     * 
     * @param newInput
     *            The {@link EObject} for which we should update the view once
     *            its state changed.
     * @param modelFilePath
     *            The path of the resource containing <code>newInput</code>.
     */
    private void handleInputChangedM2M(EObject newInput, String modelFilePath) {
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject iProject : projects) {
            try {
                if (iProject.isAccessible() && iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
                    String encoded = modelFilePath;
                    encoded = TraceabilityURIUtil.encodeAbsolutePath(encoded);
                    encoded = PathRegistryPhantomProvider.getDefault().encode(iProject, encoded);
                    String fragment = newInput.eResource().getURIFragment(newInput);
                    Set<String> outputs = new LinkedHashSet<String>();
                    // The key here is the full element URI: encoded path plus "::U::" plus
                    // fragment. Outputs found this way are not filtered by isGenerated or
                    // isValidOutputFile.
                    outputs.addAll(TraceabilityInputPhantomProvider.getDefault().getOutputs(iProject, encoded, encoded + "::U::" + fragment));
                    for (String output : outputs) {
                        String decoded = PathRegistryPhantomProvider.getDefault().decode(iProject, output);
                        decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);
                        IFile outputFile = LocationCacheMap.getDefault().get(new Path(decoded));
                        if (outputFile != null && outputFile.isAccessible()) {
                            addToValidResources(outputFile);
                        }
                    }
                }
            } catch (CoreException e) {
                TraceabilityUIPlugin.log(e, true);
            }
        }
        String modelFilePathTmp = modelFilePath;
        modelFilePathTmp = TraceabilityURIUtil.decodeAbsolutePath(modelFilePath);
        IFile modelFile = LocationCacheMap.getDefault().get(new Path(modelFilePathTmp));
        if (modelFile != null && modelFile.isAccessible()) {
            Object phantom = TraceabilityPhantomProvider.getDefault().getPhantom(modelFile);
            // The model file itself is listed when its own phantom is a transformation phantom.
            if (phantom instanceof AbstractTransformationPhantom) {
                addToValidResources(modelFile);
            }
        }
    }

    /**
     * Adds to <code>validResources</code> the generated file corresponding to <code>newInput</code> coming from a TraceabilityGeneratorPhantom.
     * 
     * @param newInput
     *            The {@link EObject} for which we should update the view once
     *            its state changed.
     * @param modelFilePath
     *            The path of the resource containing <code>newInput</code>.
     */
    private void handleInputChangedT2M(EObject newInput, String modelFilePath) {
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject iProject : projects) {
            try {
                if (iProject.isAccessible() && iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
                    String encoded = modelFilePath;
                    encoded = TraceabilityURIUtil.encodeAbsolutePath(encoded);
                    encoded = PathRegistryPhantomProvider.getDefault().encode(iProject, encoded);
                    String fragment = newInput.eResource().getURIFragment(newInput);
                    Set<String> outputs = new LinkedHashSet<String>();
                    outputs.addAll(TraceabilityGeneratorPhantomProvider.getDefault().getOutputs(iProject, encoded, encoded + "::U::" + fragment));
                    for (String output : outputs) {
                        String decoded = PathRegistryPhantomProvider.getDefault().decode(iProject, output);
                        decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);
                        IFile outputFile = LocationCacheMap.getDefault().get(new Path(decoded));
                        if (outputFile != null && outputFile.isAccessible() && LaunchingPhantomProvider.getDefault().isGenerated(outputFile)
                                && isValidOutputFile(newInput, outputFile, modelFilePath)) {
                            addToValidResources(outputFile);
                        }
                    }
                }
            } catch (CoreException e) {
                TraceabilityUIPlugin.log(e, true);
            }
        }
        String modelFilePathTmp = modelFilePath;
        modelFilePathTmp = TraceabilityURIUtil.decodeAbsolutePath(modelFilePath);
        IFile modelFile = LocationCacheMap.getDefault().get(new Path(modelFilePathTmp));
        if (modelFile != null && modelFile.isAccessible()) {
            Object phantom = TraceabilityPhantomProvider.getDefault().getPhantom(modelFile);
            // The model file itself is listed when its own phantom is a parsing phantom.
            if (phantom instanceof AbstractParsingPhantom) {
                addToValidResources(modelFile);
            }
        }
    }

    /**
     * Adds to <code>validResources</code> the generated file corresponding to <code>newInput</code> coming from a TraceabilityInputPhantom.
     * 
     * @param newInput
     *            The {@link EObject} for which we should update the view once
     *            its state changed.
     * @param modelFilePath
     *            The path of the resource containing <code>newInput</code>.
     */
    private void handleInputChangedM2T(EObject newInput, String modelFilePath) {
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject iProject : projects) {
            try {
                if (iProject.isAccessible() && iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
                    String encoded = modelFilePath;
                    encoded = TraceabilityURIUtil.encodeAbsolutePath(encoded);
                    encoded = PathRegistryPhantomProvider.getDefault().encode(iProject, encoded);
                    String fragment = newInput.eResource().getURIFragment(newInput);
                    Set<String> outputs = new LinkedHashSet<String>();
                    // URI.path() keeps only the path part of the string, so a plain workspace path
                    // passes through unchanged before encoding.
                    String encodedAlt = URI.createURI(modelFilePath).path();
                    encodedAlt = TraceabilityURIUtil.encodeAbsolutePath(encodedAlt);
                    encodedAlt = PathRegistryPhantomProvider.getDefault().encode(iProject, encodedAlt);
                    // Only the bare fragment is passed as the element key, not the "::U::" form
                    // used by the M2M and T2M lookups.
                    outputs.addAll(TraceabilityInputPhantomProvider.getDefault().getOutputs(iProject, encodedAlt, fragment));
                    for (String output : outputs) {
                        String decoded = PathRegistryPhantomProvider.getDefault().decode(iProject, output);
                        decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);
                        IFile outputFile = LocationCacheMap.getDefault().get(new Path(decoded));
                        if (outputFile != null && outputFile.isAccessible() && LaunchingPhantomProvider.getDefault().isGenerated(outputFile)
                                && isValidOutputFile(newInput, outputFile, modelFilePath)) {
                            addToValidResources(outputFile);
                        }
                    }
                }
            } catch (CoreException e) {
                TraceabilityUIPlugin.log(e, true);
            }
        }
    }

    /**
     * Returns whether an {@link EClass} actually matches a given IFile to go
     * to generated files: if we have matching phantom which generated the file,
     * and the file actually contains "subregions"
     * which have been transformed from the given {@link EClass}.
     * 
     * @param newInput
     *            The {@link EClass} for which we want to know if we have a
     *            matching <code>outputFile</code>.
     * @param outputFile
     *            An output file of <code>newInput</code>
     * @return {@link <code>true</code>} if the file matches the {@link EClass} and
     *          can hence be opened when querying for generated files for this
     *          {@link EClass}.
     */
    private boolean isValidOutputFile(EClass newInput, IFile outputFile) {
        // Only generation phantoms can match an EClass; any other phantom, or none, gives false.
        boolean valid = false;
        AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider.getDefault().getPhantom(outputFile);
        if (phantom instanceof AbstractGenerationPhantom) {
            String eClassName = TraceabilityEcoreUtil.getQualifiedName(newInput);
            // The EClass is matched by qualified name. The generation phantom must list it as a
            // metatype and hold at least one region for it.
            if (((AbstractGenerationPhantom) phantom).getMetatypes().contains(eClassName)
            		&& ((AbstractGenerationPhantom) phantom).getRegionsForEClassName(eClassName).size() > 0) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Returns whether an {@link EObject} actually matches a given IFile to go
     * to generated files: if we have matching phantom which generated the file,
     * and the file actually contains "subregions"
     * which have been transformed from the given {@link EObject}
     * 
     * @param newInput
     *            The {@link EObject} for which we want to know if we have a
     *            matching <code>outputFile</code>.
     * @param outputFile
     *            An output file of <code>newInput</code>
     * @return {@link <code>true</code>} if the file matches the {@link EObject} and can
     *          hence be opened when querying for generated files for this
     *          {@link EObject}.
     */
    private boolean isValidOutputFile(EObject newInput, IFile outputFile, String modelPath) {
        boolean valid = false;
        AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider.getDefault().getPhantom(outputFile);
        if (phantom != null) {
            String uriFragment = TraceabilityURIUtil.getFullURI(newInput);
            String encodedModelPath = TraceabilityURIUtil.encodeAbsolutePath(modelPath);
            encodedModelPath = PathRegistryPhantomProvider.getDefault().encode(outputFile.getProject(), encodedModelPath);
            // Generation and transformation phantoms count only when the model is one of their
            // inputs (which phantoms give decoded) and they map this element to at least one region
            // or output element.
            if (phantom.getInputs().contains(TraceabilityURIUtil.decodeAbsolutePath(modelPath))) {
	            if ((phantom instanceof AbstractGenerationPhantom)
	                    && ((AbstractGenerationPhantom) phantom).getRegionsForEObjectURIFragment(uriFragment).size() > 0) {
	                valid = true;
	            } else if ((phantom instanceof AbstractTransformationPhantom)
	                    && ((AbstractTransformationPhantom) phantom).getOutputEObjectURIFragmentsFromInput(uriFragment).size() > 0) {
	            	valid = true;
	            }
            }
            // When the model is also a generator of a parsing phantom, this result replaces the
            // one computed above, so it can turn a true back to false.
            if (phantom.getGenerators().contains(encodedModelPath) && phantom instanceof AbstractParsingPhantom) {
            	valid = isValidOutputT2M(uriFragment, encodedModelPath, phantom);
            }
        }
        return valid;
    }

	/**
	 * Returns whether the parsing phantom maps the fragment, rebased on <code>encodedModelPath</code>,
	 * to at least one output fragment.
	 */
	private boolean isValidOutputT2M(String uriFragment, String encodedModelPath, AbstractTraceabilityPhantom phantom) {
		String encodedFragment = uriFragment;
    	// The path before "::U::" is swapped for encodedModelPath, so the lookup uses the
    	// registry-encoded path. For example, "a/m.xmi::U::frag" becomes encodedModelPath +
    	// "::U::frag". A fragment without the marker is never valid.
    	if (uriFragment.contains("::U::")) {
    		int index = uriFragment.indexOf("::U::");
    		encodedFragment = encodedModelPath + uriFragment.substring(index);
    		if (((AbstractParsingPhantom) phantom).getEObjectURIFragmentForGeneratorEObjectURIFragment(encodedFragment).size() > 0) {
		    	return true;
		    }
    	}
		return false;
	}

	/**
	 * Returns whether <code>outputFile</code> was generated from the given region of the template at <code>inputPath</code>.
	 */
	private boolean isValidOutputFile(String inputPath, IFile outputFile, Region region) {
		boolean valid = false;
		AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider.getDefault().getPhantom(outputFile);
		if (phantom != null) {
			String encodedModelPath = TraceabilityURIUtil.encodeAbsolutePath(inputPath);
			encodedModelPath = PathRegistryPhantomProvider.getDefault().encode(outputFile.getProject(), encodedModelPath);
			// The template key is built from the unencoded inputPath, while the generator check
			// uses the encoded path.
			String uriFragment = inputPath + "::R::" + region.b() + "," + region.e();
			if (phantom.getGenerators().contains(encodedModelPath) && phantom instanceof AbstractGenerationPhantom
					&& ((AbstractGenerationPhantom) phantom).getRegionsForTemplateURIFragment(uriFragment).size() > 0) {
				valid = true;
	        }
		}
		return valid;
	}

}
