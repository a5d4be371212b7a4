package fr.brarivan.traceability.connector.acceleo.internal.launch;

import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.acceleo.engine.generation.strategy.IAcceleoGenerationStrategy;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Generation strategy of a partial launch: only the files within the resources to refresh are
 * written, through the delegated strategy. In preview mode, they are written to the preview folder of
 * the target folder's project instead, at the same path relative to the target folder.
 */
public class TraceabilityGenerationStrategy implements IAcceleoGenerationStrategy {

	/** The strategy of the generator. */
	private final IAcceleoGenerationStrategy delegate;

	/** The resources whose files are generated. */
	private final Set<IResource> refreshResources;

	/** The target folder of a preview, null for a real launch. */
	private final File previewTargetFolder;

	/**
	 * Constructor for a real launch.
	 * 
	 * @param delegate
	 *            the strategy of the generator
	 * @param refreshResources
	 *            the resources whose files are generated
	 */
	public TraceabilityGenerationStrategy(IAcceleoGenerationStrategy delegate, Set<IResource> refreshResources) {
		this(delegate, refreshResources, null);
	}

	/**
	 * Constructor for a preview.
	 * 
	 * @param delegate
	 *            the strategy of the generator
	 * @param refreshResources
	 *            the resources whose files are generated
	 * @param targetFolder
	 *            the target folder of the generation
	 */
	public TraceabilityGenerationStrategy(IAcceleoGenerationStrategy delegate, Set<IResource> refreshResources,
			File targetFolder) {
		this.delegate = delegate;
		this.refreshResources = new LinkedHashSet<IResource>(refreshResources);
		this.previewTargetFolder = targetFolder;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.acceleo.engine.generation.strategy.IAcceleoGenerationStrategy#getTargetFile(java.io.File)
	 */
	public File getTargetFile(File file) {
		final IPath location = new Path(file.getAbsolutePath());
		boolean refreshed = false;
		for (IResource resource : refreshResources) {
			if (resource.getLocation() != null && resource.getLocation().isPrefixOf(location)) {
				refreshed = true;
			}
		}
		if (!refreshed) {
			return null;
		}
		File target = file;
		if (previewTargetFolder != null) {
			final IPath targetLocation = new Path(previewTargetFolder.getAbsolutePath());
			final IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(
					targetLocation);
			if (container == null || container.getProject() == null || !targetLocation.isPrefixOf(location)) {
				return null;
			}
			final IPath previewLocation = container.getProject().getFolder(PhantomResources.getPreviewFolder())
					.getLocation();
			target = previewLocation.append(location.removeFirstSegments(targetLocation.segmentCount())
					.setDevice(null)).toFile();
		}
		if (delegate == null) {
			return target;
		}
		return delegate.getTargetFile(target);
	}
}
