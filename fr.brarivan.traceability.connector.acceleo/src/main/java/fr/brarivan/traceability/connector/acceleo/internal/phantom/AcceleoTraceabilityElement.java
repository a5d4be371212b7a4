package fr.brarivan.traceability.connector.acceleo.internal.phantom;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import fr.brarivan.traceability.connector.acceleo.internal.TraceabilityConnectorAcceleo;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityEcoreUtil;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.data.LocationCacheMap;
import fr.brarivan.traceability.phantom.connector.generation.AbstractGenerationElement;
import fr.brarivan.traceability.phantom.connector.generation.EObjectURIFragment2RegionMap;
import fr.brarivan.traceability.phantom.connector.generation.GeneratorURIFragment2RegionMap;
import fr.brarivan.traceability.phantom.connector.generation.Metatype2RegionMap;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.eclipse.acceleo.ide.ui.resources.AcceleoProject;
import org.eclipse.acceleo.traceability.GeneratedFile;
import org.eclipse.acceleo.traceability.GeneratedText;
import org.eclipse.acceleo.traceability.InputElement;
import org.eclipse.acceleo.traceability.ModelFile;
import org.eclipse.acceleo.traceability.ModuleElement;
import org.eclipse.acceleo.traceability.ModuleFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.ocl.utilities.ASTNode;

/**
 * Model of a Phantom. Each Phantom is transients and intended to be stored independently from the
 * genrated resource.
 */
public class AcceleoTraceabilityElement extends AbstractGenerationElement {
	/**
	 * Text of the generated file read at construction; null if reading failed.
	 */
	private String content;
	/**
	 * The generated file being traced.
	 */
	private IFile workspaceGeneratedFile;

	/**
	 * Caches some mapping for better performances.
	 */
	private Map<String, String> acceleoPath2EncodedPath = new WeakHashMap<String, String>();

	/**
	 * Caches some mapping for better performances.
	 */
	private Map<String, String> modelFile2EncodedPath = new WeakHashMap<String, String>();

	/**
	 * Caches some mapping for better performances.
	 */
	private Map<ASTNode, String> astNodeURIFragments = new WeakHashMap<ASTNode, String>();

	/**
	 * The encoded path of the generated file.
	 */
	private String encodedGeneratedFilePath;

	/**
	 * Constructor which sets default values for every fields and map the link from generator / input
	 * to output.
	 * 
	 * @param trace
	 *            the {@link GeneratedFile} that contains tracing informations.
	 * @param workspaceGeneratedFile
	 *            the {@link IFile} source of this traceability phantom
	 */
	public AcceleoTraceabilityElement(GeneratedFile trace, IFile workspaceGeneratedFile) {
		super();
		this.workspaceGeneratedFile = workspaceGeneratedFile;
		this.models = new LinkedHashSet<String>();
		this.generators = new LinkedHashSet<String>();
		this.metatypes = new LinkedHashSet<String>();
		this.metatype2region = new Metatype2RegionMap();
		this.eObjectUriFragments2region = new EObjectURIFragment2RegionMap();
		this.generatorURIFragment2region = new GeneratorURIFragment2RegionMap();

		// Compute once
		String encodedPath = TraceabilityURIUtil
				.encodeAbsolutePath(workspaceGeneratedFile.getLocation().toString());
		// Computed once per element and registered against the generated file's project.
		this.encodedGeneratedFilePath = PathRegistryPhantomProvider.getDefault().encodeAndRegisterAsText(
				this.workspaceGeneratedFile.getProject(), encodedPath);

		initializeMappings(trace);

		try {
			// Mappings are built before the content is read. If reading fails, the error is logged
			// and content stays null.
			this.content = convertStreamToString(workspaceGeneratedFile.getContents());
		} catch (IOException e) {
			TraceabilityConnectorAcceleo.log(e, true);
		} catch (CoreException e) {
			TraceabilityConnectorAcceleo.log(e, true);
		}
	}

