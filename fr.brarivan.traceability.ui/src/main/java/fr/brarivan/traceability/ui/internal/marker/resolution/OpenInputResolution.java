package fr.brarivan.traceability.ui.internal.marker.resolution;

import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.ui.internal.util.TraceabilityEditorUtil;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Path;

/**
 * Opens the input model of a synchronizer marker on the model element generating the marked text.
 */
public class OpenInputResolution extends AbstractTraceabilityResolution {

	/**
	 * Constructor.
	 */
	public OpenInputResolution() {
		super("OpenInputResolution"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	public void run(IMarker marker) {
		// Attributes written by TraceabilityMarkerUtilities.reportSynchronizer; a marker without
		// a model path (plain text synchronizer) has no input to open.
		String modelPath = marker.getAttribute("modelPath", null); //$NON-NLS-1$
		String fragment = marker.getAttribute("uriFragmentEObject", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (modelPath != null) {
			// The model path is stored as the phantom holds it: coded by the project's path
			// registry, then absolute-encoded.
			String location = PathRegistryPhantomProvider.getDefault().decode(marker.getResource().getProject(), modelPath);
			location = TraceabilityURIUtil.decodeAbsolutePath(location);
			TraceabilityEditorUtil.openAndRevealEditor(new Path(location), fragment);
		}
	}
}
