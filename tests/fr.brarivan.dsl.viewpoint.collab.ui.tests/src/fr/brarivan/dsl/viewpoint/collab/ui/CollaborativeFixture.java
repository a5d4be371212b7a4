/*
 * Builds an in-memory CDO repository reached over TCP and fills it through a second client's
 * session with an Ecore package and an analysis whose diagram has one node. A test can then open
 * this client's collaborative session on the same repository. The constructor sets up the
 * repository and commits its content. connect() must come before diagram(), which reads through
 * the transaction that connect() sets; othersClass() reads through the other client's transaction,
 * so changes committed there reach this client as remote changes. dispose() tears things down in
 * reverse order, and waitUntil() pumps the SWT event loop for UI-driven tests.
 */
package fr.brarivan.dsl.viewpoint.collab.ui;

import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DNode;
import fr.brarivan.dsl.viewpoint.DRepresentationContainer;
import fr.brarivan.dsl.viewpoint.ViewpointFactory;
import fr.brarivan.dsl.viewpoint.business.api.helper.ViewPointHelper;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.internal.remotesession.CollaborativeDAnalysisSessionImpl;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.util.function.BooleanSupplier;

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
import org.eclipse.swt.widgets.Display;

/**
 * A repository at localhost:2036 holding /p/model.ecore (classes A and B) and
 * /p/representations.aird (an analysis whose diagram has a node on A), the session of another
 * client on it, and this client's collaborative session once {@link #connect()} is called.
 */
public final class CollaborativeFixture {

	public static final String HOST = "localhost";

	public static final String PORT = "2036";

	/**
	 * Shared by every fixture in the JVM and incremented on each construction, so repository names
	 * differ even though all fixtures use the same host and port.
	 */
	private static int count;

	/**
	 * The repository name, which is also used for this client's in-memory session resource and for
	 * the repository config.
	 */
	public final String name;

	private final IRepository repository;

	private final IManagedContainer container;

	/** The other client's session and transaction. */
	public final CDOSession otherSession;

	public final CDOTransaction otherTransaction;

	/**
	 * Stays null until connect(); dispose() checks it so an unconnected fixture can still be
	 * disposed.
	 */
	public CollaborativeDAnalysisSessionImpl session;

	/**
	 * Set by connect(); diagram() reads through it, so calling diagram() before connect() throws a
	 * NullPointerException.
	 */
	public CDOTransaction transaction;

	public CollaborativeFixture(final String prefix) throws Exception {
		// Pre-increment: the first fixture built with prefix "refresh" is named "refresh1", the
		// second "refresh2".
		name = prefix + ++count;
		// The server side: a repository under this name, listening at the port parsed from PORT,
		// 2036.
		repository = InMemoryRepositories.createRepository(HOST, Integer.parseInt(PORT), name);
		container = ContainerUtil.createContainer();
		// The container gets the net4j, TCP and CDO client factories before it is activated, so
		// that the TCP connector and the session below can be created from it.
		Net4jUtil.prepareContainer(container);
		TCPUtil.prepareContainer(container);
		CDONet4jUtil.prepareContainer(container);
		container.activate();
		final CDOSessionConfiguration configuration = CDONet4jUtil.createSessionConfiguration();
		configuration.setConnector(TCPUtil.getConnector(container, HOST + ":" + PORT));
		configuration.setRepositoryName(name);
		otherSession = configuration.openSession();
		otherTransaction = otherSession.openTransaction();

		// Two classes, A and B: the diagram's node targets only A, a difference the tests rely on.
		final EPackage model = EcoreFactory.eINSTANCE.createEPackage();
		model.setName("p");
		for (final String className : new String[] { "A", "B" }) {
			final EClass eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName(className);
			model.getEClassifiers().add(eClass);
		}
		otherTransaction.createResource("/p/model.ecore").getContents().add(model);
		final DAnalysis analysis = ViewPointHelper.createDAnalysis();
		// The analysis references the package, which lives in the other resource of the same
		// transaction.
		analysis.getModels().add(model);
		final DRepresentationContainer view = ViewpointFactory.eINSTANCE.createDRepresentationContainer();
		analysis.getOwnedViews().add(view);
		final DDiagram diagram = ViewpointFactory.eINSTANCE.createDDiagram();
		diagram.setName("diagram");
		diagram.setTarget(model);
		view.getOwnedRepresentations().add(diagram);
		final DNode node = ViewpointFactory.eINSTANCE.createDNode();
		// The node's class is looked up by name in the package just built.
		node.setTarget(model.getEClassifier("A"));
		diagram.getOwnedDiagramElements().add(node);
		otherTransaction.createResource("/p/representations.aird").getContents().add(analysis);
		// A single commit publishes both resources, so any session opened later, including the one
		// from connect(), finds them.
		otherTransaction.commit();
	}

