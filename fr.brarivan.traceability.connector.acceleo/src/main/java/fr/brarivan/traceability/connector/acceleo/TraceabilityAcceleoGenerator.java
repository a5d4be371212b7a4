package fr.brarivan.traceability.connector.acceleo;

import fr.brarivan.traceability.connector.acceleo.internal.TraceabilityConnectorAcceleo;
import fr.brarivan.traceability.connector.acceleo.internal.TraceabilityConnectorAcceleoMessages;
import fr.brarivan.traceability.connector.acceleo.internal.launch.TraceabilityGenerationStrategy;
import fr.brarivan.traceability.connector.acceleo.internal.listener.AcceleoTextGenerationListener;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.LaunchingPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PatchPhantomProvider;
import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.acceleo.engine.event.IAcceleoTextGenerationListener;
import org.eclipse.acceleo.engine.generation.strategy.IAcceleoGenerationStrategy;
import org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator;
import org.eclipse.acceleo.engine.service.AcceleoService;
import org.eclipse.acceleo.engine.service.properties.AbstractAcceleoPropertiesLoaderService;
import org.eclipse.acceleo.model.mtl.Module;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * This implements is dedicated to managing the traceability during code
 * generation launches.
 */
@SuppressWarnings("restriction")
public class TraceabilityAcceleoGenerator extends AbstractAcceleoGenerator {

	/**
	 * The delegated generator for this generator.
	 */
	private AbstractAcceleoGenerator delegate;
	
	/**
	 * Primary constructor for the decorator.
	 * 
	 * @param delegate the delegated generator
	 * @param launchID the ID of this launch
	 */
	public TraceabilityAcceleoGenerator(final AbstractAcceleoGenerator delegate, final String launchID) {
		// Every model, template, target-folder and property query is forwarded to this delegate;
		// this class only adds phantom cleanup, a traceability listener and a wrapped generation
		// strategy around it.
		this.delegate = delegate;
		this.launchID = launchID;
	}

	/**
	 * The constructor with the refresh resources. 
	 * 
	 * @param delegate the delegated generator
	 * @param launchID the ID of this launch
	 * @param refreshResources the files to refresh
	 */
	public TraceabilityAcceleoGenerator(final AbstractAcceleoGenerator delegate, final String launchID, 
			final Set<IResource> refreshResources) {
		this(delegate, launchID);
		// The set already exists here because field initializers run before constructor bodies.
		// LinkedHashSet keeps the caller's order and drops duplicate resources.
		this.refreshResources.addAll(refreshResources);
	}
	
	/**
	 * The constructor with the refresh resources, and a flag specifying if this is a run or a preview.
	 * 
	 * @param delegate the delegated generator
	 * @param launchID the ID of this launch
	 * @param refreshResources the files to refresh
	 * @param preview Indicates if the launch is in preview mode or a real launch
	 */
	public TraceabilityAcceleoGenerator(final AbstractAcceleoGenerator delegate, final String launchID, 
			final Set<IResource> refreshResources, boolean preview) {
		this(delegate, launchID);
		this.refreshResources.addAll(refreshResources);
		// The other constructors leave preview false, so they always describe a real launch.
		this.preview = preview;
	}
	
	/**
	 * The set containing all the resources that should receive code generation.
	 */
	private final Set<IResource> refreshResources = new LinkedHashSet<IResource>();

	/**
	 * The ID of this launch.
	 */
	private final String launchID;
	
