/*
 * Entry point called for a freshly generated file: it builds or extends the serialized phantom for
 * that file under the phantom output folder, then records the file under its generation ID. The
 * traceability element is taken as given or obtained through the Eclipse adapter manager. An
 * existing phantom from TraceabilityPhantomProvider is extended; otherwise the registry creates a
 * new one, which is filled with the project, launch and path data. The phantom is then written
 * with ResourcesUtil.createIOFile.
 */
package fr.brarivan.traceability.phantom.connector;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.internal.registry.TraceabilityPhantomRegistry;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.LaunchingPhantomProvider;
import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Set of API calls to manipulate the phantom hierarchy.
 */
public final class TraceabilityPhantomService {

	/** Output folder for the phantoms. */
	public static final String PHANTOM_OUTPUT_FOLDER = PhantomResources.getRootName() + Path.SEPARATOR + "output"; //$NON-NLS-1$

	/** Input folder for the phantoms. */
	public static final String PHANTOM_INPUT_FOLDER = PhantomResources.getRootName() + Path.SEPARATOR + "input"; //$NON-NLS-1$

	/** Generator folder for the phantoms. */
	public static final String PHANTOM_GENERATOR_FOLDER = PhantomResources.getRootName()
			+ Path.SEPARATOR
			+ "generator"; //$NON-NLS-1$

	/** File extension for the phantom files. */
	public static final String PHANTOM_TRACEABILITY_FILE_EXTENSION = "traceability"; //$NON-NLS-1$

	/**
	 * Private constructor for utility class.<br/>
	 * This class is not intended to be instantiated.
	 */
	private TraceabilityPhantomService() {
	}

	/**
	 * A phantom is built only in projects that have the traceability nature, but the launch
	 * mapping at the end is added on every call.
	 */
	public static void createPhantomFromExtensionPoint(
			final IFile generatedFile,
			final String generationID,
			final Object traceabilityElementAdaptable,
			final long time,
			final IProgressMonitor monitor) throws CoreException {
		// For example, a generated file at src/a/B.java maps to
		// <root>/output/src/a/B.java.traceability, where <root> comes from
		// PhantomResources.getRootName().
		final IPath path = new Path(PHANTOM_OUTPUT_FOLDER).append(
				generatedFile.getProjectRelativePath()).addFileExtension(
				PHANTOM_TRACEABILITY_FILE_EXTENSION);
		AbstractTraceabilityPhantom phantom = null;
		if (generatedFile.getProject().hasNature(
				"fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$
			ITraceabilityElement traceabilityElement = null;
			// If the object is neither an ITraceabilityElement nor adaptable to one, the element
			// stays null, and no phantom is created or extended.
			if (traceabilityElementAdaptable instanceof ITraceabilityElement) {
				traceabilityElement = (ITraceabilityElement)traceabilityElementAdaptable;
			} else {
				final Object adapted = Platform.getAdapterManager().getAdapter(traceabilityElementAdaptable,
						ITraceabilityElement.class);
				if (adapted instanceof ITraceabilityElement) {
					traceabilityElement = (ITraceabilityElement)adapted;
				}
			}

			// Reusing the phantom already stored for this file lets repeated calls for the same
			// file add to one phantom instead of replacing it.
			phantom = TraceabilityPhantomProvider.getDefault().getPhantom(generatedFile);

			if (phantom == null && traceabilityElement != null) {
				phantom = TraceabilityPhantomRegistry.createTraceabilityPhantom(traceabilityElement);

				if (phantom != null) {
					phantom.setContainingProjectName(generatedFile.getProject().getName());
					phantom.setLaunchingID(generationID);
					phantom.setGenerationTime(time);
					phantom.setProjectRelativePath(path.toString());
					// The parent folder's absolute location is encoded before it is stored, and
					// registerTargetFolderMapping decodes it later.
					phantom.setTargetFolderRelativePath(TraceabilityURIUtil.encodeAbsolutePath(generatedFile
							.getParent().getLocation().toString()));
					phantom.setPhantomContent(traceabilityElement);
				}
			} else if (phantom != null && traceabilityElement != null) {
				phantom.addPhantomContent(traceabilityElement);
			}
		}

		// The phantom is also written when an existing phantom was found but no element was
		// available; in that case it is written back unchanged.
		if (phantom != null) {
			ResourcesUtil.createIOFile(generatedFile.getProject(), path, phantom);
		}

		final List<IFile> files = new ArrayList<IFile>();
		files.add(generatedFile);
		// The list always holds the single generated file, and this runs even when no phantom was
		// built.
		LaunchingPhantomProvider.getDefault().add(generationID, files,
				new NullProgressMonitor());
	}
}
