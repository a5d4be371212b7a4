/*
 * Starts a named in-memory CDO repository and a Net4j client container, then gives tests what they
 * need to act as two parties: raw CDO sessions standing for another user's client, and a
 * collaborative session of this project connected through a repository config. The constructor
 * must run first, since every other method reads name or container. openSession and storeModel
 * reach the repository through the container, while connectSession reaches it through config().
 * dispose deactivates only the container, so the repository stays active until a caller
 * deactivates it.
 */
package fr.brarivan.dsl.viewpoint.collab.api;

import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.business.api.helper.ViewPointHelper;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.internal.remotesession.CollaborativeDAnalysisSessionImpl;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.net4j.CDONet4jUtil;
import org.eclipse.emf.cdo.net4j.CDOSessionConfiguration;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.InMemoryRepositories;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.net4j.Net4jUtil;
import org.eclipse.net4j.tcp.TCPUtil;
import org.eclipse.net4j.util.container.ContainerUtil;
import org.eclipse.net4j.util.container.IManagedContainer;

/**
 * An in-memory repository at localhost:2036 with a fresh name, and sessions opened on it outside
 * the project's code (another user's client).
 */
public final class RepositoryFixture {

	public static final String HOST = "localhost";

	/**
	 * Kept as a string because config() passes it on as one; the constructor parses it into the
	 * int 2036 for the repository.
	 */
	public static final String PORT = "2036";

	/**
	 * Shared by every fixture in the JVM so that each repository name is new, e.g. two fixtures
	 * built with "loss" are named "loss1" and "loss2".
	 */
	private static final AtomicInteger COUNT = new AtomicInteger();

	public final String name;

	public final IRepository repository;

	private final IManagedContainer container;

	public RepositoryFixture(final String prefix) {
		this(prefix, null);
	}

	/** A repository that lets in the given users (user id to password) only. */
	public RepositoryFixture(final String prefix, final Map<String, String> users) {
		name = prefix + COUNT.incrementAndGet();
		repository = InMemoryRepositories.createRepository(HOST, Integer.parseInt(PORT), name, users);
		container = ContainerUtil.createContainer();
		// The Net4j, TCP and CDO Net4j factories are registered before activate, so that
		// getConnector in openSession can build a TCP connector.
		Net4jUtil.prepareContainer(container);
		TCPUtil.prepareContainer(container);
		CDONet4jUtil.prepareContainer(container);
		container.activate();
	}

	public RepositoryConfig config() {
		return CDOConfigUtils.createRepositoryConfig(HOST, PORT, name);
	}

	/** A session of another client. */
	public CDOSession openSession() {
		final CDOSessionConfiguration configuration = CDONet4jUtil.createSessionConfiguration();
		// Connects to "localhost:2036", the address the repository was created on.
		configuration.setConnector(TCPUtil.getConnector(container, HOST + ":" + PORT));
		configuration.setRepositoryName(name);
		return configuration.openSession();
	}

	/** Stores /project/model.ecore: a package with the given classes. */
	public void storeModel(final String project, final String... classNames) throws Exception {
		// Opens its own session and closes it after the commit, so the stored model outlives the
		// session that wrote it.
		final CDOSession session = openSession();
		final CDOTransaction transaction = session.openTransaction();
		// For project "p" this path is "/p/model.ecore".
		final CDOResource resource = transaction.createResource("/" + project + "/model.ecore");
		final EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName(project);
		for (final String className : classNames) {
			final EClass eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName(className);
			ePackage.getEClassifiers().add(eClass);
		}
		resource.getContents().add(ePackage);
		transaction.commit();
		session.close();
	}

	/** A collaborative session on an in-memory representations file, connected to the repository. */
	public CollaborativeDAnalysisSessionImpl connectSession() throws RepositoryConnectionException {
		final ResourceSet resourceSet = new ResourceSetImpl();
		// The returned domain is not kept: it is created over the resource set before the session
		// resource is added, and the session is built from the analysis alone.
		TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(resourceSet);
		// For name "loss1" the URI is "memory:/loss1.aird", which is not a workspace URI.
		final Resource sessionResource = new XMIResourceImpl(URI.createURI("memory:/" + name + ".aird"));
		final DAnalysis analysis = ViewPointHelper.createDAnalysis();
		sessionResource.getContents().add(analysis);
		resourceSet.getResources().add(sessionResource);
		final CollaborativeDAnalysisSessionImpl session = new CollaborativeDAnalysisSessionImpl(analysis);
		// Uses the same config() that tests pass to the repository manager registry, so both refer
		// to this repository.
		session.connect(config());
		return session;
	}

	/**
	 * Stops the other client's container. The repository is left running: stopping it while a
	 * session is still open would be a connection loss.
	 */
	public void dispose() {
		// Sessions returned by openSession are not closed here.
		container.deactivate();
	}
}
