/*
 * Tests TraceabilityViewpointResourcesHandler.openAndReveal against a workspace project that each
 * test gets fresh. setUp saves an Ecore package with classes A and B, and a representations file
 * whose analysis lists that package as a model and holds one diagram per class, each with a node
 * on its class. It then opens that file through the model explorer's Open action and keeps the
 * session and the two editors it finds by part name. tearDown undoes this in order: editors, then
 * session, then the project with both files.
 */
package fr.brarivan.dsl.designer.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DNode;
import fr.brarivan.dsl.viewpoint.DRepresentationContainer;
import fr.brarivan.dsl.viewpoint.ViewpointFactory;
import fr.brarivan.dsl.viewpoint.business.api.helper.ViewPointHelper;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditor;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EObjectValidator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A project's representations file opened from the model explorer: its session on the project's
 * model, with two representation editors open: one showing class A, one (active) showing class B.
 */
public class TraceabilityViewpointResourcesHandlerTest {

	private IProject project;

	private Session session;

	private IWorkbenchPage page;

	private IEditorPart editorOfA;

	private IEditorPart editorOfB;

	@BeforeEach
	public void setUp() throws Exception {
		// The name must match the first segment of the platform resource URIs below and in uriOf,
		// or the resources would be saved outside this project.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("traced");
		project.create(null);
		project.open(null);

		final ResourceSet resourceSet = new ResourceSetImpl();
		final Resource model = resourceSet.createResource(URI.createPlatformResourceURI("traced/model.ecore", true));
		final EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName("traced");
		model.getContents().add(ePackage);
		final Resource representations = resourceSet.createResource(URI.createPlatformResourceURI(
				"traced/representations.aird", true));
		final DAnalysis analysis = ViewPointHelper.createDAnalysis();
		// Listing the package among the analysis models is what ties the session to model.ecore,
		// so an element of that file can be found through the session.
		analysis.getModels().add(ePackage);
		final DRepresentationContainer view = ViewpointFactory.eINSTANCE.createDRepresentationContainer();
		analysis.getOwnedViews().add(view);
		representations.getContents().add(analysis);
		for (final String name : new String[] { "A", "B" }) {
			final EClass eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName(name);
			ePackage.getEClassifiers().add(eClass);
			final DDiagram diagram = ViewpointFactory.eINSTANCE.createDDiagram();
			// editorNamed matches editor part names against these diagram names, so the two names
			// must stay distinct.
			diagram.setName(name);
			diagram.setTarget(ePackage);
			final DNode node = ViewpointFactory.eINSTANCE.createDNode();
			// Only the node of diagram A targets class A, so class A is shown in exactly one
			// editor.
			node.setTarget(eClass);
			diagram.getOwnedDiagramElements().add(node);
			view.getOwnedRepresentations().add(diagram);
		}
		// Both resources are written to disk before the explorer opens the representations file,
		// so the session it opens reads this content.
		model.save(Collections.emptyMap());
		representations.save(Collections.emptyMap());

		// Opened from the model explorer: the session and an editor of each diagram.
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The cast fails with ClassCastException if the view with this id is not a common
		// navigator.
		final CommonNavigator explorer = (CommonNavigator) page.showView("fr.brarivan.dsl.viewpoint.ui.tools.views.model.explorer");
		explorer.selectReveal(new StructuredSelection(project.getFile("representations.aird")));
		// Runs the Open action on the selected file, which opens the session and one editor per
		// diagram; the last one opened, B, ends up active, as the first test checks.
		explorer.getViewSite().getActionBars().getGlobalActionHandler(ICommonActionConstants.OPEN).run();
		// This only looks the session up, so the test works with the session the Open action made
		// rather than a new one.
		session = SessionManager.INSTANCE.getExistingSession(representations.getURI());
		editorOfA = editorNamed("A");
		editorOfB = editorNamed("B");
	}

	/**
	 * Returns the first editor whose part name equals the given name; getEditor(false) does not
	 * restore an editor that was never instantiated and gives null then.
	 */
	private IEditorPart editorNamed(final String name) {
		for (final IEditorReference reference : page.getEditorReferences()) {
			if (name.equals(reference.getPartName())) {
				return reference.getEditor(false);
			}
		}
		return null;
	}

	@AfterEach
	public void tearDown() throws Exception {
		// Editors are closed without a save prompt before their session is closed, and the project
		// is deleted last, which also removes both files.
		page.closeAllEditors(false);
		session.close(new NullProgressMonitor());
		project.delete(true, null);
	}

	/**
	 * For "A" this gives platform:/resource/traced/model.ecore#//A, the fragment path of class A
	 * inside the root package.
	 */
	private URI uriOf(final String className) {
		return URI.createPlatformResourceURI("traced/model.ecore", true).appendFragment("//" + className);
	}

	@Test
	public void representationsFileOpenedFromTheModelExplorerOpensItsSessionAndAnEditorOfEachDiagram() {
		assertTrue(session.isOpen());
		// Exactly one editor per diagram is expected, two in all.
		assertEquals(2, page.getEditorReferences().length);
		assertEquals("A", ((DialectEditor) editorOfA).getRepresentation().getName());
		assertSame(editorOfB, page.getActiveEditor());
	}

	@Test
	public void elementOfAnOpenSessionIsRevealedInItsRepresentationEditor() throws Exception {
		final IFile modelFile = project.getFile("model.ecore");
		// B is active at first, so finding A active afterwards shows that the handler switched
		// editors.
		assertSame(editorOfB, page.getActiveEditor());

		assertTrue(new TraceabilityViewpointResourcesHandler().openAndReveal(modelFile, uriOf("A")));

		// The provider activated the editor showing the element; the navigation marker is not left behind.
		assertEquals(0, modelFile.findMarkers(EObjectValidator.MARKER, false, IResource.DEPTH_ZERO).length);
		assertSame(editorOfA, page.getActiveEditor());
	}

	@Test
	public void elementNoSessionHoldsIsNotRevealed() throws Exception {
		// An empty file that no analysis lists as a model, so no open session holds the element
		// named below.
		final IFile otherFile = project.getFile("other.ecore");
		otherFile.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
		final URI otherURI = URI.createPlatformResourceURI("traced/other.ecore", true).appendFragment("//A");

		assertFalse(new TraceabilityViewpointResourcesHandler().openAndReveal(otherFile, otherURI));
		// A null type with subtypes included matches every marker type, so no marker of any kind
		// may be left on the file.
		assertEquals(0, otherFile.findMarkers(null, true, IResource.DEPTH_ZERO).length);
		// A failed reveal must leave the active editor unchanged.
		assertSame(editorOfB, page.getActiveEditor());
	}

	@Test
	public void handlerIsContributedToTheTraceabilityResourcesHandlers() throws Exception {
		// Only the contribution made by this plug-in is checked; those of other plug-ins are
		// skipped.
		for (final IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				"fr.brarivan.traceability.ui.resources.handler")) {
			if (DesignerUIPlugin.PLUGIN_ID.equals(element.getContributor().getName())) {
				// Instantiating the class attribute proves the declared class loads and is this
				// handler.
				assertTrue(element.createExecutableExtension("class") instanceof TraceabilityViewpointResourcesHandler);
				return;
			}
		}
		// Reached only when no element of the extension point comes from this plug-in.
		throw new AssertionError("no resources handler contributed by " + DesignerUIPlugin.PLUGIN_ID);
	}
}
