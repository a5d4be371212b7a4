/*
 * Drives AllDiagramLockStrategy with hand-built EMF notifications, then checks which repository
 * objects it asks to lock and which notifications it treats as relevant. setUp starts a fresh
 * in-memory repository for each test. It commits one representations resource holding an analysis
 * with one view, diagram and node, plus a notation diagram that draws them. It then reads
 * everything back through a second transaction, so the fields refer to objects loaded from the
 * repository. Only the ADD notifications carry a value, so otherwise the strategy can only go by
 * notifier, feature and event type. tearDown closes the session, then stops the repository and the
 * client container.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.lock.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DNode;
import fr.brarivan.dsl.viewpoint.DRepresentationContainer;
import fr.brarivan.dsl.viewpoint.ViewpointFactory;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.business.api.helper.ViewPointHelper;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.net4j.CDONet4jUtil;
import org.eclipse.emf.cdo.net4j.CDOSessionConfiguration;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.InMemoryRepositories;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.net4j.Net4jUtil;
import org.eclipse.net4j.tcp.TCPUtil;
import org.eclipse.net4j.util.container.ContainerUtil;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * An analysis on the repository: a view holding a diagram with one node, and the notation diagram
 * drawing it, read back through a transaction.
 */
public class AllDiagramLockStrategyTest {

	/**
	 * Incremented in each setUp, so every test gets its own repository name ("diagrams1",
	 * "diagrams2" and so on) on the same port 2036.
	 */
	private static int count;

	/**
	 * JUnit Jupiter creates a new test instance per method by default, so each test starts with
	 * its own strategy.
	 */
	private final AllDiagramLockStrategy strategy = new AllDiagramLockStrategy();

	private IRepository repository;

	private IManagedContainer container;

	private CDOSession session;

	private CDOTransaction transaction;

	private DAnalysis analysis;

	private DRepresentationContainer view;

	private DDiagram diagram;

	private DNode node;

	private Node notationNode;

	@BeforeEach
	public void setUp() throws Exception {
		final String name = "diagrams" + ++count;
		// Created on the same host and port the client connector below uses; only the name changes
		// from test to test.
		repository = InMemoryRepositories.createRepository("localhost", 2036, name);
		container = ContainerUtil.createContainer();
		// The factories are registered before activate so that getConnector can build a TCP
		// connector.
		Net4jUtil.prepareContainer(container);
		TCPUtil.prepareContainer(container);
		CDONet4jUtil.prepareContainer(container);
		container.activate();
		final CDOSessionConfiguration configuration = CDONet4jUtil.createSessionConfiguration();
		configuration.setConnector(TCPUtil.getConnector(container, "localhost:2036"));
		configuration.setRepositoryName(name);
		session = configuration.openSession();

		// A separate transaction stores the data and is closed after its commit, so the objects
		// the tests use are the later transaction's copies, not these originals.
		final CDOTransaction storing = session.openTransaction();
		final EPackage model = EcoreFactory.eINSTANCE.createEPackage();
		final EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		model.getEClassifiers().add(eClass);
		storing.createResource("/p/model.ecore").getContents().add(model);
		final DAnalysis newAnalysis = ViewPointHelper.createDAnalysis();
		final DRepresentationContainer newView = ViewpointFactory.eINSTANCE.createDRepresentationContainer();
		// Builds the chain the lock tests climb: the analysis owns the view, the view owns the
		// diagram targeting the package, and the diagram owns the node targeting the class.
		newAnalysis.getOwnedViews().add(newView);
		final DDiagram newDiagram = ViewpointFactory.eINSTANCE.createDDiagram();
		newDiagram.setTarget(model);
		newView.getOwnedRepresentations().add(newDiagram);
		final DNode newNode = ViewpointFactory.eINSTANCE.createDNode();
		newNode.setTarget(eClass);
		newDiagram.getOwnedDiagramElements().add(newNode);
		final Diagram notationDiagram = NotationFactory.eINSTANCE.createDiagram();
		// The notation diagram points at the DDiagram and its node at the DNode, so a change of
		// the notation node has a path back to the DDiagram.
		notationDiagram.setElement(newDiagram);
		final Node newNotationNode = NotationFactory.eINSTANCE.createNode();
		newNotationNode.setElement(newNode);
		notationDiagram.insertChild(newNotationNode);
		// Both roots live in one resource, the analysis at index 0 and the notation diagram at
		// index 1, which is the order the code below reads them back in.
		storing.createResource("/p/representations.aird").getContents().add(newAnalysis);
		storing.getResource("/p/representations.aird").getContents().add(notationDiagram);
		storing.commit();
		storing.close();

		transaction = session.openTransaction();
		// The casts assume exactly the layout committed above.
		analysis = (DAnalysis) transaction.getResource("/p/representations.aird").getContents().get(0);
		view = (DRepresentationContainer) analysis.getOwnedViews().get(0);
		diagram = (DDiagram) view.getOwnedRepresentations().get(0);
		node = (DNode) diagram.getOwnedDiagramElements().get(0);
		// The notation node is found among the persisted children, where insertChild put it.
		notationNode = (Node) ((Diagram) transaction.getResource("/p/representations.aird").getContents().get(1))
				.getPersistedChildren().get(0);
	}