	private void initializeMappings(GeneratedFile trace) {
		Multimap<String, String> generator2Fragments;
		Multimap<String, String> model2Fragments;
		List<GeneratedText> generatedRegions = trace.getGeneratedRegions();
		model2Fragments = LinkedHashMultimap.create();
		generator2Fragments = LinkedHashMultimap.create();

		for (GeneratedText generatedText : generatedRegions) {
			// Only regions with a positive length are traced; empty or reversed offsets are
			// skipped.
			if (generatedText.getStartOffset() < generatedText.getEndOffset()) {
				int startOffset = generatedText.getStartOffset();
				int endOffset = generatedText.getEndOffset();

				ModuleElement moduleElement = generatedText.getModuleElement();
				if (moduleElement != null) {
					String fragment = initializeGenerator2OutputRegionMapping(moduleElement, startOffset,
							endOffset);
					String generatorPath = initializeGenerator2OutputMapping(moduleElement);
					// Both key and fragment may be null here. The multimap is set-based, so
					// repeated pairs collapse to a single entry.
					generator2Fragments.put(generatorPath, fragment);
				}
				InputElement sourceElement = generatedText.getSourceElement();
				if (sourceElement != null) {
					String fragment = initializeInput2OutputRegionMapping(sourceElement, startOffset,
							endOffset);
					String modelPath = initializeInput2OutputMapping(sourceElement);
					model2Fragments.put(modelPath, fragment);
				}
			}
		}
		// Registration happens only after every region has been visited, so each generator and
		// model is registered with its complete fragment set.
		registerGeneratorMapping(generator2Fragments, this.workspaceGeneratedFile);
		registerInputMapping(model2Fragments, this.workspaceGeneratedFile);
	}

	/**
	 * Initialize generator to output details mapping
	 * 
	 * @param moduleElement
	 *            an Element of the Gen Model
	 * @param startOffset
	 *            The start offset in the output
	 * @param endOffset
	 *            The end offset in the output
	 * @return The URI fragment of the generator element, or <code>null</code> if it has no resource
	 */
	private String initializeGenerator2OutputRegionMapping(ModuleElement moduleElement, int startOffset,
			int endOffset) {
		String transformerUriFragment = null;
		EObject element = moduleElement.getModuleElement();

		if (element instanceof ASTNode) {
			ASTNode astNode = (ASTNode)element;
			transformerUriFragment = getURIFragment(astNode);
			Region region = new Region(startOffset, endOffset);
			// The region is recorded even when the node has no resource; in that case only the
			// returned fragment is null.
			this.generatorURIFragment2region.put(transformerUriFragment, region);

			Resource eResource = astNode.eResource();
			if (eResource != null) {
				return transformerUriFragment;
			}
		}

		return null;
	}

	/**
	 * Initialize the mapping between input and output details.
	 * 
	 * @param sourceElement
	 *            an Element of the Input model
	 * @param startOffset
	 *            The start offset in the output
	 * @param endOffset
	 *            The end offset in the output
	 * @return The XMI URI fragment of the model element, or <code>null</code> if it has no resource
	 */
	private String initializeInput2OutputRegionMapping(InputElement sourceElement, int startOffset,
			int endOffset) {
		EObject modelElement = sourceElement.getModelElement();

		if (modelElement != null) {
			String outUriFragment = getFullURI(sourceElement);
			Region region = new Region(startOffset, endOffset);
			eObjectUriFragments2region.put(outUriFragment, region);
			EClass eClass = modelElement.eClass();
			String qualifiedName = TraceabilityEcoreUtil.getQualifiedName(eClass);
			metatypes.add(qualifiedName);
			metatype2region.put(qualifiedName, region);

			// The same region is also stored under every supertype, so a query by any ancestor
			// metatype finds it.
			List<EClass> allSuperTypes = eClass.getEAllSuperTypes();
			for (EClass superClass : allSuperTypes) {
				qualifiedName = TraceabilityEcoreUtil.getQualifiedName(superClass);
				metatypes.add(qualifiedName);
				metatype2region.put(qualifiedName, region);
			}

			Resource eResource = modelElement.eResource();
			if (eResource != null) {
				return getXMIURIFragment(modelElement);
			}
		}
		return null;
	}

