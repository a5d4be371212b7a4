/*
 * Opens the element named by a model URI from a workspace file. openAndReveal first searches the
 * open sessions for one whose resources contain that URI. It then puts a temporary EMF diagnostic
 * marker on the file that carries the full URI, hands the marker to the session's traceability
 * navigation provider, and deletes it afterwards. The result is false when the file is null or
 * inaccessible, or when no session holds the resource.
 */
package fr.brarivan.dsl.designer.ui.internal;

import fr.brarivan.dsl.common.tools.api.util.Option;
import fr.brarivan.dsl.common.tools.api.util.Options;
import fr.brarivan.dsl.viewpoint.DAnalysisSessionEObject;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.marker.TraceabilityMarkerNavigationProvider;
import fr.brarivan.traceability.ui.resources.AbstractTraceabilityEclipseResourcesHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EObjectValidator;

public class TraceabilityViewpointResourcesHandler extends AbstractTraceabilityEclipseResourcesHandler {

	@Override
	public boolean openAndReveal(IFile sourceFile, URI uri) {
		if (sourceFile != null && sourceFile.isAccessible()) {
			Option<Session> foundSession = findSessionBasedOnSemanticURI(uri);
			if (foundSession.some()) {
				IMarker marker = null;
				Map<String, Object> attributes = new HashMap<String, Object>();
				// The marker keeps the whole URI, fragment included, while the session lookup
				// compares only the resource part.
				attributes.put("uri", uri.toString());
				try {
					marker = sourceFile.createMarker(EObjectValidator.MARKER);
					marker.setAttributes(attributes);
					new TraceabilityMarkerNavigationProvider(foundSession.get()).gotoMarker(marker);
				} catch (CoreException e) {
					// Creation or navigation failures are logged rather than rethrown, so the
					// caller still gets true.
					DesignerUIPlugin.getDefault().getLog().log(
							new Status(IStatus.ERROR, "fr.brarivan.dsl.designer.ui",
									"can't open the file:" + sourceFile.toString(), e));
				} finally {
					// Runs after success or failure so the temporary marker never stays on the
					// file; marker is null only when createMarker threw.
					if (marker != null) {
						try {
							marker.delete();
						} catch (CoreException e) {
							DesignerUIPlugin.getDefault().getLog().log(e.getStatus());
						}
					}
				}
				// True once a session is found, even if the marker could not be created.
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares by resource alone. For example, "platform:/resource/p/m.ecore#//A" trims to
	 * "platform:/resource/p/m.ecore" and matches a resource with that normalized URI. Returns none
	 * when there are no sessions or nothing matches.
	 */
	private Option<Session> findSessionBasedOnSemanticURI(URI uri) {
		for (Session session : SessionManager.INSTANCE.getSessions()) {
			// Normalized inside the loop because each session's resource set has its own URI
			// converter, so the same URI may map differently per session.
			URI normalizedUriToOpen = session.getTransactionalEditingDomain().getResourceSet()
					.getURIConverter().normalize(uri.trimFragment());
			Collection<Resource> resourcesToCheck = collectSemanticAndFragmentedResources(session);
			for (Resource resource : resourcesToCheck) {
				URI normalizedResourceURI = session.getTransactionalEditingDomain().getResourceSet()
						.getURIConverter().normalize(resource.getURI());
				if (normalizedResourceURI.equals(normalizedUriToOpen)) {
					// The first session holding the resource wins; later sessions are not checked.
					return Options.newSome(session);
				}
			}
		}
		return Options.newNone();
	}

	/**
	 * Builds a fresh list with semantic resources first, then controlled ones; duplicates are not
	 * removed, which only costs an extra comparison.
	 */
	private Collection<Resource> collectSemanticAndFragmentedResources(Session session) {
		Collection<Resource> resourcesToCheck = new ArrayList<Resource>();
		resourcesToCheck.addAll(session.getSemanticResources());
		if (session instanceof DAnalysisSessionEObject) {
			// Only this session type exposes controlled resources, so elements in fragmented files
			// are found only for it.
			resourcesToCheck.addAll(((DAnalysisSessionEObject)session).getControlledResources());
		}
		return resourcesToCheck;
	}

}