	@AfterEach
	public void tearDown() {
		session.close();
		repository.deactivate();
		container.deactivate();
	}

	private static Notification set(final EObject notifier, final EStructuralFeature feature) {
		// A SET with null old and new values.
		return new ENotificationImpl((InternalEObject) notifier, Notification.SET, feature, null, null);
	}

	private static Notification add(final EObject notifier, final EStructuralFeature feature, final Object added) {
		// An ADD whose new value is the added object.
		return new ENotificationImpl((InternalEObject) notifier, Notification.ADD, feature, null, added);
	}

	private static Collection<CDOObject> only(final EObject element) {
		// The strategy's result must equal this singleton set holding the element's CDO form.
		return Collections.singleton(CDOUtil.getCDOObject(element));
	}

	@Test
	public void changeOfAnElementOrNotationViewOfADiagramLocksTheWholeDiagram() {
		// A change deep inside the diagram, here the node's target, locks the diagram and not the
		// node.
		assertEquals(only(diagram), strategy.getElementsToLock(set(node, ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET)));
		// The "visible" feature is looked up by name on the notation node's EClass.
		assertEquals(only(diagram), strategy.getElementsToLock(set(notationNode,
				notationNode.eClass().getEStructuralFeature("visible"))));
		assertEquals(only(diagram), strategy.getElementsToLock(set(diagram, ViewpointPackage.Literals.DDIAGRAM__DESCRIPTION)));
	}

	@Test
	public void addedRepresentationLocksItsContainerAndAddedViewItsAnalysis() {
		final DDiagram newDiagram = ViewpointFactory.eINSTANCE.createDDiagram();
		// newDiagram is never attached; the lock goes to the view being added to.
		assertEquals(only(view), strategy.getElementsToLock(add(view,
				ViewpointPackage.Literals.DVIEW__OWNED_REPRESENTATIONS, newDiagram)));
		assertEquals(only(analysis), strategy.getElementsToLock(add(analysis,
				ViewpointPackage.Literals.DANALYSIS__OWNED_VIEWS, ViewpointFactory.eINSTANCE.createDRepresentationContainer())));
		// Other changes of the container or of the analysis lock nothing.
		assertTrue(strategy.getElementsToLock(set(view, ViewpointPackage.Literals.DVIEW__OWNED_REPRESENTATIONS)).isEmpty());
		// Even an ADD locks nothing when the feature is models rather than ownedViews.
		assertTrue(strategy.getElementsToLock(add(analysis, ViewpointPackage.Literals.DANALYSIS__MODELS,
				EcoreFactory.eINSTANCE.createEPackage())).isEmpty());
	}

	@Test
	public void newDiagramsAndTransientFeaturesLockNothing() {
		final DDiagram newDiagram = ViewpointFactory.eINSTANCE.createDDiagram();
		final DNode newNode = ViewpointFactory.eINSTANCE.createDNode();
		newDiagram.getOwnedDiagramElements().add(newNode);
		// The new diagram is added to the view only in this transaction and is not committed, and
		// a change of its node locks nothing.
		view.getOwnedRepresentations().add(newDiagram);
		assertTrue(strategy.getElementsToLock(set(newNode, ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET)).isEmpty());

		// A free-standing attribute marked transient; setting it on the stored node yields no
		// lock, unlike the target feature in the first test.
		final EAttribute transientFeature = EcoreFactory.eINSTANCE.createEAttribute();
		transientFeature.setTransient(true);
		assertTrue(strategy.getElementsToLock(set(node, transientFeature)).isEmpty());
	}

	@Test
	public void onlyRepositoryElementsOfTheNotationAndViewpointModelsAreRelevant() {
		assertTrue(strategy.isRelevantNotification(set(node, ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET)));
		assertTrue(strategy.isRelevantNotification(set(notationNode, notationNode.eClass().getEStructuralFeature("visible"))));
		final EObject semanticElement = node.getTarget();
		// The class the node targets is a semantic Ecore object, not a Viewpoint or notation one.
		assertFalse(strategy.isRelevantNotification(set(semanticElement, EcorePackage.Literals.ENAMED_ELEMENT__NAME)));
		// A DNode created here is in no resource and no transaction.
		assertFalse(strategy.isRelevantNotification(set(ViewpointFactory.eINSTANCE.createDNode(),
				ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET)));
	}
}
