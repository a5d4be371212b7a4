package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.common.tools.api.editing.EditingDomainFactoryService;
import fr.brarivan.dsl.common.tools.api.resource.ResourceSetFactory;
import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.business.api.helper.ViewPointHelper;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.internal.remoteresource.CollaborativeAirDResourceImpl;
import fr.brarivan.dsl.viewpoint.collab.internal.remotesession.CollaborativeDAnalysisSessionImpl;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard talking to a repository. Its pages browse the repository through a collaborative
 * session kept in memory, which holds no file.
 */
public abstract class AbstractRemoteWizard extends Wizard {

	/** Whether the last finish succeeded. */
	protected boolean finished;

	private Session memorySession;

	/**
	 * The in-memory collaborative session of this wizard, created on first use. Its resource set is
	 * the one the repository transactions of the pages use.
	 * 
	 * @return the session
	 */
	public Session getMemorySession() {
		if (memorySession == null) {
			final URI uri = URI.createURI("memory:/" + getClass().getSimpleName() + "/" //$NON-NLS-1$ //$NON-NLS-2$
					+ Integer.toHexString(System.identityHashCode(this)) + ".aird"); //$NON-NLS-1$
			final ResourceSet resourceSet = ResourceSetFactory.createFactory().createResourceSet(uri);
			EditingDomainFactoryService.INSTANCE.getEditingDomainFactory().createEditingDomain(resourceSet);
			final Resource resource = new CollaborativeAirDResourceImpl(uri);
			final DAnalysis analysis = ViewPointHelper.createDAnalysis();
			resource.getContents().add(analysis);
			resourceSet.getResources().add(resource);
			memorySession = new CollaborativeDAnalysisSessionImpl(analysis);
		}
		return memorySession;
	}

	/**
	 * The repository the location page offers first: localhost, port 2036, repository "repo1".
	 * 
	 * @return a new repository configuration
	 */
	public RepositoryConfig createDefaultRepositoryConfig() {
		return CDOConfigUtils.createRepositoryConfig("localhost", "2036", "repo1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
