// Stand-in for the modelling platform's DAnalysisSessionImpl (host program, not published): a
// session over one analysis, in the transactional editing domain of the analysis' resource set
// (created when the resource set has none).
package fr.brarivan.dsl.viewpoint.business.internal.session.danalysis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;

import fr.brarivan.dsl.common.tools.api.editing.EditingDomainFactoryService;
import fr.brarivan.dsl.viewpoint.AnnotationEntry;
import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.DAnalysisSessionEObject;
import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.ViewpointFactory;
import fr.brarivan.dsl.viewpoint.ViewpointPlugin;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionService;

public class DAnalysisSessionImpl implements DAnalysisSessionEObject {

	private final DAnalysis analysis;

	private final TransactionalEditingDomain editingDomain;

	private final SessionService services = new SessionService() {

		public Collection<EObject> getCustomData(String key, EObject associatedInstance) {
			Collection<EObject> data = new ArrayList<EObject>();
			if (associatedInstance instanceof DRepresentation) {
				for (AnnotationEntry entry : ((DRepresentation) associatedInstance).getOwnedAnnotationEntries()) {
					if (key.equals(entry.getSource()) && entry.getData() != null) {
						data.add(entry.getData());
					}
				}
			}
			return data;
		}

		public void putCustomData(String key, EObject associatedInstance, EObject data) {
			if (!(associatedInstance instanceof DRepresentation)) {
				throw new IllegalArgumentException("Custom data is kept in representations only"); //$NON-NLS-1$
			}
			AnnotationEntry entry = ViewpointFactory.eINSTANCE.createAnnotationEntry();
			entry.setSource(key);
			entry.setData(data);
			((DRepresentation) associatedInstance).getOwnedAnnotationEntries().add(entry);
		}
	};

	private boolean open;

	public DAnalysisSessionImpl(DAnalysis analysis) {
		this.analysis = analysis;
		TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(analysis);
		if (domain == null) {
			ResourceSet resourceSet = analysis != null && analysis.eResource() != null
					&& analysis.eResource().getResourceSet() != null ? analysis.eResource().getResourceSet()
					: new ResourceSetImpl();
			domain = EditingDomainFactoryService.INSTANCE.getEditingDomainFactory().createEditingDomain(resourceSet);
		}
		this.editingDomain = domain;
	}

	/** The analysis of the session file. */
	public DAnalysis getAnalysis() {
		return analysis;
	}

	public Resource getSessionResource() {
		return analysis == null ? null : analysis.eResource();
	}

	public Collection<Resource> getSemanticResources() {
		Set<Resource> resources = new LinkedHashSet<Resource>();
		if (analysis != null) {
			for (EObject model : analysis.getModels()) {
				if (model != null && model.eResource() != null) {
					resources.add(model.eResource());
				}
			}
		}
		return resources;
	}

	public Collection<Resource> getControlledResources() {
		Collection<Resource> semanticResources = getSemanticResources();
		Collection<Resource> controlled = new ArrayList<Resource>();
		for (Resource resource : editingDomain.getResourceSet().getResources()) {
			if (resource != getSessionResource() && !semanticResources.contains(resource)
					&& !resource.getContents().isEmpty() && resource.getContents().get(0).eContainer() != null) {
				controlled.add(resource);
			}
		}
		return controlled;
	}

	public TransactionalEditingDomain getTransactionalEditingDomain() {
		return editingDomain;
	}

	public SessionService getServices() {
		return services;
	}

	public boolean isOpen() {
		return open;
	}

	public void open(IProgressMonitor monitor) {
		if (!open) {
			open = true;
			SessionManager.INSTANCE.add(this);
		}
	}

	public void save(IProgressMonitor monitor) {
		Set<Resource> resources = new LinkedHashSet<Resource>();
		if (getSessionResource() != null) {
			resources.add(getSessionResource());
		}
		resources.addAll(getSemanticResources());
		resources.addAll(getControlledResources());
		for (Resource resource : resources) {
			try {
				resource.save(Collections.emptyMap());
			} catch (IOException e) {
				ViewpointPlugin.getDefault().error("Cannot save " + resource.getURI(), e); //$NON-NLS-1$
			}
		}
	}

	public void close(IProgressMonitor monitor) {
		if (open) {
			open = false;
			SessionManager.INSTANCE.remove(this);
		}
	}

	/** Passes a notification of this session (a notification kind) on to the session manager's listeners. */
	public void transfertNotification(int notification) {
		SessionManager.INSTANCE.notify(this, notification);
	}
}
