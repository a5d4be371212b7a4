/*
 * Builds Viewpoint sessions over an "aird" session file, choosing a collaborative or a plain
 * session from a plugin preference. createSession(URI) reads that preference and routes to
 * createCollaborativeSession or createDefaultSession. Both build a resource set and transactional
 * editing domain for the URI, then either load the existing file through loadSessionModelResource
 * or write a fresh one through createSessionResource. The Class argument passed down only selects
 * which implementation wraps the resulting DAnalysis: CollaborativeDAnalysisSessionImpl, or
 * DAnalysisSessionImpl for any other class.
 */
package fr.brarivan.dsl.viewpoint.collab.internal.session.factory;

import fr.brarivan.dsl.common.tools.api.editing.EditingDomainFactoryService;
import fr.brarivan.dsl.common.tools.api.resource.ResourceSetFactory;
import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.business.api.helper.ViewPointHelper;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.factory.SessionFactory;
import fr.brarivan.dsl.viewpoint.business.internal.session.danalysis.DAnalysisSessionImpl;
import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOViewpointPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.internal.remoteresource.CollaborativeAirDResourceFactory;
import fr.brarivan.dsl.viewpoint.collab.internal.remoteresource.CollaborativeAirDResourceImpl;
import fr.brarivan.dsl.viewpoint.collab.internal.remotesession.CollaborativeDAnalysisSessionImpl;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResourceFactory;

/**
 * The class holds no fields, so each call builds its own resource set and editing domain and
 * shares no state with other calls.
 */
