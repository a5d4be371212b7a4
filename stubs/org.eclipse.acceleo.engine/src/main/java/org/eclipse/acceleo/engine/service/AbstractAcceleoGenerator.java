// Stand-in for Acceleo's AbstractAcceleoGenerator (org.eclipse.acceleo.engine, not served on Maven
// Central): the base of a generator. A generator names its module (getModuleName, the module file
// without its ".emtl" extension: a path found as a file, or else as a resource of the generator's
// class) and its main templates; initialize loads the module and takes the model and target folder;
// doGenerate applies each template to the model through an AcceleoService built with the generator's
// strategy and listeners.
package org.eclipse.acceleo.engine.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.acceleo.engine.event.IAcceleoTextGenerationListener;
import org.eclipse.acceleo.engine.generation.strategy.DefaultStrategy;
import org.eclipse.acceleo.engine.generation.strategy.IAcceleoGenerationStrategy;
import org.eclipse.acceleo.engine.internal.ModuleParser;
import org.eclipse.acceleo.engine.service.properties.AbstractAcceleoPropertiesLoaderService;
import org.eclipse.acceleo.model.mtl.Module;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Base class of generators.
 */
public abstract class AbstractAcceleoGenerator {

	/** Extension of compiled modules. */
	private static final String MODULE_EXTENSION = ".emtl"; //$NON-NLS-1$

	/** The ID of the current generation. */
	protected String generationID;

	/** Listeners added to this generator. */
	protected List<IAcceleoTextGenerationListener> generationListeners = new ArrayList<IAcceleoTextGenerationListener>();

	private Module module;

	private EObject model;

	private File targetFolder;

	private List<? extends Object> generationArguments = new ArrayList<Object>();

	private final List<String> propertiesFiles = new ArrayList<String>();

	/**
	 * @return the module file without its ".emtl" extension
	 */
	public abstract String getModuleName();

	/**
	 * @return the templates applied by this generator, in order
	 */
	public abstract String[] getTemplateNames();

