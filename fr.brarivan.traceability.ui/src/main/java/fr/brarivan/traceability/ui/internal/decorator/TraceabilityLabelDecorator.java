/*
 * Adds a bottom-left overlay icon to accessible workspace resources whose project has the
 * traceability nature, based on markers on the resource or anything beneath it. decorate first
 * filters elements through shouldDecorate, then looks for problem markers and looks for
 * ignored-problem markers only when there are none. As a result, at most one overlay is added, and
 * the problem overlay wins. Marker lookup failures are logged rather than thrown.
 */
package fr.brarivan.traceability.ui.internal.decorator;

import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.util.TraceabilityImageRegistry;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

public class TraceabilityLabelDecorator extends BaseLabelProvider
		implements ILightweightLabelDecorator {

	/**
	 * {@inheritDoc}
	 */
	public void decorate(Object element, IDecoration decoration) {
		// The workspace root is rejected here, before shouldDecorate applies its per-project
		// nature check.
		if (element instanceof IWorkspaceRoot || !shouldDecorate(element)) {
			return;
		}
		// shouldDecorate returns true only for IResource instances, so this cast holds.
		final IResource resource = (IResource) element;
		try {
			// Passing true includes marker subtypes, and DEPTH_INFINITE searches every descendant,
			// so a folder or project is marked if any member has such a marker.
			final IMarker[] problems = resource.findMarkers(
					"fr.brarivan.traceability.ui.problem",
					true, IResource.DEPTH_INFINITE);
			if (problems.length > 0) {
				final ImageDescriptor descriptor = TraceabilityImageRegistry
						.getImageDescriptor("/images/icons/problemMarkerDecoration.gif");
				decoration.addOverlay(descriptor,
						IDecoration.BOTTOM_LEFT);
			} else {
				// This is reached only when no problem marker exists.
				final IMarker[] ignoredproblems = resource.findMarkers(
						"fr.brarivan.traceability.ui.ignoredproblem",
						true, IResource.DEPTH_INFINITE);
				if (ignoredproblems.length > 0) {
					final ImageDescriptor descriptor = TraceabilityImageRegistry
							.getImageDescriptor("/images/icons/ignoredproblemMarkerDecoration.gif");
					decoration.addOverlay(descriptor,
							IDecoration.BOTTOM_LEFT);
				}
			}
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
	}

	private boolean shouldDecorate(Object element) {
		try {
			// Short-circuit order matters here: instanceof guards the casts, and isAccessible runs
			// first because hasNature throws CoreException for a closed or missing project.
			if (!(element instanceof IResource) || !((IResource) element).isAccessible()
					|| !((IResource) element).getProject().hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				return false;
			} else {
				return true;
			}
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
		// This is reached only after a logged exception, in which case the element is left
		// undecorated.
		return false;
	}

}