	/**
	 * Get the Template file that produced the given fragment. If the file is in the workspace, the
	 * matching input file of the Acceleo project is used. Otherwise, the path is resolved from the
	 * plug-in or file system location of the generator.
	 * 
	 * @param moduleElement
	 *            the template gen model
	 * @return The encoded path of the generator
	 */
	private String initializeGenerator2OutputMapping(ModuleElement moduleElement) {
		String encodedPath = null;
		EObject eContainer = moduleElement.eContainer();
		if (eContainer instanceof ModuleFile) {
			ModuleFile moduleFile = (ModuleFile)eContainer;
			String path = moduleFile.getPath();
			// Cached by the raw module path. The generators set and the registry are therefore
			// touched only on the first lookup of each path.
			encodedPath = acceleoPath2EncodedPath.get(path);
			if (encodedPath == null) {
				// The path is decoded before parsing, and its device and path are joined to look
				// up the workspace file.
				URI moduleURI = URI.createURI(URI.decode(path));
				IPath modulePath = new Path(moduleURI.device(), moduleURI.path());
				IFile iFile = LocationCacheMap.getDefault().get(modulePath);
				if (iFile != null && iFile.isAccessible()) {
					IProject project = iFile.getProject();
					AcceleoProject acceleoProject = new AcceleoProject(project);
					IPath inputfilePath = acceleoProject.getInputFilePath(iFile.getFullPath());
					IFile generator = ResourcesPlugin.getWorkspace().getRoot().getFile(inputfilePath);
					encodedPath = getResourceEncodedPath(generator);
				} else {
					encodedPath = handlePluginGenerator(path);
					// Generators outside the workspace are resolved from the file system or a jar,
					// then encoded as absolute paths.
					encodedPath = TraceabilityURIUtil.encodeAbsolutePath(encodedPath);
				}

				// Register path
				encodedPath = PathRegistryPhantomProvider.getDefault().encodeAndRegisterAsText(
						workspaceGeneratedFile.getProject(), encodedPath);
				this.generators.add(encodedPath);
				acceleoPath2EncodedPath.put(path, encodedPath);
			}
		}
		// Null when the container is not a ModuleFile.
		return encodedPath;
	}

	private String handlePluginGenerator(String path) {
		String generatorEncodedPath = path;

		generatorEncodedPath = trimFile(generatorEncodedPath);

		// File paths look for a copy in the project's generator folder first, then fall back to
		// the file's own location.
		if (!generatorEncodedPath.startsWith("jar:file:")) { //$NON-NLS-1$
			File emtl = null;
			try {
				emtl = new File(java.net.URI.create(generatorEncodedPath).getPath());
			} catch (IllegalArgumentException e) {
				// Not a valid URI, use the raw path
				emtl = new File(generatorEncodedPath);
			}
			if (emtl.exists() && path.endsWith("emtl")) { //$NON-NLS-1$
				IPath emtlPath = new Path(PhantomResources.getGeneratorFolder()).append(emtl
						.getAbsolutePath());
				IFile emtlFile = workspaceGeneratedFile.getProject().getFile(emtlPath);
				if (emtlFile.exists()) {
					generatorEncodedPath = emtlFile.getLocation().toString();
				}

				// Swaps the trailing "emtl" for "mtl", e.g. "x.emtl" becomes "x.mtl". A matching
				// .mtl found on disk overrides the .emtl location chosen above.
				String mtlpath = path.substring(0, path.length() - "emtl".length()) + "mtl"; //$NON-NLS-1$ //$NON-NLS-2$

				mtlpath = trimFile(mtlpath);

				File mtl = null;
				try {
					mtl = new File(java.net.URI.create(mtlpath).getPath());
				} catch (IllegalArgumentException e) {
					// Not a valid URI, use the raw path
					mtl = new File(mtlpath);
				}
				if (mtl.exists()) {
					IPath mtlPath = new Path(PhantomResources.getGeneratorFolder()).append(mtl
							.getAbsolutePath());
					IFile mtlFile = workspaceGeneratedFile.getProject().getFile(mtlPath);
					if (mtlFile.exists()) {
						generatorEncodedPath = mtlFile.getLocation().toString();
					} else {
						generatorEncodedPath = trimFile(mtl.getAbsolutePath());
					}
				}
			}
		} else {
			String jarPrefix = "jar:file:/"; //$NON-NLS-1$
			String jarSeparator = "!/"; //$NON-NLS-1$
			// Only "jar:file:/...!/entry" paths are split, e.g. "jar:file:/C:/p/g.jar!/m/x.emtl"
			// gives jar "C:/p/g.jar" and entry "m/x.emtl". Any other form keeps the original path.
			if (path.startsWith(jarPrefix) && path.contains(jarSeparator)) {
				try {
					String jarPath = path.substring(jarPrefix.length() - 1, path.indexOf(jarSeparator));
					jarPath = URI.decode(jarPath);
					if (jarPath.matches("/[A-Za-z]:.*")) { //$NON-NLS-1$
						jarPath = jarPath.substring(1);
					}
					JarFile jar = new JarFile(jarPath);
					try {
						String emtlFilePath = path.substring(path.indexOf(jarSeparator)
								+ jarSeparator.length());
						ZipEntry entry = jar.getEntry(emtlFilePath);

						if (entry != null) {
							String mtlFilePath = emtlFilePath.substring(0, emtlFilePath.length()
									- "emtl".length()) + "mtl"; //$NON-NLS-1$ //$NON-NLS-2$
							ZipEntry mtlFile = jar.getEntry(mtlFilePath);
							if (mtlFile != null) {
								// The result is the .mtl entry path inside the jar, and only when
								// both the .emtl and .mtl entries exist. Otherwise the incoming
								// path is returned unchanged.
								generatorEncodedPath = mtlFilePath;
							}
						}
					} finally {
						jar.close();
					}
				} catch (IOException e) {
					TraceabilityConnectorAcceleo.log(e, true);
				}
			}
		}
		return generatorEncodedPath;
	}

