// Stand-in for the modelling platform's default session factory (host program, not published):
// plain analysis sessions, their session file (XMI unless a plug-in registers a factory for it)
// loaded when it exists and created (with an empty analysis) otherwise, in a new transactional
// editing domain.
package fr.brarivan.dsl.viewpoint.business.internal.session.danalysis;

import java.io.IOException;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

import fr.brarivan.dsl.common.tools.api.editing.EditingDomainFactoryService;
import fr.brarivan.dsl.common.tools.api.resource.ResourceSetFactory;
import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.ViewpointPlugin;
import fr.brarivan.dsl.viewpoint.business.api.helper.ViewPointHelper;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.factory.SessionFactory;

public class DAnalysisSessionFactory implements SessionFactory {

	public Session createSession(DAnalysis analysis) {
		return new DAnalysisSessionImpl(analysis);
	}

	public Session createSession(URI sessionResourceURI) throws CoreException {
		ResourceSet resourceSet = ResourceSetFactory.createFactory().createResourceSet(sessionResourceURI);
		TransactionalEditingDomain domain = EditingDomainFactoryService.INSTANCE.getEditingDomainFactory()
				.createEditingDomain(resourceSet);
		if (resourceSet.getResourceFactoryRegistry().getFactory(sessionResourceURI) == null) {
			// session files are XMI unless an installed plug-in registers their own factory
			resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(
					sessionResourceURI.fileExtension(), new XMIResourceFactoryImpl());
		}
		try {
			Resource resource;
			if (resourceSet.getURIConverter().exists(sessionResourceURI, Collections.emptyMap())) {
				resource = resourceSet.getResource(sessionResourceURI, true);
			} else {
				resource = resourceSet.createResource(sessionResourceURI);
				resource.getContents().add(ViewPointHelper.createDAnalysis());
				if (!"memory".equals(sessionResourceURI.scheme())) { //$NON-NLS-1$
					resource.save(Collections.emptyMap());
				}
			}
			DAnalysis analysis = (DAnalysis) EcoreUtil.getObjectByType(resource.getContents(),
					ViewpointPackage.Literals.DANALYSIS);
			if (analysis == null) {
				throw new CoreException(new Status(IStatus.ERROR, ViewpointPlugin.ID,
						"No analysis in " + sessionResourceURI)); //$NON-NLS-1$
			}
			return new DAnalysisSessionImpl(analysis);
		} catch (IOException | RuntimeException e) {
			domain.dispose();
			throw new CoreException(new Status(IStatus.ERROR, ViewpointPlugin.ID,
					"Cannot load or create the session file " + sessionResourceURI, e)); //$NON-NLS-1$
		}
	}
}