	/**
	 * Builds a new config on each call from the host, port and name; dispose() uses it to find and
	 * remove this client's repository manager.
	 */
	public RepositoryConfig config() {
		return CDOConfigUtils.createRepositoryConfig(HOST, PORT, name);
	}

	/** Opens this client's collaborative session on the repository. */
	public void connect() throws Exception {
		final ResourceSet resourceSet = new ResourceSetImpl();
		// Gives the resource set a transactional editing domain before the session is built on its
		// analysis; the returned domain is not kept here.
		TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(resourceSet);
		// A "memory:" URI named after the repository, so each fixture's session resource has its
		// own URI; it is never saved.
		final Resource sessionResource = new XMIResourceImpl(URI.createURI("memory:/" + name + ".aird"));
		final DAnalysis analysis = ViewPointHelper.createDAnalysis();
		sessionResource.getContents().add(analysis);
		resourceSet.getResources().add(sessionResource);
		session = new CollaborativeDAnalysisSessionImpl(analysis);
		session.connect(config());
		// Taken from the session's repository manager after connect() and before open().
		transaction = session.getRepositoryManager().getOrCreateTransaction(session);
		session.open(null);
	}

	/** The diagram as this client's session sees it. */
	public DDiagram diagram() {
		// Goes to the first root of the shared aird, which is the analysis committed by the
		// constructor. Its first view's first representation is the diagram, as this client's
		// transaction loads it; it is a different object from the other client's copy.
		final DAnalysis analysis = (DAnalysis) transaction.getResource("/p/representations.aird").getContents().get(0);
		return (DDiagram) analysis.getOwnedViews().get(0).getOwnedRepresentations().get(0);
	}

	/** The class of the model as the other client sees it. */
	public EClass othersClass(final String className) {
		// Reads the other client's copy, so a change to it only reaches this client once
		// otherTransaction commits.
		return (EClass) ((EPackage) otherTransaction.getResource("/p/model.ecore").getContents().get(0))
				.getEClassifier(className);
	}

	/** Runs the UI event loop until the condition holds or the time is up; tells whether it holds. */
	public static boolean waitUntil(final BooleanSupplier condition, final long millis) {
		// The deadline is computed once, so the loop runs for at most about millis plus the time
		// of one event or check.
		final long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Display.getCurrent() is null off the UI thread, so this must run on the UI thread.
			// When no event was pending, it sleeps 10 ms instead of spinning.
			if (!Display.getCurrent().readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (final InterruptedException e) {
					// Restores the interrupt flag instead of dropping it.
					Thread.currentThread().interrupt();
				}
			}
		}
		// Checked once more after the loop, so a condition that turns true at the deadline still
		// counts. With a condition that is always false, the call simply pumps events for the
		// whole time.
		return condition.getAsBoolean();
	}

	/**
	 * Closes this client's session, then its open transactions, then removes its manager from the
	 * registry, all while the repository is still up. Only then does it close the other session,
	 * stop the repository and deactivate the container.
	 */
	public void dispose() {
		if (session != null) {
			session.close(null);
			CDORepositoryManagerRegistry.getRepositoryManager(config()).closeAllActiveTransactions(true);
			CDORepositoryManagerRegistry.removeRepositoryManager(config());
		}
		otherSession.close();
		repository.deactivate();
		container.deactivate();
	}
}