	/**
	 * Get the Input File that produced the given fragment. If the file is in the workspace, its
	 * encoded resource path is used. Otherwise, the path is converted to a platform scheme path. One
	 * input file can generate several outputs.
	 * 
	 * @param modelElement
	 *            the model element
	 * @return String that corresponds to the encoded Input path.
	 */
	private String initializeInput2OutputMapping(InputElement modelElement) {
		EObject modelFile = modelElement.eContainer();
		String modelFilePath = null;

		if (modelFile instanceof ModelFile) {
			String absolutePath = ((ModelFile)modelFile).getPath();
			URI modelURI = URI.createURI(URI.decode(absolutePath));
			IPath modelPath = new Path(modelURI.device(), modelURI.path());
			if (modelURI.isPlatformResource()) {
				// As in getFullURI: a platform:/resource URI is located under the workspace root.
				modelPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(modelURI.toPlatformString(false));
			}
			IFile model = LocationCacheMap.getDefault().get(modelPath);
			if (model != null && model.isAccessible()) {
				modelFilePath = getResourceEncodedPath(model);
			} else {
				modelFilePath = TraceabilityURIUtil.asPlatformSchemePath(absolutePath);
				modelFilePath = TraceabilityURIUtil.encodeAbsolutePath(modelFilePath);
			}

			// The encoded path is cached by the workspace or platform path, but models receives it
			// on every call; being a set, it holds no duplicates.
			String encodedPath = modelFile2EncodedPath.get(modelFilePath);
			if (encodedPath == null) {
				encodedPath = PathRegistryPhantomProvider.getDefault().encodeAndRegisterAsModel(
						this.workspaceGeneratedFile.getProject(), modelFilePath);
				modelFile2EncodedPath.put(modelFilePath, encodedPath);
			}
			this.models.add(encodedPath);
			modelFilePath = encodedPath;
		}
		// Null when the container is not a ModelFile.
		return modelFilePath;
	}

