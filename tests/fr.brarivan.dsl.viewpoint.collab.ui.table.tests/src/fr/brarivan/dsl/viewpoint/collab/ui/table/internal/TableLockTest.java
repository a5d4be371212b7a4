/*
 * Checks this client's table lock support against locks taken by either client: the property
 * testers (called the way a menu enablement would call them), the label decorator and the lock
 * status query. setUp builds a fresh repository for each test. A second raw CDO session plays the
 * other client: it stores package "p" with classes A and B and a table over them, and keeps its
 * transaction open so lockByOther can write-lock objects later. This client's collaborative
 * session then reads the same table through its repository manager's transaction, and the fields
 * point at those copies. tearDown closes this session and its manager's transactions and
 * unregisters the manager before closing the other session and stopping the repository and
 * container.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.table.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.business.api.helper.ViewPointHelper;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOViewpointUtil;
import fr.brarivan.dsl.viewpoint.collab.internal.remotesession.CollaborativeDAnalysisSessionImpl;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.table.internal.lock.DTableLockStatusQuery;
import fr.brarivan.dsl.viewpoint.collab.ui.table.internal.lock.decorators.DTableElementUILockDecorator;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DCell;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DColumn;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DLine;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DTable;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.TableFactory;
import fr.brarivan.mda.ecore.extender.business.api.permission.LockStatus;

import java.util.Collections;
import java.util.HashMap;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.ExpressionTagNames;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.net4j.CDONet4jUtil;
import org.eclipse.emf.cdo.net4j.CDOSessionConfiguration;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.InMemoryRepositories;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.net4j.Net4jUtil;
import org.eclipse.net4j.tcp.TCPUtil;
import org.eclipse.net4j.util.concurrent.IRWLockManager;
import org.eclipse.net4j.util.container.ContainerUtil;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A shared table (lines A and B, a column, a cell of line A in that column) seen by this client's
 * collaborative session and locked by it or by another client.
 */
public class TableLockTest {

	private static final String HOST = "localhost";

	/**
	 * Kept as a string for createRepositoryConfig and parsed into the int 2036 for the repository.
	 */
	private static final String PORT = "2036";

	/**
	 * Incremented in each setUp, so each test gets its own repository, "tables1", "tables2" and so
	 * on.
	 */
	private static int count;

	private String repositoryName;

	private IRepository repository;

	private IManagedContainer container;

	private CDOSession otherSession;

	/**
	 * The transaction lockByOther locks through, so those locks belong to the other client.
	 */
	private CDOTransaction otherTransaction;

	private CollaborativeDAnalysisSessionImpl session;

	private DTable table;

	private DLine lineA;

	private DLine lineB;

	private DColumn column;

	/**
	 * The single cell of line A, in the single column.
	 */
	private DCell cell;

	@BeforeEach
	public void setUp() throws Exception {
		repositoryName = "tables" + ++count;
		repository = InMemoryRepositories.createRepository(HOST, Integer.parseInt(PORT), repositoryName);
		container = ContainerUtil.createContainer();
		Net4jUtil.prepareContainer(container);
		TCPUtil.prepareContainer(container);
		CDONet4jUtil.prepareContainer(container);
		container.activate();

		// Another client stores the model and its table, and keeps its session to lock them.
		final CDOSessionConfiguration configuration = CDONet4jUtil.createSessionConfiguration();
		configuration.setConnector(TCPUtil.getConnector(container, HOST + ":" + PORT));
		configuration.setRepositoryName(repositoryName);
		otherSession = configuration.openSession();
		otherTransaction = otherSession.openTransaction();
		final EPackage model = EcoreFactory.eINSTANCE.createEPackage();
		model.setName("p");
		for (final String name : new String[] { "A", "B" }) {
			final EClass eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName(name);
			model.getEClassifiers().add(eClass);
		}
		otherTransaction.createResource("/p/model.ecore").getContents().add(model);
		final DTable newTable = TableFactory.eINSTANCE.createDTable();
		newTable.setTarget(model);
		final DColumn newColumn = TableFactory.eINSTANCE.createDColumn();
		// The column targets the package itself.
		newColumn.setTarget(model);
		newTable.getColumns().add(newColumn);
		for (final String name : new String[] { "A", "B" }) {
			final DLine line = TableFactory.eINSTANCE.createDLine();
			line.setTarget(model.getEClassifier(name));
			newTable.getLines().add(line);
		}
		// Each line gets one cell in the single column with the line's own target, so line A's
		// cell targets A and line B's cell targets B.
		for (final DLine line : newTable.getLines()) {
			final DCell newCell = TableFactory.eINSTANCE.createDCell();
			newCell.setTarget(line.getTarget());
			newCell.setColumn(newColumn);
			line.getCells().add(newCell);
		}
		otherTransaction.createResource("/p/representations.aird").getContents().add(newTable);
		// Committed but left open, so this client can load the objects and the other client can
		// still lock them.
		otherTransaction.commit();

		// This client's collaborative session.
		final ResourceSet resourceSet = new ResourceSetImpl();
		// The domain is created over the resource set before the session is built; the read-only
		// test later casts the session's domain to AdapterFactoryEditingDomain.
		TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(resourceSet);
		final Resource sessionResource = new XMIResourceImpl(URI.createURI("memory:/" + repositoryName + ".aird"));
		final DAnalysis analysis = ViewPointHelper.createDAnalysis();
		sessionResource.getContents().add(analysis);
		resourceSet.getResources().add(sessionResource);
		session = new CollaborativeDAnalysisSessionImpl(analysis);
		session.connect(config());
		// The table is read through the transaction this session's repository manager provides, so
		// the fields are this client's copies, distinct from the other client's.
		final CDOTransaction transaction = session.getRepositoryManager().getOrCreateTransaction(session);
		table = (DTable) transaction.getResource("/p/representations.aird").getContents().get(0);
		lineA = table.getLines().get(0);
		lineB = table.getLines().get(1);
		column = table.getColumns().get(0);
		cell = lineA.getCells().get(0);
	}