	/**
	 * Loads the module and takes the generation's model, target folder and arguments.
	 * 
	 * @param element
	 *            the model element generated from
	 * @param folder
	 *            the target folder
	 * @param arguments
	 *            the generation arguments
	 * @throws IOException
	 *             if the module cannot be found or read
	 */
	public void initialize(EObject element, File folder, List<? extends Object> arguments) throws IOException {
		URL moduleURL = findModuleURL(getModuleName() + MODULE_EXTENSION);
		if (moduleURL == null) {
			throw new IOException("module " + getModuleName() + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String text;
		InputStream stream = moduleURL.openStream();
		try {
			text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			stream.close();
		}
		URI moduleURI;
		if ("file".equals(moduleURL.getProtocol())) { //$NON-NLS-1$
			moduleURI = URI.createFileURI(new File(URI.decode(moduleURL.getPath())).getAbsolutePath());
		} else {
			moduleURI = URI.createURI(moduleURL.toString());
		}
		ResourceSet moduleResourceSet = new ResourceSetImpl();
		Resource moduleResource = new ResourceImpl(moduleURI);
		moduleResourceSet.getResources().add(moduleResource);
		module = ModuleParser.parse(text);
		moduleResource.getContents().add(module);
		model = element;
		targetFolder = folder;
		generationArguments = arguments;
	}

	/**
	 * Loads the model, then initializes as {@link #initialize(EObject, File, List)} with its root.
	 * 
	 * @param modelURI
	 *            the URI of the model
	 * @param folder
	 *            the target folder
	 * @param arguments
	 *            the generation arguments
	 * @throws IOException
	 *             if the model or the module cannot be read
	 */
	public void initialize(URI modelURI, File folder, List<?> arguments) throws IOException {
		ResourceSet resourceSet = new ResourceSetImpl();
		registerResourceFactories(resourceSet);
		registerPackages(resourceSet);
		Resource resource;
		try {
			resource = resourceSet.getResource(modelURI, true);
		} catch (WrappedException e) {
			throw new IOException(e.getMessage(), e);
		}
		if (resource.getContents().isEmpty()) {
			throw new IOException("model " + modelURI + " is empty"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		initialize(resource.getContents().get(0), folder, arguments);
	}

	/**
	 * @param moduleFileName
	 *            the module file name
	 * @return its URL: the file of that path if it exists, else the resource of that name of this
	 *         generator's class; null if neither exists
	 * @throws IOException
	 *             if the file's URL cannot be formed
	 */
	protected URL findModuleURL(String moduleFileName) throws IOException {
		File file = new File(moduleFileName);
		if (file.isFile()) {
			return file.toURI().toURL();
		}
		return getClass().getResource(moduleFileName);
	}

	/**
	 * Generates: creates the target folder if needed, then {@link #generate(Monitor)}.
	 * 
	 * @param monitor
	 *            the progress monitor
	 * @throws IOException
	 *             if the target folder cannot be created or the generation fails
	 */
	public void doGenerate(Monitor monitor) throws IOException {
		File target = getTargetFolder();
		if (!target.exists() && !target.mkdirs()) {
			throw new IOException("target directory " + target + " couldn't be created."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		generate(monitor);
	}

	/**
	 * Applies each template of {@link #getTemplateNames()} to the model.
	 * 
	 * @param monitor
	 *            the progress monitor
	 * @return the content of each written file by absolute path
	 * @throws IOException
	 *             if the generation fails
	 */
	public Map<String, String> generate(Monitor monitor) throws IOException {
		AcceleoService service = createAcceleoService();
		Map<String, String> result = new HashMap<String, String>();
		for (String templateName : getTemplateNames()) {
			result.putAll(service.doGenerate(getModule(), templateName, getModel(), getArguments(),
					getTargetFolder(), monitor));
		}
		service.clearCaches();
		return result;
	}

	/**
	 * @return a service with this generator's strategy, the listeners of
	 *         {@link #getGenerationListeners()} and those added to this generator
	 */
	protected AcceleoService createAcceleoService() {
		AcceleoService service = new AcceleoService(getGenerationStrategy());
		for (IAcceleoTextGenerationListener listener : getGenerationListeners()) {
			service.addListener(listener);
		}
		for (IAcceleoTextGenerationListener listener : generationListeners) {
			service.addListener(listener);
		}
		return service;
	}

	/**
	 * @param listener
	 *            a listener for the generations of this generator
	 */
	public void addGenerationListener(IAcceleoTextGenerationListener listener) {
		generationListeners.add(listener);
	}

	/**
	 * @return the listeners a generator class always uses: none by default (a new list)
	 */
	public List<IAcceleoTextGenerationListener> getGenerationListeners() {
		return new ArrayList<IAcceleoTextGenerationListener>();
	}

	/**
	 * @return the strategy deciding where files are written: in place by default
	 */
	public IAcceleoGenerationStrategy getGenerationStrategy() {
		return new DefaultStrategy();
	}

	public List<? extends Object> getArguments() {
		return generationArguments;
	}

	public EObject getModel() {
		return model;
	}

	public Module getModule() {
		return module;
	}

	public File getTargetFolder() {
		return targetFolder;
	}

	/**
	 * @return the properties files added to this generator
	 */
	public List<String> getProperties() {
		return propertiesFiles;
	}

	/**
	 * @param propertiesFilePath
	 *            a properties file for this generator
	 */
	public void addPropertiesFile(String propertiesFilePath) {
		propertiesFiles.add(propertiesFilePath);
	}

	/**
	 * @param newGenerationID
	 *            the ID of the current generation
	 */
	public void setGenerationID(String newGenerationID) {
		this.generationID = newGenerationID;
	}

	/**
	 * Registers the packages of the model's metamodel in the resource set the model is loaded in;
	 * generators override it, none by default.
	 * 
	 * @param resourceSet
	 *            the resource set
	 */
	public void registerPackages(ResourceSet resourceSet) {
		// none by default
	}

	/**
	 * Registers the resource factories the model needs: XMI for any extension by default.
	 * 
	 * @param resourceSet
	 *            the resource set
	 */
	public void registerResourceFactories(ResourceSet resourceSet) {
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(
				Resource.Factory.Registry.DEFAULT_EXTENSION, new XMIResourceFactoryImpl());
	}

	/**
	 * @param acceleoService
	 *            the service
	 * @return the loader of this generator's properties files; the stand-in engine reads none, so
	 *         none (null)
	 */
	public AbstractAcceleoPropertiesLoaderService getPropertiesLoaderService(AcceleoService acceleoService) {
		return null;
	}
}