	private String convertStreamToString(InputStream is) throws IOException {
		String result = ""; //$NON-NLS-1$
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				// Reads as UTF-8 and appends '\n' after every line. CRLF endings become '\n', and
				// a final line without a terminator gains one, so content can differ from the
				// file's bytes.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); //$NON-NLS-1$
				while ((line = reader.readLine()) != null) {
					sb.append(line).append('\n');
				}
			} finally {
				is.close();
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Get the full representation of an input element. The given {@link InputElement} is used to get the
	 * {@link ModelFile} generating the {@link EObject}. From there, this method computes the full URI of
	 * the {@link EObject}.
	 * 
	 * @param element
	 *            The element to trace with regions
	 * @return A string representing the URI of the element.
	 */
	private String getFullURI(InputElement element) {
		String result = "";

		if (element == null) {
			return result;
		}

		String uriFragment = getXMIURIFragment(element.getModelElement());

		EObject modelFile = element.eContainer();
		String resourcePath = null;
		if (modelFile instanceof ModelFile) {
			String absolutePath = ((ModelFile)modelFile).getPath();
			URI uri = URI.createURI(URI.decode(absolutePath));
			if (uri.isPlatformResource()) {
				// A platform:/resource URI becomes an absolute file-system path under the
				// workspace root. For example, "platform:/resource/proj/m.xmi" becomes "<workspace
				// location>/proj/m.xmi".
				absolutePath = uri.devicePath();
				if (absolutePath.startsWith("/resource")) { //$NON-NLS-1$
					absolutePath = absolutePath.substring("/resource".length()); //$NON-NLS-1$
					absolutePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString()
							+ absolutePath;
				}
			} else {
				absolutePath = uri.devicePath();
			}
			// This cache is shared with initializeInput2OutputMapping, which stores differently
			// formed keys in it.
			resourcePath = modelFile2EncodedPath.get(absolutePath);
			if (resourcePath == null) {
				resourcePath = encodedID(absolutePath);
				resourcePath = PathRegistryPhantomProvider.getDefault().encodeAndRegisterAsModel(
						this.workspaceGeneratedFile.getProject(), resourcePath);
				modelFile2EncodedPath.put(absolutePath, resourcePath);
			}
		}

		if (uriFragment != null && resourcePath != null) {
			result = encodedElement(resourcePath, element.getModelElement());
		} else {
			// No known model file, fall back to the element's own URI
			result = TraceabilityURIUtil.getFullURI(element.getModelElement());
		}

		return result;
	}

	/**
	 * Compute the full URI fragment of a given {@link ASTNode}.
	 * 
	 * @param ast
	 *            The {@link ASTNode} to process.
	 * @return The full URI fragment of a given {@link ASTNode}.
	 */
	private String getURIFragment(ASTNode ast) {
		// Results are cached per AST node. A null node yields "" and a node without a resource
		// yields null; neither is cached.
		String result = astNodeURIFragments.get(ast);
		if (result != null) {
			return result;
		}

		if (ast == null) {
			result = ""; //$NON-NLS-1$
		} else if (ast.eResource() != null) {
			String encode = ""; //$NON-NLS-1$
			String filePath = ""; //$NON-NLS-1$
			IFile file = getIFileFromResource(ast.eResource());
			if (file != null) {
				filePath = new AcceleoProject(file.getProject()).getInputFilePath(file.getFullPath()).toString();

				// Workspace generators are stored relative to a "WORKSPACE_LOCATION" marker rather
				// than an absolute location.
				filePath = "WORKSPACE_LOCATION" + filePath; //$NON-NLS-1$

			} else {

				Resource eResource = ast.eResource();
				if (eResource != null) {
					filePath = ast.eResource().getURI().toString();
				} else {
					filePath = EcoreUtil.getURI(ast).toString();
				}
				filePath = TraceabilityURIUtil.resolveInBundles(filePath);
				String newFilePath = AcceleoTraceabilityURIUtil.resolveMatchingMTLInBundles(filePath);
				if (newFilePath != filePath) {
					filePath = "platform:/plugin/" + newFilePath;
				}
			}

			encode = PathRegistryPhantomProvider.getDefault().encodeAndRegisterAsText(
					workspaceGeneratedFile.getProject(), filePath);

			// The fragment combines the registered path with the node's start and end positions,
			// so distinct nodes in one file get distinct fragments.
			result = encodedElement(encode, ast.getStartPosition(), ast.getEndPosition());
		}

		if (ast != null && result != null) {
			this.astNodeURIFragments.put(ast, result);
		}
		return result;
	}

	/**
	 * Trims the URI scheme.
	 * 
	 * @param str
	 *            The string to process.
	 * @return The URI processed.
	 */
	private String trimFile(String str) {
		// Strips one "file:/" or "file:\" prefix, e.g. "file:/C:/gen/x.emtl" becomes
		// "C:/gen/x.emtl"; other strings are returned as given.
		String result = str;
		if (result.startsWith("file:\\")) { //$NON-NLS-1$
			result = result.substring("file:\\".length()); //$NON-NLS-1$
		} else if (result.startsWith("file:/")) { //$NON-NLS-1$
			result = result.substring("file:/".length()); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Returns the encodedGeneratedFilePath.
	 * 
	 * @return the encodedGeneratedFilePath.
	 */
	public String getEncodedGeneratedFilePath() {
		return this.encodedGeneratedFilePath;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getContent() {
		return content;
	}
}