	@AfterEach
	public void tearDown() {
		session.close(null);
		// After the session is closed, the manager's remaining transactions are closed before the
		// manager leaves the registry.
		CDORepositoryManagerRegistry.getRepositoryManager(config()).closeAllActiveTransactions(true);
		CDORepositoryManagerRegistry.removeRepositoryManager(config());
		otherSession.close();
		repository.deactivate();
		container.deactivate();
	}

	private RepositoryConfig config() {
		return CDOConfigUtils.createRepositoryConfig(HOST, PORT, repositoryName);
	}

	private static CDOObject cdo(final EObject element) {
		// get() unwraps the result, and every element passed here is one loaded from the
		// repository in setUp.
		return CDOViewpointUtil.getCDOObject(element).get();
	}

	private void lockByMe(final EObject element) {
		// The lock goes through the project's lock manager, so it is held by this client.
		CDOLockManager.INSTANCE.acquireLock(Collections.singleton(cdo(element)), true, false);
	}

	/** Locks the other client's copy of the element (same path in the same resource). */
	private void lockByOther(final EObject element) throws Exception {
		// Finds the other client's copy by CDO id, which both copies of a committed object share.
		final CDOObject otherCopy = otherTransaction.getObject(cdo(element).cdoID(), true);
		// A write lock with a timeout of 1000 ms.
		otherTransaction.lockObjects(Collections.singleton(otherCopy), IRWLockManager.LockType.WRITE, 1000);
	}

	/** Evaluates the property as a menu's enablement would, through the contributed testers. */
	private static boolean test(final Object receiver, final String property, final Boolean recursive)
			throws Exception {
		final Expression expression = ExpressionConverter.getDefault().perform(createTestElement(property, recursive));
		// The receiver becomes the context's default variable, which the test element is evaluated
		// against; only TRUE counts, so FALSE or NOT_LOADED both give false.
		return expression.evaluate(new EvaluationContext(null, receiver)) == EvaluationResult.TRUE;
	}

	private static org.w3c.dom.Element createTestElement(final String property, final Boolean recursive)
			throws Exception {
		final org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().newDocument();
		final org.w3c.dom.Element element = document.createElement(ExpressionTagNames.TEST);
		// For example "isDLineLocked" gets the table UI namespace put in front of it to form the
		// full property name.
		element.setAttribute("property", "fr.brarivan.dsl.viewpoint.collab.ui.table." + property);
		// Makes the expression framework start the plug-in contributing the tester if it is not
		// active yet, rather than answer NOT_LOADED.
		element.setAttribute("forcePluginActivation", "true");
		if (recursive != null) {
			// Set only for the recursive properties, as "true" or "false".
			element.setAttribute("args", recursive.toString());
		}
		return element;
	}

