/*
 * Builds quick fixes for traceability problem markers on user code. hasResolutions accepts only
 * the problem and ignored-problem marker types. getResolutions then checks the marked file's
 * phantom and its not-generated state to choose which resolutions to offer.
 */
package fr.brarivan.traceability.ui.internal.marker.resolution;

import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public class UserCodeMarkerResolutionGenerator implements IMarkerResolutionGenerator2 {

	/**
	 * One provider per generator, queried on each getResolutions call to choose between unmarking
	 * and marking the file.
	 */
	private NotGeneratedPhantomProvider notGeneratedPhantomProvider = new NotGeneratedPhantomProvider();

	public IMarkerResolution[] getResolutions(IMarker marker) {

		// Capacity 3 covers the most that can be added: the reset-line fix plus one of mark or
		// unmark.
		final List<IMarkerResolution2> resolutions= new ArrayList<IMarkerResolution2>(3);
		// A marker on a resource that is not a file gets an empty array.
		if (marker.getResource() instanceof IFile) {
			final IFile file = (IFile)marker.getResource();

			AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider.getDefault().getPhantom(file);
			// The reset-line fix is offered only when a phantom exists for the file.
			if (phantom != null) {
				resolutions.add(new ResetLineResolution());
			}
			// Exactly one of unmark or mark is added for every file, so a file marker gets one or
			// two resolutions.
			if (notGeneratedPhantomProvider.contains(file)) {
				resolutions.add(new UnmarkFileResolution());
			} else {
				resolutions.add(new MarkFileResolution());
			}

		}
		return resolutions.toArray(new IMarkerResolution[resolutions.size()]);
	}

	public boolean hasResolutions(IMarker marker) {
		try {
			if ("fr.brarivan.traceability.ui.problem".equals(marker.getType())
					|| "fr.brarivan.traceability.ui.ignoredproblem".equals(marker.getType())) {
				return true;
			}
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
		return false;
	}

}
