package fr.brarivan.traceability.ui.internal.marker.resolution;

import fr.brarivan.traceability.ui.internal.util.TraceabilityEditorUtil;

import org.eclipse.core.resources.IMarker;

/**
 * Opens the generator of a synchronizer marker on the generator element producing the marked
 * text, or at its start when the element is unknown.
 */
public class OpenGeneratorResolution extends AbstractTraceabilityResolution {

	/**
	 * Constructor.
	 */
	public OpenGeneratorResolution() {
		super("OpenGeneratorResolution"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	public void run(IMarker marker) {
		// Attributes written by TraceabilityMarkerUtilities.reportSynchronizer.
		String generatorURI = marker.getAttribute("uriFragmentTemplate", null); //$NON-NLS-1$
		if (generatorURI == null) {
			generatorURI = marker.getAttribute("scriptLocation", null); //$NON-NLS-1$
		}
		if (generatorURI != null) {
			TraceabilityEditorUtil.openAndRevealEditor(marker.getResource().getProject(), generatorURI);
		}
	}
}