	@Test
	public void lockTestersFollowTheLocksOfTheElementOrOfTheCellsLineAndColumn() throws Exception {
		// With no lock at all, the locked property holds and the unlocked one does not; after
		// lockByMe the two swap.
		assertTrue(test(lineA, "isDLineLocked", null));
		assertFalse(test(lineA, "isDLineUnlocked", null));

		lockByMe(lineA);
		assertFalse(test(lineA, "isDLineLocked", null));
		assertTrue(test(lineA, "isDLineUnlocked", null));
		// A cell is tested on its line for line properties and on its column for column ones.
		assertTrue(test(cell, "isDLineUnlocked", null));
		assertFalse(test(cell, "isDColumnUnlocked", null));
		assertTrue(test(cell, "isDColumnLocked", null));

		// A lock held by the other client makes the column fail the locked property as well as the
		// unlocked one.
		lockByOther(column);
		assertFalse(test(cell, "isDColumnLocked", null));
		assertFalse(test(column, "isDColumnUnlocked", null));
		// Other kinds of table element do not answer line properties.
		assertFalse(test(column, "isDLineLocked", null));
	}

	@Test
	public void recursiveTestersLookAtTheContents() throws Exception {
		// Only line B's cell is locked, by the other client: the line alone passes the locked
		// property, but with args true its locked content makes it fail.
		lockByOther(lineB.getCells().get(0));
		assertTrue(test(lineB, "isDTableElementLocked", Boolean.FALSE));
		assertFalse(test(lineB, "isDTableElementLocked", Boolean.TRUE));

		lockByMe(cell);
		// Line A itself is not locked, so the plain unlocked test fails; with args true, the cell
		// this client locked is enough, and locked still holds because line A is free.
		assertFalse(test(lineA, "isDTableElementUnlocked", Boolean.FALSE));
		assertTrue(test(lineA, "isDTableElementUnlocked", Boolean.TRUE));
		assertTrue(test(lineA, "isDTableElementLocked", Boolean.TRUE));

		lockByMe(lineA);
		// Everything in line A is locked by this client: nothing is left to lock.
		assertFalse(test(lineA, "isDTableElementLocked", Boolean.TRUE));
	}

	@Test
	public void decoratorShowsTheLockOfTheElementElseOfItsTarget() throws Exception {
		// Fetches the decorator contributed under that id from the workbench.
		final ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager()
				.getLabelDecorator(DTableElementUILockDecorator.DECORATOR_ID);
		assertTrue(decorator instanceof DTableElementUILockDecorator);
		final DTableLockStatusQuery query = new DTableLockStatusQuery();

		// An unlocked line gets no image from a null base, and its text is left as it is.
		assertNull(decorator.decorateImage(null, lineB));
		assertEquals("B", decorator.decorateText("B", lineB));

		lockByMe(lineA);
		assertEquals(LockStatus.LOCKED_BY_ME, query.getDSemanticDecoratorLockStatus(lineA));
		// A lock image is produced even from a null base; it is disposed here because SWT images
		// hold OS resources.
		final Image image = decorator.decorateImage(null, lineA);
		assertNotNull(image);
		image.dispose();

		// Line B is not locked, its target is: the target's lock shows, over the base image.
		lockByOther(lineB.getTarget());
		assertEquals(LockStatus.NOT_LOCKED, query.getDSemanticDecoratorLockStatus(lineB));
		assertEquals(LockStatus.LOCKED_BY_OTHER, query.getDSemanticDecoratorTargetLockStatus(lineB));
		// A 16 by 16 base; the decorator must return a new image rather than the base itself, and
		// both are disposed at the end.
		final Image base = new Image(Display.getCurrent(), 16, 16);
		final Image decorated = decorator.decorateImage(base, lineB);
		assertNotNull(decorated);
		assertNotSame(base, decorated);
		decorated.dispose();
		base.dispose();
	}

	@Test
	public void readOnlyTableElementNotLockedOnTheRepositoryShowsUnlocked() throws Exception {
		final AdapterFactoryEditingDomain domain = (AdapterFactoryEditingDomain) session.getTransactionalEditingDomain();
		// A fresh map is installed so the put below has a map to write into; only the table's
		// resource is marked read-only.
		domain.setResourceToReadOnlyMap(new HashMap<Resource, Boolean>());
		domain.getResourceToReadOnlyMap().put(table.eResource(), Boolean.TRUE);
		final DTableLockStatusQuery query = new DTableLockStatusQuery();

		// The authority reports the read-only resource as locked by another; the repository does
		// not lock the line, so the line shows unlocked, while the table itself shows locked.
		assertEquals(LockStatus.NOT_LOCKED, query.getDSemanticDecoratorLockStatus(lineB));
		assertEquals(LockStatus.LOCKED_BY_OTHER, query.getDSemanticDecoratorLockStatus(table));
		// Once the repository does lock the line for the other client, the line's status follows
		// that lock.
		lockByOther(lineB);
		assertEquals(LockStatus.LOCKED_BY_OTHER, query.getDSemanticDecoratorLockStatus(lineB));
	}
}
