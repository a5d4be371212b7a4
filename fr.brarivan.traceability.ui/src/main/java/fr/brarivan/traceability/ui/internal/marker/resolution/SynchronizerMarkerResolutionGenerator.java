/*
 * Offers quick fixes for traceability synchronizer markers. hasResolutions accepts only the two
 * synchronizer marker types, and getResolutions then returns an open-input and an open-generator
 * resolution whatever the marker holds.
 */
package fr.brarivan.traceability.ui.internal.marker.resolution;

import fr.brarivan.traceability.ui.TraceabilityUIPlugin;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public class SynchronizerMarkerResolutionGenerator implements IMarkerResolutionGenerator2 {

	public IMarkerResolution[] getResolutions(IMarker marker) {
		return new IMarkerResolution[] { new OpenInputResolution(), new OpenGeneratorResolution() };

	}

	public boolean hasResolutions(IMarker marker) {
		// If reading the marker type fails, for example because the marker no longer exists, the
		// error is logged and the marker counts as having no resolutions.
		try {
			if ("fr.brarivan.traceability.ui.synchronizer".equals(marker.getType())
					|| "fr.brarivan.traceability.ui.activeSynchronizer".equals(marker.getType())) {
				return true;
			}
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
		return false;
	}

}