	/**
	 * The flag to indicate if an Acceleo Launch is in preview mode or a real launch.
	 */
	private boolean preview;
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#addGenerationListener(org.eclipse.acceleo.engine.event.IAcceleoTextGenerationListener)
	 */
	@Override
	public void addGenerationListener(IAcceleoTextGenerationListener listener) {
		// Listeners are kept by this generator, whose service is built with them.
		super.addGenerationListener(listener);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#doGenerate(org.eclipse.emf.common.util.Monitor)
	 */
	@Override
	public void doGenerate(Monitor monitor) throws IOException {
		// Retrieve the project
		IContainer folder = ResourcesPlugin
				.getWorkspace()
				.getRoot()
				.getContainerForLocation(
						new Path(delegate.getTargetFolder().getAbsolutePath()));
		if (folder == null || folder.getProject() == null || !folder.getProject().exists()) {
			// No project holds the output: it is generated without traceability cleanup
			TraceabilityConnectorAcceleo.log(TraceabilityConnectorAcceleoMessages.getString("TraceabilityAcceleoGenerator.OutputFolderNotInProject"), false); //$NON-NLS-1$
			super.doGenerate(monitor);
			return;
		}

		// Does there are other launches on this project ?
		Set<String> iDs = LaunchingPhantomProvider.getDefault().getLaunchingIDs(folder.getProject());
		// There are three cases. A real launch with nothing to refresh clears this launch's record
		// and the project phantoms. A real launch with refresh resources deletes only the phantoms
		// of those files. A preview deletes nothing.
		if (!preview && refreshResources.isEmpty()) {
			try {
				// A failure here is dropped, and phantom cleanup still runs.
				LaunchingPhantomProvider.getDefault().clear(folder.getProject(), launchID,
						BasicMonitor.toIProgressMonitor(monitor));
			} catch (CoreException e) {
				// Ignore it
			}
			// Remove phantoms
			clearPhantoms(iDs, folder);
		} else if (!preview) {
			// Each resource is expanded on its own. If one cannot be read, it is logged and the
			// rest are still refreshed.
			List<IFile> filesToRefresh = new ArrayList<IFile>();
			for (IResource resource : refreshResources) {
				try {
					filesToRefresh.addAll(getContainedFiles(resource));
				} catch (CoreException e) {
					TraceabilityConnectorAcceleo.log(e, true);
				}
			}
			for (IFile iFile : filesToRefresh) {
				IFile phantomFile = TraceabilityPhantomProvider.getDefault().getPhantomFile(iFile);
				// Files with no phantom, or an inaccessible one, are skipped.
				if (phantomFile != null && phantomFile.isAccessible()) {
					try {
						phantomFile.delete(true, new NullProgressMonitor());
					} catch (CoreException e) {
						TraceabilityConnectorAcceleo.log(e, true);
					}
				}
			}
		}

		// All cleanup finishes before generation starts, so it never removes output written by
		// this run.
		super.doGenerate(monitor);
	}

	/**
	 * Cleans the phantom project.
	 * 
	 * @param iDs
	 *            the list of the existing launches on this project.
	 * @param container
	 *            the project we clean the phantoms on.
	 */
	private void clearPhantoms(Set<String> iDs, IContainer container) {
		// Deletion happens only when this launch is the sole recorded one. An empty set, another
		// launch, or a set without this ID leaves every phantom in place.
		if (iDs.size() == 1 && iDs.contains(launchID)) { // The only launch
			try {
				IProject project = container.getProject();
				IFolder rootFolder = project.getFolder(PhantomResources.getRootName());
				if (rootFolder.isAccessible()) {
					IResource[] members = rootFolder.members();
					for (IResource member : members) {
						// Only the patch file is kept. It is matched against the project-relative
						// path string, so PHANTOM_PATCH_FILE must be a project-relative path.
						if (!PatchPhantomProvider.PHANTOM_PATCH_FILE.equals(member.getProjectRelativePath().toString())) {
							// Each delete has its own catch, so one failed delete does not stop
							// the remaining members from being deleted.
							try {
								member.delete(true,
										new NullProgressMonitor());
							} catch (CoreException e) {
								TraceabilityConnectorAcceleo.log(e, true);
							}
						}
					}
				}
			} catch (CoreException e) {
				TraceabilityConnectorAcceleo.log(e, true);
			}
		}
	}

	/**
	 * Scans a folder and collects all the files inside.
	 * 
	 * @param resource
	 *            a resource to scan
	 * @return the collected files inside this folder
	 * @throws CoreException
	 *             if the resources can't be read.
	 */
	private Collection<? extends IFile> getContainedFiles(IResource resource)
			throws CoreException {
		List<IFile> result = new ArrayList<IFile>();
		// Files come back as themselves, and containers are walked depth first. Any other resource
		// yields an empty list.
		if (resource instanceof IFile) {
			result.add((IFile) resource);
		} else if (resource instanceof IContainer) {
			IContainer container = (IContainer) resource;
			IResource[] members = container.members();
			for (IResource iResource : members) {
				// A CoreException from any nested container aborts the whole resource, not just
				// that branch.
				result.addAll(getContainedFiles(iResource));
			}
			return result;
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#generate(org.eclipse.emf.common.util.Monitor)
	 */
	public Map<String, String> generate(Monitor monitor) throws IOException {
		final File target = getTargetFolder();
		if (!target.exists()) {
			// Missing parent directories are created as well. Generation fails before any template
			// runs if this cannot be done.
			if (!target.mkdirs()) {
				throw new IOException("target directory " + target + " couldn't be created."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		final AcceleoService service = createAcceleoService();
		final String[] templateNames = getTemplateNames();
		final Map<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < templateNames.length; i++) {
			final String templateName = templateNames[i];
			final Map<String, String> generationResult = service.doGenerate(getModule(), templateName, getModel(), getArguments(), target, monitor);
			// Results from all templates are merged. A key produced by a later template overwrites
			// the earlier entry.
			result.putAll(generationResult);
		}
		// Caches are cleared once, after every template has run with the same service.
		service.clearCaches();
		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#getArguments()
	 */
	@Override
	public List<? extends Object> getArguments() {
		return delegate.getArguments();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#getGenerationListeners()
	 */
	@Override
	public List<IAcceleoTextGenerationListener> getGenerationListeners() {
		// No copy is made here. The traceability listener is appended to whatever list the
		// delegate returns, once per call.
		final List<IAcceleoTextGenerationListener> listeners = delegate.getGenerationListeners();
		listeners.add(new AcceleoTextGenerationListener(launchID));
		return listeners;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#getGenerationStrategy()
	 */
	@Override
	public IAcceleoGenerationStrategy getGenerationStrategy() {
		IAcceleoGenerationStrategy strategy = delegate.getGenerationStrategy();
		// With refresh resources, the delegate's strategy is wrapped; a preview also passes the
		// target folder. Without refresh resources, the delegate's strategy is returned unchanged.
		if (!refreshResources.isEmpty() && !preview) {
			strategy = new TraceabilityGenerationStrategy(strategy, refreshResources);
		} else if (!refreshResources.isEmpty()) {
			strategy = new TraceabilityGenerationStrategy(strategy, refreshResources, getTargetFolder());
		}
		return strategy;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#getModel()
	 */
	@Override
	public EObject getModel() {
		return delegate.getModel();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#getModule()
	 */
	@Override
	public Module getModule() {
		return delegate.getModule();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#getModuleName()
	 */
	@Override
	public String getModuleName() {
		return delegate.getModuleName();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#getProperties()
	 */
	@Override
	public List<String> getProperties() {
		return delegate.getProperties();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#getTargetFolder()
	 */
	@Override
	public File getTargetFolder() {
		return delegate.getTargetFolder();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#getTemplateNames()
	 */
	@Override
	public String[] getTemplateNames() {
		return delegate.getTemplateNames();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#initialize(org.eclipse.emf.ecore.EObject,
	 *      java.io.File, java.util.List)
	 */
	@Override
	public void initialize(EObject model, File targetFolder,
			List<? extends Object> arguments) throws IOException {
		delegate.initialize(model, targetFolder, arguments);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#initialize(org.eclipse.emf.common.util.URI,
	 *      java.io.File, java.util.List)
	 */
	@Override
	public void initialize(URI modelURI, File targetFolder,
			List<?> arguments) throws IOException {
		delegate.initialize(modelURI, targetFolder, arguments);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#registerPackages(org.eclipse.emf.ecore.resource.ResourceSet)
	 */
	@Override
	public void registerPackages(ResourceSet resourceSet) {
		delegate.registerPackages(resourceSet);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#registerResourceFactories(org.eclipse.emf.ecore.resource.ResourceSet)
	 */
	@Override
	public void registerResourceFactories(ResourceSet resourceSet) {
		delegate.registerResourceFactories(resourceSet);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#getPropertiesLoaderService(org.eclipse.acceleo.engine.service.AcceleoService)
	 */
	@Override
	public AbstractAcceleoPropertiesLoaderService getPropertiesLoaderService(AcceleoService acceleoService) {
		return delegate.getPropertiesLoaderService(acceleoService);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#setGenerationID(java.lang.String)
	 */
	@Override
	public void setGenerationID(String generationID) {
		// The ID is kept both here and in the delegate so the two never disagree.
		this.generationID = generationID;
		delegate.setGenerationID(generationID);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator#addPropertiesFile(java.lang.String)
	 */
	@Override
	public void addPropertiesFile(String propertiesFilePath) {
		delegate.addPropertiesFile(propertiesFilePath);
	}

}