public final class CollaborativeSessionFactoryImpl implements SessionFactory {

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.business.api.session.factory.SessionFactory#createSession(fr.brarivan.dsl.viewpoint.DAnalysis)
	 * 
	 */
	public Session createSession(DAnalysis dAnalysis) {
		// Unlike the URI variant, this always wraps the given DAnalysis in a collaborative
		// session, whatever the preference says.
		return new CollaborativeDAnalysisSessionImpl(dAnalysis);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public Session createSession(URI resourceURI) throws CoreException {
		// The preference is read on every call, so changing it only affects sessions created
		// afterwards.
		if (cdoModeActivated()) {
			return createCollaborativeSession(resourceURI);
		} else {
			return createDefaultSession(resourceURI);
		}

	}

	private Session createCollaborativeSession(URI resourceURI) throws CoreException {
		final ResourceSet set = ResourceSetFactory.createFactory().createResourceSet(resourceURI);
		final TransactionalEditingDomain transactionalEditingDomain = EditingDomainFactoryService.INSTANCE
				.getEditingDomainFactory().createEditingDomain(set);

		// The "aird" extension mapping is replaced only when the registry does not already resolve
		// this URI to a CollaborativeAirDResourceFactory; it must be in place before
		// loadSessionModelResource, which creates the resource through this same registry.
		if (!((transactionalEditingDomain.getResourceSet().getResourceFactoryRegistry()
				.getFactory(resourceURI)) instanceof CollaborativeAirDResourceFactory)) {
			transactionalEditingDomain.getResourceSet().getResourceFactoryRegistry()
					.getExtensionToFactoryMap()
					.put("aird", new CollaborativeAirDResourceFactory()); //$NON-NLS-1$
		}

		// Whether the file exists decides the path: an existing file is loaded, otherwise a new
		// one is created and saved.
		final boolean alreadyExistingResource = transactionalEditingDomain.getResourceSet().getURIConverter()
				.exists(resourceURI, Collections.<Object, Object> emptyMap());

		Session sessionResource = null;

		if (alreadyExistingResource) {
			sessionResource = loadSessionModelResource(resourceURI, transactionalEditingDomain,
					CollaborativeDAnalysisSessionImpl.class);
		} else {
			sessionResource = createSessionResource(resourceURI, transactionalEditingDomain,
					CollaborativeDAnalysisSessionImpl.class);
		}

		return sessionResource;
	}

	/**
	 * Loads an existing session "aird" file and stores it in a session.
	 * 
	 * @param sessionModelURI
	 *            The URI of the session file
	 * @param editingDomain
	 *            the created transactional editing domain
	 * @param sessionClass
	 *            The class for the session to create (base or collaborative)
	 * @return The new session.
	 * @throws CoreException
	 */
	private Session loadSessionModelResource(URI sessionModelURI,

	TransactionalEditingDomain editingDomain, Class<?> sessionClass) throws CoreException {
		ResourceSet resourceSet = editingDomain.getResourceSet();
		// Configure abortOnLoadException option to raise an error if
		// it occurs when loading the resource.
		boolean savedAbort = Boolean.TRUE.equals(resourceSet.getLoadOptions().get(
				"ABORT_ON_ERROR")); //$NON-NLS-1$
		// ABORT_ON_ERROR is forced only around createResource and then put back to its previous
		// value, which becomes false when it was unset or not TRUE.
		resourceSet.getLoadOptions().put("ABORT_ON_ERROR", Boolean.TRUE); //$NON-NLS-1$
		Resource sessionModelResource = null;
		try {
			try {
				sessionModelResource = resourceSet.createResource(sessionModelURI);
			} finally {
				// Restored in finally so the set keeps its previous option even when creating
				// the resource throws.
				resourceSet.getLoadOptions().put("ABORT_ON_ERROR", savedAbort); //$NON-NLS-1$
			}
			resourceSet.getResources().add(sessionModelResource);

			try {
				// The load options copy the set's options and force ABORT_ON_ERROR again, because
				// the set's own value was restored above; deferred IDREF resolution and deferred
				// attachment hold back resolving references and attaching root objects until
				// parsing finishes.
				final Map<Object, Object> options = new HashMap<Object, Object>(0);
				options.putAll(resourceSet.getLoadOptions());
				options.put("ABORT_ON_ERROR", Boolean.TRUE); //$NON-NLS-1$
				options.put(XMLResource.OPTION_DEFER_IDREF_RESOLUTION, Boolean.TRUE);
				options.put(XMLResource.OPTION_DEFER_ATTACHMENT, Boolean.TRUE);
				// Apply the GMF default load and save options and force the UTF-8 encoding

				final XMIResource xmiSessionModelResource = (XMIResource) sessionModelResource;
				// The cast above fails with a ClassCastException unless the registered factory
				// produced an XMIResource; the GMF defaults merged here apply to later loads and
				// saves that do not override them.
				xmiSessionModelResource.getDefaultLoadOptions().putAll(
						GMFResourceFactory.getDefaultLoadOptions());
				xmiSessionModelResource.getDefaultSaveOptions().putAll(
						GMFResourceFactory.getDefaultSaveOptions());
				sessionModelResource.load(options);
				// Forcing UTF-8 after the load means a later save writes UTF-8 whatever encoding
				// the file declared.
				if (!(xmiSessionModelResource.getEncoding().equals("UTF-8"))) { //$NON-NLS-1$
					xmiSessionModelResource.setEncoding("UTF-8"); //$NON-NLS-1$
				}

			} catch (IOException e) {
				// Any I/O failure during load is logged as a generic warning and surfaces to the
				// caller as one fixed CoreException message.
				CDOViewpointActivator.getDefault().getLog()
						.log(new Status(IStatus.WARNING, "fr.brarivan.dsl.viewpoint.collab", "Failed to load the model")); //$NON-NLS-1$ //$NON-NLS-2$

				throw new CoreException(new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab", "Error while connecting to CDO remote session")); //$NON-NLS-1$

			} catch (IllegalStateException e) {
				// An IllegalStateException during load is reported with the same message as an I/O
				// failure.
				throw new CoreException(new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab", "Error while connecting to CDO remote session")); //$NON-NLS-1$

			}

		} catch (WrappedException e) {
			// A WrappedException raised anywhere in the block above is turned into a CoreException
			// that keeps it as the cause.
			throw new CoreException(new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab", "Error while loading representations file", e)); //$NON-NLS-1$
		}
		Session newSession = null;
		if (sessionModelResource != null) {
			// getObjectByType returns the first DAnalysis among the root objects, or null if there
			// is none, in which case the session is built around null.
			DAnalysis dAnalysis = (DAnalysis) EcoreUtil.getObjectByType(sessionModelResource.getContents(),
					ViewpointPackage.Literals.DANALYSIS);
			// The comparison is by identity, so any other class, including a subclass, yields a
			// DAnalysisSessionImpl.
			if (sessionClass == CollaborativeDAnalysisSessionImpl.class) {
				newSession = new CollaborativeDAnalysisSessionImpl(dAnalysis);

			} else {
				newSession = new DAnalysisSessionImpl(dAnalysis);
			}
		}
		return newSession;
	}

	/**
	 * Creates a new session "aird" file and stores it in a session.
	 * 
	 * @param sessionModelURI
	 *            the URI of the session file
	 * @param editingDomain
	 *            the created transactional editing domain
	 * @return the new created session.
	 * @throws CoreException
	 */
	protected Session createSessionResource(URI sessionModelURI,
			TransactionalEditingDomain editingDomain, Class<?> sessionClass) throws CoreException {

		Session newSession = null;
		Resource sessionModelResource = null;

		// Creates the "aird" session file and initializes the contents.

		DAnalysis dAnalysis = ViewPointHelper.createDAnalysis();

		// create "aird" file
		// Initialize the session file

		if ("memory".equals(sessionModelURI.scheme())) { //$NON-NLS-1$
			// A "memory" URI is never saved: the resource is filled in place and attached straight
			// to the editing domain's set.
			sessionModelResource = new CollaborativeAirDResourceImpl(sessionModelURI);
			sessionModelResource.getContents().add(dAnalysis);
			editingDomain.getResourceSet().getResources().add(sessionModelResource);
		} else {
			// Any other scheme is written through a throwaway resource set, so the file exists on
			// disk before the session uses it.
			sessionModelResource = new ResourceSetImpl().createResource(sessionModelURI);
			sessionModelResource.getContents().add(dAnalysis);

			try {
				sessionModelResource.save(Collections.<Object, Object> emptyMap());
				// Adding the saved resource to the editing domain's set moves it out of the
				// throwaway set, since a resource belongs to one set at a time.
				editingDomain.getResourceSet().getResources().add(sessionModelResource);
				sessionModelResource = editingDomain.getResourceSet().getResource(sessionModelURI, true);

			} catch (IOException e) {
				// A save failure becomes a CoreException that carries the IOException's message
				// and keeps it as the cause.
				throw new CoreException(new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab", "session creation failed : " + e.getLocalizedMessage(), //$NON-NLS-1$
						e));
			}
		}

		// An empty resource would make get(0) below throw an index error, so it is reported as a
		// failed session creation instead.
		if (sessionModelResource.getContents().isEmpty())
			throw new CoreException(new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab", "session creation failed", new Exception("Session resource was empty")));

		// The first root object is taken as the DAnalysis, which on both paths is the one added to
		// the contents above.
		dAnalysis = (DAnalysis) sessionModelResource.getContents().get(0);
		if (sessionClass == CollaborativeDAnalysisSessionImpl.class) {
			newSession = new CollaborativeDAnalysisSessionImpl(dAnalysis);

		} else {
			newSession = new DAnalysisSessionImpl(dAnalysis);
		}
		return newSession;

	}

	/**
	 * determine whether the collaborative mode is activated or not.
	 * 
	 * @return true if activated, false otherwise.
	 */
	private boolean cdoModeActivated() {
		// The key is the enum constant's name; getBoolean yields false when nothing is stored, so
		// the plain session is used by default.
		return CDOViewpointActivator.getDefault().getPreferenceStore().getBoolean(
				CDOViewpointPreferenceKeys.COLLABORATIVE_MODE_ACTIVATED.name());
	}

	/**
	 * Created a none collaborative session.
	 * 
	 * @param sessionModelResourceURI
	 *            The URI of the session file
	 * @return The new session.
	 * @throws CoreException
	 */
	public Session createDefaultSession(URI sessionModelResourceURI) throws CoreException {

		final ResourceSet set = ResourceSetFactory.createFactory().createResourceSet(
				sessionModelResourceURI);
		final TransactionalEditingDomain transactionalEditingDomain = EditingDomainFactoryService.INSTANCE
				.getEditingDomainFactory().createEditingDomain(set);

		// Unlike the collaborative path, no resource factory is overridden here, so "aird"
		// resolves through whatever the resource set factory registered.
		final boolean alreadyExistingResource = transactionalEditingDomain.getResourceSet().getURIConverter()
				.exists(sessionModelResourceURI, Collections.<Object, Object> emptyMap());

		Session sessionResource = null;

		if (alreadyExistingResource) {
			sessionResource = loadSessionModelResource(sessionModelResourceURI, transactionalEditingDomain,
					DAnalysisSessionImpl.class);
		} else {
			sessionResource = createSessionResource(sessionModelResourceURI, transactionalEditingDomain,
					DAnalysisSessionImpl.class);
		}

		return sessionResource;
	}
}
