/*
 * Keeps in a viewer only workspace resources that, themselves or through any descendant, carry a
 * traceability user marker or an ignored-problem marker. Elements that adapt to a project are
 * hidden first if that project is closed or lacks the traceability nature. Marker lookup failures
 * are logged and the element is hidden.
 */
package fr.brarivan.traceability.ui.internal.views.usercode;

import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class UserCodeFilter extends ViewerFilter {
    
    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        // Non-resources are rejected up front so the IResource casts below cannot fail.
        if (!(element instanceof IResource)) {
            return false;
        }
        boolean result = false;
        
        try {
            IProject project = (IProject) Platform.getAdapterManager().getAdapter(element,
                    IProject.class);
            // Elements that do not adapt to a project skip the nature check and are judged by
            // their markers alone.
            if (project != null) {
                if (!project.isAccessible()
                        || !project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
                    return false;
                }
            }
            
            // traceability marker on this element
            IMarker[] markers = ((IResource) element).findMarkers(
                    TraceabilityMarkerUtilities.TRACEABILITY_USER_MARKER_ID, true,
                    IResource.DEPTH_INFINITE);
            // With DEPTH_INFINITE a folder is kept when any file beneath it has a marker, so a
            // folder holding one marked file still shows.
            IMarker[] ignoredMarkers = ((IResource) element).findMarkers(
                    TraceabilityMarkerUtilities.TRACEABILITY_IGNORED_PROBLEM_MARKER_ID, true,
                    IResource.DEPTH_INFINITE);
            result = markers.length > 0 || ignoredMarkers.length > 0;
        } catch (CoreException e) {
            // The result is still false here, so a resource whose markers cannot be read is hidden
            // rather than shown.
            TraceabilityUIPlugin.log(e, true);
        }
        
        return result;
    }
    
}
